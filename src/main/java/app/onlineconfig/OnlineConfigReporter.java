/*
 * Routes online-parameter load outcomes to the game route and to analytics. reportLoadState either
 * forwards a code at once or, before onInitialized has run, keeps only the latest code, which
 * onInitialized then delivers; it also notifies registered listeners for any nonzero code. Start,
 * success and failure events reach the event tracker only when the isReportOnlineConfigSyncResult
 * constant is true. reportOssEvent is gated separately by the network monitor's remotecfg switch
 * and tags its data with the relation id set through setRelationId.
 */
package app.onlineconfig;

import listener.ConfigLoadListener;

import app.analytics.EventTracker;
import app.analytics.NetworkMonitor;
import com.common.common.ConstantReader;
import com.common.route.UserGameHelperRoute;
import decoder.ByteStringDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * OnlineConfig 上报器
 * 负责参数拉取事件的上报逻辑
 *
 * <p>包括开始标记、成功上报、失败上报、状态上报、回调监听等。
 */
class OnlineConfigReporter {

    /** 游戏是否已初始化 */
    private boolean initialized = false;
    /**
     * -1 means nothing is pending. Each code reported before initialization overwrites the last:
     * codes 2 then 3 leave 3, and only 3 is delivered by onInitialized.
     */
    private int pendingCode = -1;
    /**
     * Stays null until the first listener is added; add, remove and the snapshot copy all lock on
     * this reporter.
     */
    private List<ConfigLoadListener> successListeners;
    private String relationId = "";

    /**
     * 标记游戏已初始化，并回调挂起的状态码
     */
    public void onInitialized() {
        initialized = true;
        if (pendingCode != -1) {
            OnlineConfigUtils.logOnlineCallback(""+pendingCode);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(pendingCode);
        }
    }

    /**
     * 设置事件关联ID
     */
    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    /**
     * 上报状态事件（通用）
     */
    public void reportLoadState(int code) {
        // 如果游戏已初始化，直接回调
        if (initialized) {
            OnlineConfigUtils.logOnlineCallback("游戏已初始化，直接上报事件，code = " + code);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(code);
        } else {
            OnlineConfigUtils.logOnlineCallback("游戏还未初始化，添加事件，code = " + code);
            pendingCode = code;
        }
        // Listeners are skipped for code 0. The list is copied under the lock and the callbacks
        // run outside it, so a listener can add or remove listeners during its callback without
        // disturbing the iteration.
        if (successListeners != null && !successListeners.isEmpty() && code != 0) {
            // 新建列表
            List<ConfigLoadListener> list;
            synchronized (this) {
                list = new ArrayList<>(successListeners);
            }
            for (ConfigLoadListener listener : list) {
                listener.onConfigLoaded();
            }
        }
    }

    /**
     * 上报拉取失败事件
     */
    public void reportLoadFailed() {
        if (!isReportEnabled()) {
            return;
        }

        OnlineConfigUtils.logOnlineCallback("在线参数拉取失败，上报打点OnlineConfig2");
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", "failed");
        EventTracker.trackEvent(
                ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
                data, 1);
    }

    /**
     * 上报拉取成功事件
     */
    public void reportLoadSuccess(int count) {
        if (!isReportEnabled()) {
            return;
        }

        OnlineConfigUtils.logOnlineCallback("在线参数拉取成功，上报打点OnlineConfig2");
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", "success");
        data.put("count", count);
        EventTracker.trackEvent(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), data, 1);
    }

    /**
     * 添加拉取成功回调监听
     */
    public synchronized void addConfigSuccessListener(ConfigLoadListener listener) {
        if (listener == null) {
            return;
        }
        if (successListeners == null) {
            successListeners = new ArrayList<>(2);
        }
        successListeners.add(listener);
    }

    /**
     * 移除拉取成功回调监听
     */
    public synchronized void removeConfigSuccessListener(ConfigLoadListener listener) {
        if (listener == null || successListeners == null) {
            return;
        }
        successListeners.remove(listener);
    }

    /**
     * 上报开始事件
     */
    public void reportStart() {
        if (!isReportEnabled()) {
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("name", "start");
        EventTracker.trackEvent(
                ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
                data, 1);
    }

    /**
     * 上报OSS请求事件
     */
    public void reportOssEvent(boolean success, String url, String fileId, int code, int elapsed) {
        // When the remotecfg switch is off, the event is dropped and only a log line is written.
        if (!NetworkMonitor.getInstance().isEnabled("remotecfg")) {
            OnlineConfigUtils.log("OSS EVENT BLOCKED");
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("host", url);
        data.put("bizid", "remotecfg_oss");
        data.put("uuid", fileId);
        // The request's result code is sent under the count key.
        data.put("count", code);
        data.put("relation_id", relationId);
        data.put("request_status", success ? "success" : "fail");
        data.put("_duration_ms", elapsed);
        // relation_id is whatever setRelationId last stored, or an empty string if it was never
        // called.
        NetworkMonitor.getInstance().report(data);

    }

    /**
     * 判断是否允许上报
     */
    public boolean isReportEnabled (){
        // Defaults to false, so events are suppressed when the constant is absent.
        return ConstantReader.getBooleanConstant("isReportOnlineConfigSyncResult", false);
    }

}
