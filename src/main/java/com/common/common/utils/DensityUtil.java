package com.common.common.utils;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * 杂项工具：机型、应用名、随机数、时间格式与天数
 */
public class DensityUtil {

    private static final Random random = new Random();
    /** 崩溃上报开关，默认打开；APM 的崩溃处理器读取它 */
    public static boolean crashReportEnabled = true;

    public static void setCrashReportEnabled(boolean enable) {
        crashReportEnabled = enable;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** 应用标识（上报为 _pkg）：包名 */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(String appTypeName, Context context) {
        return getAppName(context);
    }

    public static String getDeviceFingerprint(Context context) {
        return Build.FINGERPRINT;
    }

    /** [min, max] 内的随机整数，两端都包含 */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    public static String formatTime(long time, SimpleDateFormat format, TimeZone timeZone) {
        format.setTimeZone(timeZone);
        return format.format(new Date(time));
    }

    /** 两个时间点之间经过的整天数 */
    public static int daysBetween(long start, long end) {
        return (int) ((end - start) / 86400000L);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
