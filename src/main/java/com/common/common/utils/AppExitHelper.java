package com.common.common.utils;

import android.app.Application;

import app.analytics.EventTracker;

import java.util.HashMap;

/**
 * 应用退出与统计事件的转发
 */
public class AppExitHelper {

    public static void onAppExit(Application application) {
        LogUtil.d("COM-AppExitHelper", "app exit: " + (application == null ? null : application.getPackageName()));
    }

    public static void onEvent(String eventName, HashMap<String, Object> params) {
        EventTracker.trackEvent(eventName, params);
    }

    public static void onEventWithMode(String eventName, HashMap<String, Object> params, int mode) {
        EventTracker.trackEvent(eventName, params, mode);
    }
}
