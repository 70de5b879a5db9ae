/*
 * Exposes a lazily created, process-wide singleton that fronts online parameter access. Reads and
 * time values come from the cache object, sync, refresh and retry go to the manager, and
 * load-state callbacks and listener registration go to the reporter. The constructor builds the
 * cache and reporter and restores the stored request hash before creating the manager, so the
 * manager receives a store that already holds that hash. getParam reads the cached value and then
 * asks the manager to retry for that key.
 */
package app.onlineconfig;

import listener.ConfigLoadListener;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtil;

import java.util.HashMap;

/**
 * 在线参数管理门面类
 *
 * <p>内部委托给：
 * <ul>
 *   <li>{@link OnlineConfigCache} — 数据存储</li>
 *   <li>{@link OnlineConfigManager} — 同步</li>
 *   <li>{@link OnlineConfigReporter} — 事件上报</li>
 * </ul>
 */
public class OnlineConfig {

    /**
     * Volatile is required for the double-checked locking below, so a thread that sees a non-null
     * reference also sees a fully constructed instance.
     */
    private static volatile OnlineConfig instance;

    private final OnlineConfigCache store;
    private final OnlineConfigReporter reporter;
    private final OnlineConfigManager syncer;

    private OnlineConfig() {
        this.store = new OnlineConfigCache();
        this.reporter = new OnlineConfigReporter();
        // Runs before the manager is constructed, so the manager starts with the restored hash
        // already in the store.
        this.store.loadRequestHash();
        this.syncer = new OnlineConfigManager(UserAppHelper.getApplication(), store, reporter);
    }

    /**
     * 获取单例实例
     */
    public static OnlineConfig getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two racing threads from each constructing one.
        if (instance == null) {
            synchronized (OnlineConfig.class) {
                if (instance == null) {
                    instance = new OnlineConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 标记游戏已完全初始化
     * 回调初始化前挂起的拉参状态
     */
    public void markReportInitialized() {
        reporter.onInitialized();
    }

    /**
     * 开始同步在线参数
     */
    public void startSync() {
        syncer.startSync();
    }

    /**
     * 获取服务器时间
     */
    public long getLastUpdateTime() {
        return store.getServerTimeNow();
    }

    /**
     * 获取区域时间
     */
    public String getZoneTime() {
        return store.getZoneTime();
    }

    /**
     * 判断在线参数是否已同步
     */
    public boolean isLoaded() {
        return store.isSynced();
    }

    /**
     * 重新触发参数更新
     */
    public void refresh() {
        syncer.resendPendingEvents();
    }

    /**
     * 获取所有在线参数
     *
     * @return 参数 Map
     */
    public HashMap<String, String> getAllParams() {
        // The store's map is returned as-is, and the debug log strips newlines so the whole map
        // prints on one line.
        HashMap<String, String> result = store.getParams();
        if (LogUtil.isDebug()) {
            OnlineConfigUtils.log("Get merged all online config params = "
                    + result.toString().replace("\n", ""));
        }
        return result;
    }

    /**
     * 注册参数加载成功回调
     *
     * @param listener 回调接口 {@link ConfigLoadListener}
     */
    public void addConfigSuccessListener(ConfigLoadListener listener) {
        reporter.addConfigSuccessListener(listener);
    }

    /**
     * 获取指定 key 的参数值
     *
     * @param key 参数键名
     * @return 参数值
     */
    public String getParam(String key) {
        String value = store.getParamValue(key);
        // The retry is triggered after the read, so the returned value is what the store held
        // before any retry result arrives.
        syncer.retryEvent(key);

        if (LogUtil.isDebug()) {
            OnlineConfigUtils.log("" + key + ", value:" + value);
        }
        return value;
    }

    /**
     * 重置在线参数同步
     *
     * @param forceReset 同步进行中时是否也重新开始
     * @return 同步器的返回结果
     */
    public boolean setAutoSync(boolean forceReset) {
        return syncer.resetOnlineConfig(forceReset);
    }

    /**
     * 获取请求哈希值
     *
     * @return 哈希字符串
     */
    public String getConfigJson() {
        return store.getRequestHash();
    }

    /**
     * 移除参数加载成功回调
     *
     * @param listener 回调接口
     */
    public void removeConfigSuccessListener(ConfigLoadListener listener) {
        reporter.removeConfigSuccessListener(listener);
    }
}
