package com.common.apm.ability;

import android.util.Log;

import util.ApmLogger;

/**
 * Native 崩溃模块的入口（本包不带 Native 库，只记日志）
 */
public final class NativeReportAbility {

    private static volatile NativeReportAbility instance;

    public static NativeReportAbility getInstance() {
        if (instance == null) {
            synchronized (NativeReportAbility.class) {
                if (instance == null) {
                    instance = new NativeReportAbility();
                }
            }
        }
        return instance;
    }

    public void onJavaCrash() {
        ApmLogger.log("NativeReportAbility", "java crash happened", Log.VERBOSE);
    }
}
