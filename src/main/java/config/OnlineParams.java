/*
 * Static shortcut that reads one online parameter from the OnlineConfig singleton.
 */
package config;

import app.onlineconfig.OnlineConfig;

/**
 * 在线参数读取：按 key 取值，没有时返回 ""
 */
public class OnlineParams {

    public static String getString(String key) {
        return OnlineConfig.getInstance().getParam(key);
    }
}
