package com.common.common.utils;

import android.content.Context;

/**
 * 开发诊断：日志、问题报告与诊断标记（标记存在默认存储中）
 */
public class DiagnosticManager {

    private static final String TAG = "COM-Diagnostic";
    private static final DiagnosticManager instance = new DiagnosticManager();

    public static DiagnosticManager getInstance() {
        return instance;
    }

    public void log(Context context, String msg) {
        LogUtil.d(TAG, msg);
    }

    public void report(String msg) {
        LogUtil.error(TAG, msg);
    }

    public void report(Context context, String msg, boolean important) {
        if (important) {
            LogUtil.error(TAG, msg);
        } else {
            LogUtil.w(TAG, msg);
        }
    }

    public void saveFlag(Context context, String key, boolean flag) {
        SharedPreferencesUtil.getInstance().setBoolean(key, flag);
    }
}
