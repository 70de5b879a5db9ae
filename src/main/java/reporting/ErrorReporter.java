package reporting;

import android.util.Log;

import com.common.common.utils.LogUtil;

/**
 * 上报捕获到的异常（写到错误日志）
 */
public class ErrorReporter {

    public static void report(Throwable t) {
        LogUtil.error("COM-ErrorReporter", Log.getStackTraceString(t));
    }
}
