/*
 * Robolectric tests that trigger the app's APM reporting and check it through captured log lines.
 * The tests throw crashes, cause a caught crypto error, make direct Java and Unity error reports
 * and run an activity through its lifecycle. They then poll ShadowLog for the event tracker's
 * apm_event lines, the APM record, or the page trail. A default uncaught handler, installed once
 * before any test, records what reaches it, so the crash test can check that the app's handler
 * passes crashes on.
 */
package apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.common.common.UserAppHelper;
import com.common.common.utils.AesCryptoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import water.sort.color.puzzle.games.GameAct;

@RunWith(RobolectricTestRunner.class)
public class ApmTest {

    /**
     * Last Throwable the earlier handler received; shared by every test in the class.
     */
    static final AtomicReference<Throwable> previousHandlerSaw = new AtomicReference<>();

    @BeforeClass
    public static void installPreviousHandler() {
        // the handler in place before the app starts; the app's crash handler goes in front of it
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previousHandlerSaw.set(e));
    }

    /** The log lines of tag that start with prefix, waiting up to 10 s for count of them. */
    static List<String> sink(String tag, String prefix, int count) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Polls up to 100 times at 100 ms and stops as soon as count matching lines exist, so it
        // returns early or, after about 10 s, with whatever it found.
        for (int i = 0; i < 100 && found.size() < count; i++) {
            Thread.sleep(100);
            // Cleared each round because getLogsForTag returns every line logged so far, not only
            // new ones.
            found.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(prefix)) {
                    found.add(item.msg);
                }
            }
        }
        return found;
    }

    @Test
    public void uncaughtExceptionReportsOneCrashWhileSwitchIsOnThenPreviousHandlerRuns() throws Exception {
        // Starting the activity brings up the app and its crash handling before anything is
        // thrown.
        Robolectric.buildActivity(GameAct.class).setup();
        RuntimeException quiet = new IllegalArgumentException("quiet");
        // With reporting off, the crash must still reach the earlier handler but add no event.
        UserAppHelper.setCrashReportEnabled(false);
        crashOn("quiet-worker", quiet);
        assertSame(quiet, previousHandlerSaw.get());

        RuntimeException boom = new IllegalStateException("boom");
        UserAppHelper.setCrashReportEnabled(true);
        // crashOn joins the thread, so the handler chain has finished before the log is polled.
        crashOn("worker", boom);

        // Exactly one apm_event line must exist, which shows the quiet crash added none.
        List<String> crashes = sink("COM-EventTracker", "event apm_event {", 1);
        assertEquals(1, crashes.size());
        String crash = crashes.get(0);
        assertFalse(crash.contains("quiet"));
        assertTrue(crash.contains("business_type=crash"));
        assertTrue(crash.contains("IllegalStateException: boom"));
        assertTrue(crash.contains("thread=worker"));
        // The APM record must carry the page trail, including the activity's onResumed from the
        // launch above.
        String record = sink("COM-Apm", "ApmManager: record ", 1).get(0);
        assertTrue(record.contains("<pageEvent>"));
        assertTrue(record.contains(GameAct.class.getName() + " onResumed"));
        assertSame(boom, previousHandlerSaw.get());
    }

    static void crashOn(String threadName, RuntimeException e) throws InterruptedException {
        // Throws on a new thread with a chosen name, so the exception goes uncaught to the default
        // handler chain and the name appears in the report.
        Thread worker = new Thread(() -> {
            throw e;
        }, threadName);
        worker.start();
        worker.join();
    }

    @Test
    public void caughtCryptoErrorGoesToApmErrorReport() throws Exception {
        // The assertions expect the failure to surface two ways: null from the decrypt call and an
        // error event naming IllegalBlockSizeException.
        assertNull(AesCryptoUtil.aesDecryptFromBase64("YWJj", "0000000000000000", "0000000000000000"));
        String event = sink("COM-EventTracker", "event apm_event {", 1).get(0);
        assertTrue(event.contains("business_type=error"));
        assertTrue(event.contains("IllegalBlockSizeException"));
    }

    @Test
    public void handleJavaExceptionReportsRootCause() throws Exception {
        // The event must name the innermost cause, the IOException, not the outer wrapper.
        ErrorReportAbility.getInstance().handleJavaException(new RuntimeException("outer", new IOException("inner")));
        String event = sink("COM-EventTracker", "event apm_event {", 1).get(0);
        assertTrue(event.contains("business_type=error"));
        assertTrue(event.contains("IOException: inner"));
    }

    @Test
    public void reportUnityErrorReportsUnityError() throws Exception {
        // The event must carry the error name, the quit flag and the stack text passed here.
        ErrorReportAbility.getInstance().reportUnityError(4, "NullReferenceException", "Object not set", "Game.Update ()", true);
        String event = sink("COM-EventTracker", "event apm_event {", 1).get(0);
        assertTrue(event.contains("unity_error_name=NullReferenceException"));
        assertTrue(event.contains("unity_error_quit_program=true"));
        assertTrue(event.contains("Game.Update ()"));
    }

    @Test
    public void activityLifecycleGoesIntoPageTrail() {
        BigImageAbility bigImage = BigImageAbility.getInstance();
        // Cleared first because getInstance returns shared instances that earlier tests may have
        // filled.
        bigImage.activityNames.clear();
        bigImage.listeners.clear();
        ActivityController<GameAct> controller = Robolectric.buildActivity(GameAct.class).setup();
        // Setup must register exactly one layout listener for the activity, and destroying it must
        // remove that listener.
        assertEquals(1, bigImage.listeners.size());
        controller.pause().stop().destroy();
        assertEquals(0, bigImage.listeners.size());
        String trail = ActivityMonitorAbility.getInstance().log.toString();
        String name = GameAct.class.getName();
        // Each lifecycle step must appear in the trail as the class name, a space and the event
        // name.
        for (String event : new String[]{"onCreated", "onStarted", "onResumed", "onPaused", "onStopped", "onDestroyed"}) {
            assertTrue(event, trail.contains(name + " " + event));
        }
    }
}
