/*
 * Receives the application's activity lifecycle callbacks and appends a timestamped line for each
 * one to the shared ActivityMonitorAbility log. It also tracks foreground and background state
 * with a counter of started activities. When BigImageAbility has been started, it attaches one
 * layout listener per activity class on creation and detaches it on destruction, keyed by the
 * decor view's hash code.
 */
package apm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import monitor.BigImageLayoutListener;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * The same monitor is handed to ComponentCallbacksListener, so both write into one log and one
     * set of counters.
     */
    public final ActivityMonitorAbility monitor;

    public ActivityLifecycleListener(ActivityMonitorAbility monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        ActivityMonitorAbility.logLifecycle(monitor, activity, "onCreated");
        BigImageAbility bigImageAbility = BigImageAbility.getInstance();
        if (bigImageAbility.started) {
            String nameWithPkg = activity.getClass().getName();
            // Only the first live instance of an activity class gets a listener. A second instance
            // of the same class is skipped until removeListener clears the name.
            if (!bigImageAbility.activityNames.contains(nameWithPkg)) {
                bigImageAbility.activityNames.add(nameWithPkg);
                View decorView = activity.getWindow().getDecorView();
                ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
                BigImageLayoutListener listener = new BigImageLayoutListener(activity.getClass().getSimpleName(), nameWithPkg, decorView);
                viewTreeObserver.addOnGlobalLayoutListener(listener);
                // The decor view hash code is the key, so removeListener can find the listener
                // from the activity alone at destroy time.
                bigImageAbility.listeners.put(decorView.hashCode(), listener);
            }
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        ActivityMonitorAbility.logLifecycle(monitor, activity, "onDestroyed");
        // This is called for every destroyed activity, and removeListener returns early for
        // activities that never got a listener.
        BigImageAbility.getInstance().removeListener(activity);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        ActivityMonitorAbility.logLifecycle(monitor, activity, "onPaused");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ActivityMonitorAbility.logLifecycle(monitor, activity, "onResumed");
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        ActivityMonitorAbility.logLifecycle(monitor, activity, "onSaveInstanceState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ActivityMonitorAbility.logLifecycle(monitor, activity, "onStarted");

        // The count goes from 0 to 1 on the first start. A restart after a configuration change
        // such as rotation also reaches 1, but it is not logged as foreground because the flag was
        // set at the stop just before it.
        if (++monitor.activityCount == 1 && !monitor.changingConfigurations) {
            monitor.foreground = true;
            ActivityMonitorAbility.logLifecycle(monitor, null, "APP foreground");
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ActivityMonitorAbility.logLifecycle(monitor, activity, "onStopped");
        // The flag is stored before the decrement so the next onActivityStarted can tell a
        // configuration restart from a real return to the foreground.
        monitor.changingConfigurations = activity.isChangingConfigurations();

        if (--monitor.activityCount == 0 && !monitor.changingConfigurations) {
            monitor.foreground = false;
            ActivityMonitorAbility.logLifecycle(monitor, null, "APP background");
        }
    }
}
