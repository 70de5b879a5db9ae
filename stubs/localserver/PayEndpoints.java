// Stand-in for the pay (billing) server: subscription status and order verification on the loopback server; it answers unpaid and no active subscription.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * Reads ENCODE_DATA (the payload the client URL-encoded, then form-encoded; its native step leaves it unchanged): either JSON or the
 * client's flattened "k=v&k=v" form, where list values come as "[{k=v, k=v}, ...]". Answers JSON, AES/CBC/PKCS5 encrypted and Base64
 * encoded with the key and IV the client derives from its blank key ("0000000000000000").
 * Nothing is subscribed, and an order is paid only after markPaid (a test's own call).
 */
public class PayEndpoints {

    public static final String SUBS_V3 = "/PayServer/api/v3/order/querySubscriptions";
    public static final String SUBS_LEGACY = "/PayServer/publish/querySubStatus.do";
    public static final String VERIFY_ORDER = "/PayServer/api/v3/order/verifyOrder";
    private static final Pattern ITEM = Pattern.compile("\\{([^}]*)\\}");

    /** orderNo -> third-party order number */
    private final Map<String, String> paidOrders = new ConcurrentHashMap<>();

    public static PayEndpoints register(LocalServer server) {
        PayEndpoints pay = new PayEndpoints();
        server.handle(SUBS_V3, (method, params, headers, remote, body) -> pay.subscriptions(params, method, "subscribeList", "prodId"));
        server.handle(SUBS_LEGACY, (method, params, headers, remote, body) -> pay.subscriptions(params, method, "spList", "subscriptionId"));
        server.handle(VERIFY_ORDER, (method, params, headers, remote, body) -> pay.verifyOrder(params, method));
        return pay;
    }

    public void markPaid(String orderNo, String thirdOrderNo) {
        paidOrders.put(orderNo, thirdOrderNo);
    }

    private LocalServer.Reply subscriptions(Map<String, String> params, String method, String listKey, String idKey) throws Exception {
        Map<String, String> payload = payload(params, method);
        List<Map<String, Object>> data = new ArrayList<>();
        Matcher m = ITEM.matcher(payload.getOrDefault(listKey, ""));
        while (m.find()) {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put(idKey, pairs(m.group(1), ", ").get(idKey));
            status.put("active", false);
            data.add(status);
        }
        JsonObject reply = result("0000", "ok");
        reply.add("data", new Gson().toJsonTree(data));
        return encrypted(reply);
    }

    private LocalServer.Reply verifyOrder(Map<String, String> params, String method) throws Exception {
        String orderNo = payload(params, method).get("orderNo");
        String thirdOrderNo = orderNo == null ? null : paidOrders.get(orderNo);
        if (thirdOrderNo == null) {
            return encrypted(result("2001", "order not paid: " + orderNo));
        }
        JsonObject reply = result("0000", "ok");
        JsonObject data = new JsonObject();
        data.addProperty("newestThirdOrderNo", thirdOrderNo);
        reply.add("data", data);
        return encrypted(reply);
    }

    private static Map<String, String> payload(Map<String, String> params, String method) {
        String data = params.get("ENCODE_DATA");
        if (data == null) {
            throw new IllegalArgumentException("no ENCODE_DATA");
        }
        // GET carries it in the query, encoded once; POST encodes it again as a form value
        String text = "POST".equals(method) ? URLDecoder.decode(data, StandardCharsets.UTF_8) : data;
        if (text.startsWith("{")) {
            Map<String, String> map = new LinkedHashMap<>();
            new Gson().fromJson(text, JsonObject.class).entrySet().forEach(e ->
                    map.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            return map;
        }
        return pairs(text, "&");
    }

    private static Map<String, String> pairs(String text, String separator) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split(Pattern.quote(separator))) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static JsonObject result(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static LocalServer.Reply encrypted(JsonObject reply) throws Exception {
        return new LocalServer.Reply(200, LocalServer.encrypt(reply.toString()));
    }
}
