/*
 * Tests OrderVerifyManager and PayNetClient against a LocalServer with PayEndpoints registered and
 * the PAY host routed to it. Both callbacks append short strings to events. next waits for the
 * oldest event and removes it, so each assertion consumes exactly one event in arrival order. The
 * order test relies on PayEndpoints keeping paid state across calls: an order fails with 2001
 * until markPaid, then succeeds with the number given there.
 */
package com.common.pay;

import static org.junit.Assert.assertEquals;

import com.common.common.HostConstants;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.LocalServer;
import localserver.PayEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OrderVerifyManagerTest {
    private LocalServer server;
    private PayEndpoints pay;
    /**
     * Copy-on-write because callbacks may append from another thread while next reads and removes.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final OrderVerifyManager.OrderCallback orderCallback = new OrderVerifyManager.OrderCallback() {
        public void onOrderFailed(String orderId, String errorCode, String errorMsg) { events.add("failed " + orderId + " " + errorCode); }
        public void onOrderVerifying(String orderId, String msg) { events.add("verifying " + orderId); }
        public void onOrderSucceed(String orderId, String thirdOrderNo, String onVerify) { events.add("succeed " + orderId + " " + thirdOrderNo + " " + onVerify); }
    };

    private final ResultCallback<NetResultBean> resultCallback = new ResultCallback<NetResultBean>() {
        public void onSuccess(NetResultBean response) { events.add("success " + response.getCode()); }
        public void onFailed(String errorCode, String errorMsg) { events.add("onFailed " + errorCode); }
    };

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.getApplication();
        server = LocalServer.start();
        pay = PayEndpoints.register(server);
        HostConstants.setHost(HostConstants.PAY.getBizName(), server.baseUrl());
    }

    @After
    public void tearDown() {
        HostConstants.setHost(HostConstants.PAY.getBizName(), null);
        server.stop();
    }

    private String next() throws InterruptedException {
        // Up to 500 rounds of 10 ms sleep plus a looper idle; returns null when nothing came, so
        // assertEquals fails showing null.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Removing the head keeps later events queued in order for the next call.
        return events.isEmpty() ? null : events.remove(0);
    }

    private void verify(String orderNo) {
        // Every argument but orderNo is fixed, so the two verify calls differ only in the server's
        // paid state.
        OrderVerifyManager.getInstance().verifyOrder("google", orderNo, "", "google", 1, "purchase-token", 1, "sign", "", orderCallback);
    }

    @Test
    public void unpaidOrderFailsUntilTheTestMarksItPaid() throws Exception {
        verify("order-1");
        assertEquals("failed order-1 2001", next());
        pay.markPaid("order-1", "GPA.1234");
        verify("order-1");
        // The success callback gets the order id, the number given to markPaid, and "server" as
        // onVerify.
        assertEquals("succeed order-1 GPA.1234 server", next());
    }

    @Test
    public void serverErrorAndUndecryptableBodyReachOnFailed() throws Exception {
        server.handle("/broken", (method, params, headers, remote, body) -> new LocalServer.Reply(500, "internal error"));
        server.handle("/plain", (method, params, headers, remote, body) -> new LocalServer.Reply(200, "{\"code\":\"0000\"}"));
        java.lang.reflect.Type type = new TypeToken<NetResultBean>() {
        }.getType();
        PayNetClient.enqueueEncryptedRequest(Collections.emptyMap(), PayServerConfig.getServerHost(), "/broken", type, resultCallback);
        // A 500 reply maps to NET_ERR.
        assertEquals("onFailed " + ErrorCode.NET_ERR.code, next());
        PayNetClient.enqueueEncryptedRequest(Collections.emptyMap(), PayServerConfig.getServerHost(), "/plain", type, resultCallback);
        // A 200 reply whose body is plain JSON, not an encrypted one, maps to SERVER_ERR rather
        // than success.
        assertEquals("onFailed " + ErrorCode.SERVER_ERR.code, next());
    }
}
