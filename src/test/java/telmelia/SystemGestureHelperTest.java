/*
 * Checks the exclusion rects that setGestureExclusion gives a view: when the flag is true, the
 * whole screen except a 16 dp strip at the bottom; otherwise a single empty Rect.
 */
package telmelia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemGestureHelperTest {

    @Test
    public void scrollableViewExcludesAllButTheBottom16dpAndOtherwiseAnEmptyRect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        SystemGestureHelper.setGestureExclusion(activity, view, true);
        // The (int) cast truncates; for example, a 320x480 px screen at density 1.5 gives 24 px,
        // so the expected rect is Rect(0, 0, 320, 456).
        assertEquals(List.of(new Rect(0, 0, dm.widthPixels, dm.heightPixels - (int) (16 * dm.density))), view.getSystemGestureExclusionRects());

        SystemGestureHelper.setGestureExclusion(activity, view, false);
        assertEquals(List.of(new Rect()), view.getSystemGestureExclusionRects());
    }
}
