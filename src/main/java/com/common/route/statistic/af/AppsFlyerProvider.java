/*
 * Interface an AppsFlyer module implements, so callers can init it, log named events with or
 * without params, track online time and next-day starts, and start a log session by hand.
 */
package com.common.route.statistic.af;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * AppsFlyer 统计模块的接口
 */
public interface AppsFlyerProvider {

    void initSDK(Application application, boolean enableDev);

    void onEventOnLineTimeNum(int level);

    void onEventNextDayStart(Context context);

    void onEvent(Context context, String eventName);

    void onEvent(Context context, String eventName, Map<String, Object> params);

    void manualStartLogSession();
}
