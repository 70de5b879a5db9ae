/*
 * Gates and forwards analytics events. A process-wide switch drops everything when off. Otherwise
 * the filter and then EventStatistics decide whether an event survives, and the surviving params
 * map goes unchanged to FirebaseBridge and AppsFlyerHelper. The operations varargs pass through to
 * EventStatistics, and hasFlag lets code test them.
 */
package app.analytics;

import com.common.common.utils.LogUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * 事件打点入口：关闭时丢弃事件；打开时先经 EventStatistics 预处理（过滤、计数、补参数），
 * 留下的事件再交给统计服务（Firebase、AppsFlyer）
 */
public class EventTracker {

    private static final String TAG = "COM-EventTracker";
    /**
     * Volatile so a switch made on one thread is seen by trackEvent on any other without locking.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
        LogUtil.d(TAG, "setEnabled " + enable);
    }

    public static void trackEvent(String eventName, HashMap<String, Object> params, int... operations) {
        // Stamps the event with the current time, which the longer overload only uses in its log
        // line.
        trackEvent(eventName, params, new Date(), operations);
    }

    public static void trackEvent(String eventName, HashMap<String, Object> params, Date time, int... operations) {
        if (!enabled) {
            return;
        }
        // A null map is replaced so EventStatistics and both forwarders always receive a map.
        if (params == null) {
            params = new HashMap<>();
        }
        // Filtered names short-circuit, so EventStatistics.trackEvent is never called for them; a
        // false return from EventStatistics also drops the event.
        if (StatisticFilterConfig.getInstance().containsFilter(eventName)
                || !EventStatistics.getInstance().trackEvent(eventName, params, operations)) {
            LogUtil.d(TAG, "event dropped " + eventName);
            return;
        }
        LogUtil.d(TAG, "event " + eventName + " " + params + " at " + time.getTime());
        FirebaseBridge.logEventMap(eventName, params);
        AppsFlyerHelper.logEventMap(eventName, params);
    }

    /** operations 里是否有 flag */
    public static boolean hasFlag(int flag, int... operations) {
        // An explicit null array means no flags; e.g. hasFlag(1, 1) is true, while hasFlag(1) and
        // hasFlag(1, 2) are false.
        if (operations == null) {
            return false;
        }
        for (int operation : operations) {
            if (operation == flag) {
                return true;
            }
        }
        return false;
    }
}
