package com.common.common.utils;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名字计时：start() 记录开始，end() 返回经过的毫秒数（未开始则为 null）
 */
public class LaunchTimer {

    private static final LaunchTimer instance = new LaunchTimer();
    private final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();

    public static LaunchTimer getInstance() {
        return instance;
    }

    public void start(String key) {
        starts.put(key, SystemClock.elapsedRealtime());
    }

    public Long end(String key) {
        Long start = starts.remove(key);
        return start == null ? null : SystemClock.elapsedRealtime() - start;
    }

    public void debug(String message) {
        LogUtil.d("COM-LaunchTimer", message);
    }

    public void warning(String message) {
        LogUtil.w("COM-LaunchTimer", message);
    }
}
