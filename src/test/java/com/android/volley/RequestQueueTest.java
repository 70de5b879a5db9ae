/*
 * Sends POST StringRequests through the VolleySingleton queue to a LocalServer, with the PAY host
 * routed to it and a RequestIntercepter that logs each hook call into hooks. The request URL names
 * another host, and the answer arriving from the local server shows routing goes by getBizName.
 * send blocks by polling until a listener sets answer or error. The tests then compare the
 * listener result, the ordered hook list and Volley's recent-request info. tearDown unregisters
 * the intercepter and clears the host.
 */
package com.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.HostConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {
    private LocalServer server;
    /**
     * Synchronized because hooks may be called from Volley's worker threads while the test thread
     * reads the list.
     */
    private final List<String> hooks = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by the listener lambdas; send waits for either to become non-null, so a test that sends
     * twice must reset them first.
     */
    private String answer;
    private VolleyError error;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        HostConstants.setHost(HostConstants.PAY.getBizName(), server.baseUrl());
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            public void networkOnStart(String appId, String type, String errorType) { hooks.add("start " + type); }
            public void networkOnCodeFail(String appId, String type, String errorType, String msg, int code, String detail) { hooks.add("code " + code + " " + msg); }
            public void networkOnTimeoutFail(String appId, String type, String errorType, int timeoutS, String e) { hooks.add("timeout"); }
            public void networkOnFail(String appId, String type, String errorType, int retryCount, String e) { hooks.add("fail"); }
            public void networkOnSuccess(String appId, String type, int retryCount, String verifyFailCount) { hooks.add("success"); }
            // Only pay requests whose URL lacks "quiet" are intercepted, which lets the /quiet
            // request fail without any hook.
            public boolean isRequestOnIntercept(String url, String type) { return "pay".equals(type) && !url.contains("quiet"); }
            public boolean isNetworkReachable() { return true; }
        });
    }

    @After
    public void tearDown() {
        VolleySingleton.registerIntercepter(null);
        HostConstants.setHost(HostConstants.PAY.getBizName(), null);
        server.stop();
    }

    private void send(String path, int timeoutMs, int retries, Map<String, String> params) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://pay.example:9443" + path,
                r -> answer = r, e -> error = e) {
            @Override
            public String getBizName() {
                return HostConstants.PAY.getBizName();
            }

            @Override
            public Map<String, String> getHeaders() {
                // The handler echoes this header back, showing headers reach the server.
                return Collections.singletonMap("x-pkg", "p1");
            }

            @Override
            protected Map<String, String> getParams() {
                // Null params give a POST with no body, as Volley's getBody returns null for them.
                return params;
            }
        };
        // With a backoff multiplier of 1, Volley doubles the timeout on each retry, so the /slow
        // request tries at 200 ms and then 400 ms, both shorter than the handler's 1500 ms sleep.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, retries, 1f));
        VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().add(request);
        await(() -> answer != null || error != null);
    }

    private static void await(BooleanSupplier done) {
        // Up to 200 rounds with at least 5 s of sleep in total; idling the main looper delivers
        // the listener callbacks Volley posts there.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void postReachesTheRoutedHostAndTheAnswerComesBack() {
        server.handle("/order/add", (method, params, headers, remote, body) ->
                new LocalServer.Reply(200, method + " " + params.get("a") + "+" + params.get("b") + " " + headers.get("x-pkg")));
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "x y&z");
        params.put("b", "2");
        send("/order/add?q=1", 2000, 0, params);

        // Shows the POST method, the form value with a space and & arriving intact, and the
        // header; the ?q=1 query still matched the /order/add handler.
        assertEquals("POST x y&z+2 p1", answer);
        assertEquals(List.of("start pay", "success"), hooks);
        assertTrue(Volley.getRecentRequestInfo().getRequestSuccess());
        assertEquals("pay", Volley.getRecentRequestInfo().getBizName());
    }

    @Test
    public void timeoutIsRetriedThenReachesErrorListenerAndIntercepter() {
        AtomicInteger calls = new AtomicInteger();
        server.handle("/slow", (method, params, headers, remote, body) -> {
            calls.incrementAndGet();
            Thread.sleep(1500);
            return new LocalServer.Reply(200, "late");
        });
        send("/slow", 200, 1, null);

        assertNotNull(error);
        // Two calls: the first attempt plus the single retry, both cut off by the handler's sleep.
        assertEquals(2, calls.get());
        // Only one timeout hook follows start despite two attempts.
        assertEquals(List.of("start pay", "timeout"), hooks);
        assertFalse(Volley.getRecentRequestInfo().getRequestSuccess());
    }

    @Test
    public void serverErrorReachesErrorListenerAndIntercepterOnlyWhenIntercepted() {
        server.handle("/fail", (method, params, headers, remote, body) -> new LocalServer.Reply(503, "busy " + method));
        // The 503 reaches the code hook with the reply body as message, logged once although three
        // retries are allowed.
        send("/fail", 2000, 3, null);
        assertNotNull(error);
        assertEquals(List.of("start pay", "code 503 busy POST"), hooks);

        // Both must be reset because send waits for error to become non-null again.
        hooks.clear();
        error = null;
        send("/quiet", 2000, 0, null);
        assertNotNull(error);
        // The /quiet URL makes isRequestOnIntercept false, so no hook runs, not even start.
        assertTrue(hooks.isEmpty());
    }
}
