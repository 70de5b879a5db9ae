/*
 * Queries subscription status for two tokens through SubsStatusQuery against a LocalServer with
 * PayEndpoints registered, once on the v3 API and once on the legacy one chosen by
 * PayApiConfig.useV3Api. query blocks until the callback sets result or failed, then asserts
 * success. data serialises the result with Gson and takes its data field. tearDown sets useV3Api
 * back to true so a flag one test flips does not reach the next.
 */
package com.common.ad.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.common.ad.googlepay.bean.QuerySubsResponseV3;
import com.common.common.HostConstants;
import com.common.pay.NetResultBean;
import com.common.pay.ResultCallback;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import localserver.PayEndpoints;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import payconfig.PayApiConfig;

@RunWith(RobolectricTestRunner.class)
public class SubsStatusQueryTest {
    private LocalServer server;
    /**
     * Written by the callback; query polls these two fields.
     */
    private NetResultBean result;
    private String failed;
    /**
     * Two token and product pairs in a fixed order; both responses are expected to list the
     * products in this same order.
     */
    private final List<QuerySubsRequest.QueryItem> items = Arrays.asList(
            new QuerySubsRequest.QueryItem("token-1", "sub.month"), new QuerySubsRequest.QueryItem("token-2", "sub.year"));

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.getApplication();
        server = LocalServer.start();
        PayEndpoints.register(server);
        HostConstants.setHost(HostConstants.PAY.getBizName(), server.baseUrl());
    }

    @After
    public void tearDown() {
        PayApiConfig.useV3Api = true;
        HostConstants.setHost(HostConstants.PAY.getBizName(), null);
        server.stop();
    }

    private void query() throws InterruptedException {
        SubsStatusQuery.querySubs(items, new ResultCallback<NetResultBean>() {
            public void onSuccess(NetResultBean response) { result = response; }
            public void onFailed(String code, String msg) { failed = code + " " + msg; }
        });
        // Up to 500 rounds of 10 ms sleep, idling the main looper each round so a callback posted
        // there can run.
        for (int i = 0; i < 500 && result == null && failed == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Checking failed first makes a failure show its code and message rather than a bare null
        // result.
        assertEquals(null, failed);
        assertNotNull(result);
    }

    /** the parsed statuses as the game's callback gets them (the beans have no getters) */
    private String data() {
        return new Gson().toJsonTree(result).getAsJsonObject().get("data").toString();
    }

    @Test
    public void v3QueryOfTwoItemsComesBackNotSubscribed() throws Exception {
        query();
        assertTrue(result instanceof QuerySubsResponseV3);
        // The v3 bean names the product prodId.
        assertEquals("[{\"prodId\":\"sub.month\",\"active\":false},{\"prodId\":\"sub.year\",\"active\":false}]", data());
    }

    @Test
    public void legacyQueryOfTwoItemsComesBackNotSubscribed() throws Exception {
        // The legacy path returns QuerySubsResponse, which names the product subscriptionId
        // instead.
        PayApiConfig.useV3Api = false;
        query();
        assertTrue(result instanceof QuerySubsResponse);
        assertEquals("[{\"subscriptionId\":\"sub.month\",\"active\":false},{\"subscriptionId\":\"sub.year\",\"active\":false}]", data());
    }
}
