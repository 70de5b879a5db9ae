package com.common.common.utils;

import android.util.Log;

/**
 * 日志工具：框架各处的日志都经由这里写到 logcat
 */
public class LogUtil {

    private static final String TAG = "COM";

    /** 调试开关 */
    public static boolean isDebug = false;

    /** 测试模式文件的路径，为空时按应用名推算 */
    public static String testModelPath = "";

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isDebugEnabled() {
        return isDebug;
    }

    /** 本版本没有测试模式 */
    public static boolean isTestModel() {
        return false;
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logWithDetail(String msg, String detail) {
        Log.d(TAG, msg + ": " + detail);
    }

    public static void printLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void trace(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
