/*
 * Runs OnlineConfig against a LocalServer serving OnlineConfigServer data, with the REMOTECFG host
 * pointed at it for the whole class. Each test gets a config that has synced once, then drives
 * further syncs through setAutoSync(false). It reads the load states the game receives as callType
 * 83 lines in the Unity log. After each test the server handler is put back, and the singleton's
 * sync scheduler is stopped and the instance cleared. The await helpers alternate main-looper
 * idling with short sleeps so work on the sync thread can finish and deliver.
 */
package app.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.common.AppConfig2;
import com.common.common.HostConstants;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import localserver.LocalServer;
import localserver.OnlineConfigServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {
    /**
     * Shared by all tests; a test may replace its "/" handler, which tearDown puts back.
     */
    private static LocalServer server;
    private static OnlineConfigServer configServer;

    /** Before the app is created: the config host points at the stand-in, and the app's start makes a fresh OnlineConfig. */
    @BeforeClass
    public static void startServer() throws Exception {
        configServer = new OnlineConfigServer(OnlineConfigServer.DEFAULT_DATA);
        server = LocalServer.start().handle("/", configServer);
        HostConstants.setHost(HostConstants.REMOTECFG.getBizName(), server.baseUrl());
        dropInstance();
    }

    @AfterClass
    public static void stopServer() {
        HostConstants.setHost(HostConstants.REMOTECFG.getBizName(), null);
        server.stop();
    }

    /** The singleton outlives the app Robolectric makes for each test: stop its sync and drop it, so the next app start makes its own. */
    @After
    public void tearDown() throws Exception {
        server.handle("/", configServer);
        dropInstance();
    }

    /**
     * Reaches through OnlineConfig.syncer to OnlineConfigManager.syncTask and stops that
     * SyncScheduler before clearing instance, so the old instance's sync cannot keep calling the
     * server or logging states into the next test. With no instance yet, only the null assignment
     * runs.
     */
    private static void dropInstance() throws Exception {
        Field instance = OnlineConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object config = instance.get(null);
        if (config != null) {
            Field syncer = OnlineConfig.class.getDeclaredField("syncer");
            syncer.setAccessible(true);
            Field task = OnlineConfigManager.class.getDeclaredField("syncTask");
            task.setAccessible(true);
            ((SyncScheduler) task.get(syncer.get(config))).stop();
        }
        instance.set(null, null);
    }

    /** Waits for the sync thread, delivering on the main looper and moving its clock on so retries come due. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 600 steps give at least 15 s of real sleep and 60 s of looper time.
        await(done, 600);
    }

    private static void await(BooleanSupplier done, int steps) throws InterruptedException {
        // Stops as soon as done is true and returns quietly when steps run out, so callers assert
        // the outcome themselves.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            // Advancing the looper clock 100 ms per step lets delayed retries and posted callbacks
            // come due without waiting in real time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    /** Load states the game got as callback 83 */
    private static List<String> gameStates() {
        // Keeps only messages containing callType 83 and cuts each from the start of its JSON,
        // dropping any prefix, so results compare as exact strings.
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).filter(m -> m.contains("\"callType\":\"83\""))
                .map(m -> m.substring(m.indexOf("{\"callType\""))).collect(Collectors.toList());
    }

    private static OnlineConfig startedAndSynced() throws InterruptedException {
        OnlineConfig config = OnlineConfig.getInstance();
        config.markReportInitialized();
        await(config::isLoaded);
        assertTrue(config.isLoaded());
        return config;
    }

    @Test
    public void appStartSyncsParamsAndSameHashKeepsThemAsUnchanged() throws Exception {
        OnlineConfig config = startedAndSynced();
        assertEquals("100", config.getParam("GameBehaviorRatio"));
        assertEquals("50", AppConfig2.getOnlineConfigParams("AdReportRatio"));
        // Code 1 is the one state the game has after the initial sync.
        assertEquals(List.of("{\"callType\":\"83\",\"params\":{\"code\":1}}"), gameStates());

        // setAutoSync(false) must return true and start a second sync; a reply with the same hash
        // yields code 2 and leaves the params as they were.
        assertTrue(config.setAutoSync(false));
        await(() -> gameStates().size() == 2);
        assertEquals("{\"callType\":\"83\",\"params\":{\"code\":2}}", gameStates().get(1));
        assertEquals("100", config.getParam("GameBehaviorRatio"));
    }

    @Test
    public void serverErrorKeepsCachedParamsAndReportsFailure() throws Exception {
        OnlineConfig config = startedAndSynced();
        // From here every request gets 503, so the next sync fails.
        server.handle("/", (method, params, headers, remote, body) -> new LocalServer.Reply(503, "down"));

        assertTrue(config.setAutoSync(false));
        await(() -> gameStates().size() == 2);
        // Code 0 reports the failed sync while the cached 100 is still returned.
        assertEquals("{\"callType\":\"83\",\"params\":{\"code\":0}}", gameStates().get(1));
        assertEquals("100", config.getParam("GameBehaviorRatio"));
    }

    @Test
    public void readingAnAbParamUploadsItsExposureOnce() throws Exception {
        OnlineConfig config = startedAndSynced();
        // Counts exposures already on the server so that only those caused by the reads below are
        // compared.
        int before = configServer.exposures().size();

        config.getParam("ab_level_hint");
        await(() -> configServer.exposures().size() > before);
        config.getParam("ab_level_hint");
        // This wait is capped at 40 steps, about 1 s of sleep, and is expected to run out because
        // a repeat read must not upload again; the final check then sees exactly one exposure.
        await(() -> configServer.exposures().size() > before + 1, 40);
        assertEquals(List.of("{\"group\":\"B\",\"test_id\":\"7\"}"), configServer.exposures().subList(before, configServer.exposures().size()));
    }
}
