/*
 * Watches one activity's view tree for bitmaps that are larger than the ImageView showing them,
 * and uploads a report for them. Each global layout schedules a check on the BigImageAbility
 * looper. The check walks the tree depth first, building a path of class names, and sends any
 * finds in one upload. The reported set keeps this listener from reporting the same bitmap twice.
 */
package monitor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import apm.BigImageAbility;

import com.common.apm.bean.BigImageReportBean;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 页面布局完成后检查其中的 ImageView：图片宽高都大于 View 时上报
 */
public final class BigImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final String actName;
    private final String actClassName;
    private final View decorView;
    private final HashSet<Integer> reported = new HashSet<>();
    /**
     * One Runnable instance, so removeCallbacks can find and drop a pending check.
     */
    private final Runnable check = this::check;
    private Handler handler;

    public BigImageLayoutListener(String actName, String actClassName, View decorView) {
        this.actName = actName;
        this.actClassName = actClassName;
        this.decorView = decorView;
    }

    @Override
    public void onGlobalLayout() {
        if (handler == null) {
            handler = new Handler(BigImageAbility.getInstance().looper);
        }
        // Removing first means a burst of layouts before the looper runs costs one scan.
        handler.removeCallbacks(check);
        handler.post(check);
    }

    private void check() {
        ArrayList<BigImageReportBean> list = new ArrayList<>();
        scan(decorView, actClassName, list);
        if (!list.isEmpty()) {
            BigImageAbility.getInstance().uploadBigImages(list);
        }
    }

    private void scan(View view, String trace, ArrayList<BigImageReportBean> list) {
        // Each level adds its class name, e.g.
        // com.example.GameAct/DecorView/FrameLayout/ImageView.
        trace = trace + "/" + view.getClass().getSimpleName();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scan(group.getChildAt(i), trace, list);
            }
            // A group is never checked as an image itself; only its children are.
            return;
        }
        if (!(view instanceof ImageView)) {
            return;
        }
        Drawable drawable = ((ImageView) view).getDrawable();
        int width = view.getWidth();
        int height = view.getHeight();
        // Only bitmap drawables in a view with a laid-out, nonzero size are measured.
        if (!(drawable instanceof BitmapDrawable) || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Both sides must exceed the view: a 400x400 bitmap in a 200x200 view qualifies, while
        // 400x100 does not. add returns false for a bitmap already seen, which skips it.
        if (bitmap == null || bitmap.getWidth() <= width || bitmap.getHeight() <= height
                || !reported.add(System.identityHashCode(bitmap))) {
            return;
        }
        // Ratio of pixel areas: 400x400 over 200x200 gives 4.0.
        double ratio = (double) bitmap.getWidth() * bitmap.getHeight() / ((double) width * height);
        list.add(new BigImageReportBean(trace, actName, bitmap.getWidth() + "x" + bitmap.getHeight(), width + "x" + height,
                String.valueOf(view.getTag()), bitmap.getByteCount(), ratio));
    }
}
