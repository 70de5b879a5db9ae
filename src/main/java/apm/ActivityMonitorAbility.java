/*
 * Process-wide singleton that owns the in-memory page event log and the foreground bookkeeping
 * updated by its two callback listeners. register hooks in both listeners through the configured
 * context's application context. After that, lifecycle and memory callbacks end up in
 * logLifecycle, and ReportAbility.reportEvent copies the accumulated log into each report.
 */
package apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.common.apm.option.OptionConfig;

import util.ApmLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ActivityMonitorAbility extends ReportAbility {
    /**
     * Appended to by logLifecycle and read in full by ReportAbility.reportEvent.
     */
    public final StringBuilder log = new StringBuilder();

    public static volatile ActivityMonitorAbility instance;

    public final ActivityLifecycleListener activityCallbacks;
    public final ComponentCallbacksListener componentCallbacks;

    /**
     * Number of activities that have been started but not yet stopped.
     */
    public int activityCount = 0;
    public boolean changingConfigurations = false;
    public boolean foreground = false;

    /**
     * Uses elapsed realtime, so it counts deep sleep and is unaffected by wall-clock changes.
     */
    public final long startTime;

    public static ActivityMonitorAbility getInstance() {
        if (instance == null) {
            synchronized (ActivityMonitorAbility.class) {
                if (instance == null) {
                    instance = new ActivityMonitorAbility();
                }
            }
        }
        return instance;
    }

    public ActivityMonitorAbility() {
        activityCallbacks = new ActivityLifecycleListener(this);
        componentCallbacks = new ComponentCallbacksListener(this);
        startTime = SystemClock.elapsedRealtime();
    }

    public final void register(OptionConfig optionConfig) {
        ApmLogger.log("ActivityMonitorAbility", "start register", Log.VERBOSE);
        Context context = optionConfig.getContext().getApplicationContext();
        // Activity callbacks can only be registered on an Application. If the application context
        // is anything else, only the component callbacks are registered.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(activityCallbacks);
        }

        context.registerComponentCallbacks(componentCallbacks);

        ApmLogger.log("ActivityMonitorAbility", "end register", Log.VERBOSE);
    }


    /**
     * Each entry is one line: a yyyy-MM-dd HH:mm:ss timestamp, then the activity class name when
     * an activity is given, then the event text. Passing a null activity gives app-level lines
     * such as the foreground and memory events.
     */
    public static void logLifecycle(ActivityMonitorAbility activityMonitor, Activity activity, String str) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // The timestamp is always written in Asia/Shanghai time, whatever the device's time zone
        // is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String timeStr = dateFormat.format(new Date());
        activityMonitor.log.append(timeStr).append(" ");
        if (activity != null) {
            activityMonitor.log.append(activity.getClass().getName()).append(" ");
        }
        activityMonitor.log.append(str).append("\n");
    }
}
