/*
 * Checks the launch flow: the app runs as GameApp, StartAct starts GameAct and finishes itself,
 * and GameAct comes up and stays open. A later initFail on a StartAct that has already moved on
 * starts no further activity.
 */
package water.sort.color.puzzle.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startActOpensGameActAndFinishes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        // setup() runs the whole create, start and resume cycle, so the GameAct intent is already
        // queued at this point.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GameAct.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        GameAct game = Robolectric.buildActivity(GameAct.class, next).setup().get();
        assertTrue(!game.isFinishing());
    }

    @Test
    public void initFailOnFinishingScreenOpensNothing() {
        ActivityController<StartAct> controller = Robolectric.buildActivity(StartAct.class).setup();
        StartAct start = controller.get();
        // Consumes the GameAct intent that setup started, so the null check below sees only what
        // initFail starts.
        shadowOf(start).getNextStartedActivity();
        start.initFail();
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
