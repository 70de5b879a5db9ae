package com.common.common.utils;

import app.analytics.EventTracker;

import java.util.Date;
import java.util.HashMap;

/**
 * LaunchTracker - Report cold launch duration
 */
public class LaunchTracker {

    public static String launchTraceKey = "app_launch";
    private static boolean coldLaunchReported = false;

    /**
     * Mark the start of app launch
     */
    public static void markLaunchStart() {
        LaunchTimer.getInstance().start(launchTraceKey);
    }

    /**
     * Report cold launch duration
     * This is idempotent - only reports once per process lifecycle
     */
    public static void reportColdLaunch() {
        if (coldLaunchReported) {
            return;
        }
        coldLaunchReported = true;

        Long duration = LaunchTimer.getInstance().end(launchTraceKey);
        if (duration != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("type", "cold_launch");
            properties.put("_duration_ms", duration);

            EventTracker.trackEvent(
                    launchTraceKey,
                    properties,
                    new Date(),
                    1
            );
        }
    }
}
