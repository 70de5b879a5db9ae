/*
 * Singleton that manages oversized-image detection per activity and turns the findings into report
 * events. init stores the config and sets started, which ActivityLifecycleListener checks before
 * attaching a BigImageLayoutListener to each new activity. removeListener undoes that when the
 * activity is destroyed. uploadBigImages hands a list of findings to a background task, and
 * reportBigImages then builds one BIG_IMAGE event per finding and sends it through
 * ReportAbility.reportEvent.
 */
package apm;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.common.apm.bean.BigImageReportBean;
import com.common.apm.bean.LocalEventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import event.EventType;

import util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import monitor.BigImageLayoutListener;
import monitor.CommonInfo;

public final class BigImageAbility extends ReportAbility {

    public static volatile BigImageAbility instance;
    /**
     * Before init, ActivityLifecycleListener attaches no listeners and removeListener returns
     * immediately.
     */
    public boolean started = false;
    /**
     * Fully qualified names of the activity classes that currently have a listener, so each class
     * has at most one at a time.
     */
    public final HashSet<String> activityNames = new HashSet<>();
    /**
     * Keyed by decor view hash code, the same key ActivityLifecycleListener uses when it adds a
     * listener.
     */
    public final SparseArray<BigImageLayoutListener> listeners = new SparseArray<>();
    public Looper looper;

    public static BigImageAbility getInstance() {
        if (instance == null) {
            synchronized (BigImageAbility.class) {
                if (instance == null) {
                    instance = new BigImageAbility();
                }
            }
        }
        return instance;
    }

    public final void init(OptionConfig config) {
        this.config = config;
        // The config is replaced on every call, but a repeated call returns before the thread
        // setup below.
        if (started) {
            return;
        }
        started = true;
        synchronized (this) {
            if (looper == null) {
                HandlerThread thread = new HandlerThread("");
                thread.start();
                looper = thread.getLooper();
            }
        }
    }

    public final void removeListener(Activity activity) {
        if (!started) {
            return;
        }
        // The lookup happens first, so an instance that never got a listener, such as a second
        // instance of the same class, leaves the name in place for the instance that has one.
        View decorView = activity.getWindow().getDecorView();
        BigImageLayoutListener listener = listeners.get(decorView.hashCode());
        if (listener == null) {
            return;
        }
        activityNames.remove(activity.getClass().getName());
        listeners.remove(decorView.hashCode());
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }


    public final void reportBigImages(List<BigImageReportBean> imageList, Context context, EventDataReportInterface reportInterface) {
        // An empty list produces no events.
        for (BigImageReportBean bigImage : imageList) {
            LocalEventBean eventBean = new LocalEventBean(EventType.BIG_IMAGE);
            eventBean.putAll(CommonInfo.of(config).toMap());
            eventBean.put("error_thread_stack_trace", bigImage.getViewTrace());
            eventBean.put("act_name", bigImage.getActName());
            eventBean.put("image_size", bigImage.getImageSize());
            eventBean.put("view_size", bigImage.getViewSize());
            eventBean.put("image_tag", bigImage.getImageTag());
            eventBean.put("image_length", bigImage.getImageLength());
            eventBean.put("exc_ratio", bigImage.getExcRatio());
            // sync is false here, unlike the crash path.
            reportEvent(context, eventBean, config, reportInterface, false);
        }
    }

    public final void uploadBigImages(ArrayList<BigImageReportBean> imageList) {
        EventDataReportInterface reportInterface = config.getDataReportInterface();
        // Without a report interface, the findings are dropped silently.
        if (reportInterface != null) {
            Context context = config.getContext();
            // Reporting runs off the caller's thread because reportEvent reads logcat and writes
            // record files.
            ThreadUtils.execute(() -> BigImageAbility.this.reportBigImages(imageList, context, reportInterface), "apm_bigImage_upload", false);
        }
    }
}
