package com.common.common;

import android.content.Context;

import com.common.common.utils.LaunchRecorder;

import app.analytics.EventTracker;

import java.util.HashMap;

/**
 * 框架配置与统计的静态入口
 */
public class AppConfig2 {

    /** 广告 A/B 测试开关：打开时 A/B 组的渠道名带 "9" 结尾 */
    public static boolean adsABTest = false;

    public static void onEvent(String eventId, String label) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("label", label);
        EventTracker.trackEvent(eventId, params);
    }

    public static void onNewEvent(String eventId) {
        EventTracker.trackEvent(eventId, new HashMap<String, Object>());
    }

    public static boolean isAdsABTest() {
        return adsABTest;
    }

    public static int getLauncherDays(Context context) {
        return LaunchRecorder.getInstance().getLaunchDays(context);
    }

    /** 保存的调试状态 (1 为调试) */
    public static int getAppDebugStatic() {
        return UserAppHelper.resolveDebugMode(1);
    }

    /** 广告配置的 app id：广告配置不在本代码里，为 "" */
    public static String getAdzConfigAppId() {
        return "";
    }

    /** 在线参数：按 key 取值，没有时返回 "" */
    public static String getOnlineConfigParams(String key) {
        return app.onlineconfig.OnlineConfig.getInstance().getParam(key);
    }
}
