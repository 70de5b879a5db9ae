/*
 * Copies system memory-pressure callbacks into the shared ActivityMonitorAbility log and ignores
 * configuration changes.
 */
package apm;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public final class ComponentCallbacksListener implements ComponentCallbacks2 {

    public final ActivityMonitorAbility monitor;

    public ComponentCallbacksListener(ActivityMonitorAbility monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
    }

    @Override
    public final void onLowMemory() {
        ActivityMonitorAbility.logLifecycle(monitor, null, "LOW_MEMORY");
    }

    @Override
    public final void onTrimMemory(int level) {
        // Levels below TRIM_MEMORY_BACKGROUND, such as TRIM_MEMORY_UI_HIDDEN and the
        // TRIM_MEMORY_RUNNING levels, are not logged.
        if (level < ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            return;
        }
        ActivityMonitorAbility.logLifecycle(monitor, null, "LOW_MEMORY -level=" + level);
    }

}
