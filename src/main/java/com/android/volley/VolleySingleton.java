/*
 * Holds one app-wide RequestQueue, built on the first getInstance call. It also keeps two static
 * settings that RequestQueue reads at the start of each request: the registered intercepter, and
 * the appId passed to its callbacks. Both are volatile, so changing them affects requests that
 * start afterwards.
 */
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

/**
 * 框架共用的请求队列，网络监控回调与框架加密数据
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    static volatile RequestIntercepter intercepter;
    /**
     * Starts empty, and initEncryptionData maps null to empty, so monitoring callbacks never get a
     * null appId.
     */
    static volatile String appId = "";
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context, new RequestQueueConfig());
    }

    /**
     * Synchronized so concurrent first calls build only one queue; the first caller's context is
     * used and later ones are ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * 框架加密的 appId 与密钥；本版本只用 appId（网络监控回调），请求原样发送
     */
    public static void initEncryptionData(String appId, String key, String publicKey) {
        // A null appId is stored as an empty string.
        VolleySingleton.appId = appId == null ? "" : appId;
    }

    public static void registerIntercepter(RequestIntercepter intercepter) {
        VolleySingleton.intercepter = intercepter;
    }
}
