package app.analytics;

import com.common.common.utils.LogUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 事件打点入口：关闭时丢弃事件，打开时把事件名与参数写到日志
 */
public class EventTracker {

    private static final String TAG = "COM-EventTracker";
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
        LogUtil.d(TAG, "setEnabled " + enable);
    }

    public static void trackEvent(String eventName, HashMap<String, Object> params) {
        trackEvent(eventName, params, 0);
    }

    public static void trackEvent(String eventName, Map<String, Object> params, int mode) {
        trackEvent(eventName, params, new Date(), mode);
    }

    public static void trackEvent(String eventName, Map<String, Object> params, Date time, int mode) {
        if (!enabled) {
            return;
        }
        LogUtil.d(TAG, "event " + eventName + " " + params + " mode=" + mode + " at " + time.getTime());
    }
}
