package util;

import android.util.Log;

/**
 * APM 日志，level 取 android.util.Log 的级别
 */
public final class ApmLogger {

    public static void log(String tag, String msg, int level) {
        Log.println(level, "COM-Apm", tag + ": " + msg);
    }
}
