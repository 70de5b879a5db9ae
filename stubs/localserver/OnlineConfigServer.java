// Stand-in for the publisher's online-config server: answers param syncs from a params data file and takes AB exposure uploads.
package localserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;


/**
 * Endpoint for LocalServer (the app's config path is blank, so it sits at "/"). Both calls carry ENCODE_DATA (the JSON as the native
 * encoder stand-in leaves it) and sign (hex MD5 of that JSON). A param sync also carries scVer: the answer holds paramValueMap and
 * abValueMap from the data file and resultHashCode (MD5 of the file); when the request's cache_code is that hash, paramValueMap only
 * says resultCache "same". Anything else is an AB exposure upload: it is recorded and answered {"code":"0000"}. A bad sign answers
 * another code. Answers are AES/CBC/PKCS5 + Base64 with the key and IV the app derives from its blank cipher key.
 */
public class OnlineConfigServer implements LocalServer.Endpoint {

    public static final Path DEFAULT_DATA = Paths.get("stubs", "localserver", "online-params.json");

    private final Path dataFile;
    private final List<String> exposures = Collections.synchronizedList(new ArrayList<>());

    public OnlineConfigServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    /** AB exposure payloads received, in order */
    public List<String> exposures() {
        return new ArrayList<>(exposures);
    }

    @Override
    public LocalServer.Reply serve(String method, Map<String, String> params, Map<String, String> headers, String remote, String body)
            throws Exception {
        String data = params.get("ENCODE_DATA");
        JsonObject answer = new JsonObject();
        if (data == null || !md5(data.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(params.get("sign"))) {
            answer.addProperty("code", "1001");
        } else if (params.containsKey("scVer")) {
            answer = sync(JsonParser.parseString(data).getAsJsonObject());
        } else {
            exposures.add(data);
            answer.addProperty("code", "0000");
        }
        return new LocalServer.Reply(200, LocalServer.encrypt(answer.toString()));
    }

    private JsonObject sync(JsonObject request) throws Exception {
        byte[] file = Files.readAllBytes(dataFile);
        JsonObject stored = JsonParser.parseString(new String(file, StandardCharsets.UTF_8)).getAsJsonObject();
        String hash = md5(file);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0000");
        answer.addProperty("unixTimeStamp", System.currentTimeMillis());
        answer.addProperty("zoneTime", ZonedDateTime.now().getOffset().getId());
        if (request.has("cache_code") && hash.equals(request.get("cache_code").getAsString())) {
            JsonObject same = new JsonObject();
            same.addProperty("resultCache", "same");
            answer.add("paramValueMap", same);
        } else {
            answer.add("paramValueMap", stored.getAsJsonObject("paramValueMap"));
        }
        answer.add("abValueMap", stored.getAsJsonObject("abValueMap"));
        answer.addProperty("resultHashCode", hash);
        return answer;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

}
