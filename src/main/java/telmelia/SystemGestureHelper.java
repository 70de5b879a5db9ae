/*
 * Sets which parts of a view ignore system edge gestures, on API 29 and later only. It returns
 * without changes when the view or activity is null or the activity is finishing or destroyed.
 */
package telmelia;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

public class SystemGestureHelper {
    public static void setGestureExclusion(Activity activity, View mWebView, boolean canScrollVertically) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        if (mWebView == null || activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        final ArrayList<Rect> gestureExclusionRects = new ArrayList<>(2);

        // canScrollVertically 为 true 时，除屏幕底部 16dp 外的区域都排除系统手势
        // canScrollVertically 为 false 时，使用空区域，不排除系统手势

        if (canScrollVertically) {
            final DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: a 1080x2400 screen at density 3 gives a rect from 0,0 to 1080,2352. This
            // leaves the bottom 48 px (16dp) to system gestures.
            Rect exclusionRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels - (int) (16 * dm.density));
            gestureExclusionRects.add(exclusionRect);
        } else {
            // An empty Rect replaces any earlier exclusion, so system gestures work everywhere
            // again.
            gestureExclusionRects.add(new Rect());
        }
        mWebView.setSystemGestureExclusionRects(gestureExclusionRects);
    }
}
