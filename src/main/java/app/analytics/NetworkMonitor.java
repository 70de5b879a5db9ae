/*
 * Turns network-request lifecycle callbacks into network_monitor analytics events. Each on* method
 * builds a base map through data, adds the fields of its outcome and passes it to report, which
 * sends it via EventTracker. A lazily built singleton holds a fixed enabled flag and the list of
 * business ids that isEnabled(bizId) checks. The list starts with remotecfg, and
 * getMonitoredBizIds hands out the live list, so callers can add ids to it.
 */
package app.analytics;

import com.common.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 网络请求统计：受监控业务 (bizid) 的每次请求开始、成功与各类失败都作为一条事件上报
 */
public class NetworkMonitor {

    private static final String TAG = "COM-NetworkMonitor";
    private static final String EVENT_NAME = "network_monitor";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NetworkMonitor instance;

    private final boolean enabled = true;
    /** 受监控的业务，默认是代码里单独判断的在线参数业务 */
    private final List<String> monitoredBizIds = new ArrayList<>(Collections.singletonList("remotecfg"));

    public static NetworkMonitor getInstance() {
        // The unsynchronized read skips the lock once the instance exists; the second check inside
        // the lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnabled(String bizId) {
        // Both must hold: remotecfg is watched from the start, and any id not added to the list is
        // not.
        return enabled && monitoredBizIds.contains(bizId);
    }

    public List<String> getMonitoredBizIds() {
        return monitoredBizIds;
    }

    /**
     * Every event starts from these four keys; a null status or error type is stored as a null
     * value rather than omitted.
     */
    private HashMap<String, Object> data(String appId, String bizId, String status, String errorType) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("appid", appId);
        data.put("bizid", bizId);
        data.put("request_status", status);
        data.put("error_type", errorType);
        return data;
    }

    /**
     * The third argument, type, is what lands under bizid.
     */
    public void onRequestStart(String appId, String errorType, String type) {
        report(data(appId, type, "start", errorType));
    }

    public void onCodeFail(String appId, String errorDetail, String type, String errorType, String serverErrorMsg, int code) {
        HashMap<String, Object> data = data(appId, type, "code_fail", errorType);
        data.put("error", errorDetail);
        data.put("msg", serverErrorMsg);
        data.put("count", code);
        report(data);
    }

    public void onTimeoutFail(String appId, String errorException, String errorType, int timeoutS) {
        // Timeout events carry no business id; bizid is stored as null.
        HashMap<String, Object> data = data(appId, null, "timeout", errorType);
        data.put("error", errorException);
        data.put("timeout_s", timeoutS);
        report(data);
    }

    public void onFail(String appId, String error, String type, String errorType, int retryCount) {
        HashMap<String, Object> data = data(appId, type, "fail", errorType);
        data.put("error", error);
        data.put("retry", retryCount);
        report(data);
    }

    public void onSuccess(String appId, String verifyFailCount, String type, int retryCount) {
        // Success events have a null error type and add verify_fail and retry instead.
        HashMap<String, Object> data = data(appId, type, "success", null);
        data.put("verify_fail", verifyFailCount);
        data.put("retry", retryCount);
        report(data);
    }

    public void report(HashMap<String, Object> data) {
        LogUtil.d(TAG, String.valueOf(data));
        // The trailing 1 is one operation flag, which EventTracker passes on to EventStatistics.
        EventTracker.trackEvent(EVENT_NAME, data, 1);
    }
}
