package water.sort.color.puzzle.games;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import app.onlineconfig.OnlineConfig;

import com.common.common.HostConstants;

import localserver.LocalServer;
import localserver.OnlineConfigServer;
import localserver.PayEndpoints;
import localserver.LocationEndpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: creates the app, launches StartAct and brings GameAct up, with the app's log on stdout.
 * The server stand-in (stubs/localserver) runs on a loopback port and every service's host points at it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    private static LocalServer server;

    /** Runs before the app is created, so its first request already goes to the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        ShadowLog.stream = System.out; // before the app is created, so its start (initSdk) shows too
        server = LocationEndpoint.register(LocalServer.start());
        PayEndpoints.register(server);
        server.handle("/", new OnlineConfigServer(OnlineConfigServer.DEFAULT_DATA));
        for (HostConstants host : HostConstants.values()) {
            HostConstants.setHost(host.getBizName(), server.baseUrl());
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws InterruptedException {
        ShadowLog.stream = System.out;
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(start).getNextStartedActivity();
        GameAct game = Robolectric.buildActivity(GameAct.class, next).setup().get();
        Log.i("StartRun", "GameAct up: " + game.getClass().getName() + ", StartAct finishing: " + start.isFinishing());
        // the online-config sync the app started runs off the main thread; its answer is delivered on the main looper, and a
        // failed run (the first one times out when the main thread is busy setting up too long) is run again 10 s later
        for (int i = 0; i < 400 && !OnlineConfig.getInstance().isLoaded(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        Log.i("StartRun", "online config loaded: " + OnlineConfig.getInstance().isLoaded() + ", params: " + OnlineConfig.getInstance().getAllParams());
    }
}
