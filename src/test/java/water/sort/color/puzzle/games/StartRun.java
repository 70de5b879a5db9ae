package water.sort.color.puzzle.games;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: creates the app, launches StartAct and brings GameAct up, with the app's log on stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @BeforeClass
    public static void logBeforeAppStart() {
        ShadowLog.stream = System.out; // before the app is created, so its start (initSdk) shows too
    }

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(start).getNextStartedActivity();
        GameAct game = Robolectric.buildActivity(GameAct.class, next).setup().get();
        Log.i("StartRun", "GameAct up: " + game.getClass().getName() + ", StartAct finishing: " + start.isFinishing());
    }
}
