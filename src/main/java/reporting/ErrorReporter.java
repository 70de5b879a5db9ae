/*
 * Sends a caught Throwable two ways: its full stack trace to the error log, then to APM's Java
 * exception report.
 */
package reporting;

import android.util.Log;

import com.common.common.utils.LogUtil;

import apm.ErrorReportAbility;

/**
 * 上报捕获到的异常：写到错误日志，并交给 APM 的 Java 异常上报
 */
public class ErrorReporter {

    public static void report(Throwable t) {
        LogUtil.error("COM-ErrorReporter", Log.getStackTraceString(t));
        ErrorReportAbility.getInstance().handleJavaException(t);
    }
}
