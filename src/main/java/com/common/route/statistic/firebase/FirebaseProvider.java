/*
 * Analytics module interface: events go in as a Map or a Bundle, alongside user properties,
 * instance id reporting and a DMA consent setting.
 */
package com.common.route.statistic.firebase;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Firebase 统计模块的接口
 */
public interface FirebaseProvider {

    void initAnalytics(Context context);

    void checkAndReportInstanceId();

    void onEventMap(String eventName, Map<String, Object> params);

    void onEventBundle(String eventName, Bundle bundle);

    void setUserProperty(String key, String value);

    void setDMAConsent();
}
