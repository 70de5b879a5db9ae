/*
 * Runs IdFetcher against a loopback LocalServer that has the location endpoint registered and the
 * DADS host pointed at it. It checks the JSON passed on success and that a stopped server leads to
 * onFail. fetch() waits by polling: the callbacks set fields that the loop checks, and each round
 * runs the main looper so that callbacks posted to it are delivered.
 */
package telmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.common.common.HostConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import localserver.LocalServer;
import localserver.LocationEndpoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IdFetcherTest {
    private LocalServer server;
    private String json;
    /**
     * JUnit makes a new instance for each test method, so json and failure start null each time.
     */
    private String failure;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = LocationEndpoint.register(LocalServer.start());
        HostConstants.setHost(HostConstants.DADS.getBizName(), server.baseUrl());
    }

    @After
    public void tearDown() {
        HostConstants.setHost(HostConstants.DADS.getBizName(), null);
        server.stop();
    }

    private void fetch() throws InterruptedException {
        IdFetcher.getInstance().fetch(new IdFetcher.Callback() {
            @Override
            public void onSuccess(String jsonStr) {
                json = jsonStr;
            }

            @Override
            public void onFail(String msg) {
                failure = msg;
            }
        });
        // At most 200 rounds of 25 ms, about 5 s, after which fetch returns even if both fields
        // are still null.
        for (int i = 0; i < 200 && json == null && failure == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void fetchGetsTheLocationOfThisMachineFromTheServer() throws Exception {
        fetch();

        assertNull(failure);
        JsonObject location = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("ZZ", location.get("country").getAsString());
        assertEquals("localhost", location.get("city").getAsString());
    }

    @Test
    public void fetchFailsWhenTheServerIsDown() throws Exception {
        // Stopping the server before fetching leaves its port closed, so the request cannot
        // connect and onFail must fire within the wait.
        server.stop();
        fetch();

        assertNull(json);
        assertNotNull(failure);
    }
}
