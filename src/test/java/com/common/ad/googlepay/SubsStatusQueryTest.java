package com.common.ad.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.common.ad.googlepay.bean.QuerySubsResponseV3;
import com.common.common.HostConstants;
import com.common.pay.NetResultBean;
import com.common.pay.ResultCallback;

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
    private NetResultBean result;
    private String failed;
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
        for (int i = 0; i < 500 && result == null && failed == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(null, failed);
        assertNotNull(result);
    }

    @Test
    public void v3QueryOfTwoItemsComesBackNotSubscribed() throws Exception {
        query();
        List<QuerySubsResponseV3.SubStatus> data = ((QuerySubsResponseV3) result).getData();
        assertEquals(2, data.size());
        assertEquals("sub.month", data.get(0).getProdId());
        assertEquals("sub.year", data.get(1).getProdId());
        assertFalse(data.get(0).isActive() || data.get(1).isActive());
    }

    @Test
    public void legacyQueryOfTwoItemsComesBackNotSubscribed() throws Exception {
        PayApiConfig.useV3Api = false;
        query();
        List<QuerySubsResponse.SubStatus> data = ((QuerySubsResponse) result).getData();
        assertEquals(2, data.size());
        assertEquals("sub.month", data.get(0).getSubscriptionId());
        assertEquals("sub.year", data.get(1).getSubscriptionId());
        assertFalse(data.get(0).isActive() || data.get(1).isActive());
    }
}
