/*
 * Notified, with no arguments, when online params have loaded.
 */
package listener;

/**
 * 在线参数加载完成回调（加载状态不为 0 时）
 */
public interface ConfigLoadListener {

    void onConfigLoaded();
}
