// Stand-in for the publisher's servers (online config, pay, IP location): a loopback HTTP server whose endpoints compute each answer from the request.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * start() binds a free loopback port; handle(path, endpoint) gives a path its endpoint; baseUrl() is what HostConstants.setHost takes.
 * An unknown path answers 404, an endpoint that throws answers 500.
 */
public class LocalServer {

    /** the key and IV the app derives from its blank cipher key: AesCryptoUtil right-pads "" with '0' to 16 characters */
    private static final byte[] KEY_AND_IV = "0000000000000000".getBytes(StandardCharsets.UTF_8);

    /** an answer as the app's services send it: AES/CBC/PKCS5, Base64 */
    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY_AND_IV, "AES"), new IvParameterSpec(KEY_AND_IV));
        return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** params: query parameters, then form parameters of an application/x-www-form-urlencoded body */
    public interface Endpoint {
        Reply serve(String method, Map<String, String> params, Map<String, String> headers, String remoteAddress, String body) throws Exception;
    }

    public static final class Reply {
        public final int status;
        public final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    private LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
    }

    public static LocalServer start() throws IOException {
        LocalServer s = new LocalServer();
        s.server.start();
        return s;
    }

    public LocalServer handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                // Only the first value of a header sent more than once reaches the endpoint; later
                // values are dropped.
                headers.put(h.getKey(), h.getValue().isEmpty() ? "" : h.getValue().get(0));
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = headers.get("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                // Body parameters are parsed after the query ones, so a key present in both takes
                // the body's value.
                parseForm(body, params);
            }
            Endpoint endpoint = endpoints.get(ex.getRequestURI().getPath());
            reply = endpoint == null ? new Reply(404, "no endpoint " + ex.getRequestURI().getPath())
                    : endpoint.serve(ex.getRequestMethod(), params, headers, ex.getRemoteAddress().getAddress().getHostAddress(), body);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e));
        }
        byte[] out = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        // Every reply is labelled text/plain, whatever the endpoint produced, including the Base64
        // ciphertext answers.
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        // A length of -1 tells HttpServer that no body follows, so a null or empty reply body goes
        // out with no content.
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
