/*
 * Singleton that reports non-fatal problems: caught Java exceptions through handleJavaException
 * and Unity errors through reportUnityError. Both entry points check the error sampling rate on
 * the caller's thread. A helper thread then builds an event with common info and a truncated trace
 * and sends it asynchronously through ReportAbility.reportEvent. Nothing is reported when the
 * config has no data report interface.
 */
package apm;

import android.content.Context;
import android.util.Log;

import com.common.apm.bean.LocalEventBean;
import com.common.apm.interfaces.EventDataReportInterface;

import event.EventType;

import util.ApmLogger;
import util.ThreadUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import monitor.CommonInfo;

public final class ErrorReportAbility extends ReportAbility {

    public static volatile ErrorReportAbility instance;

    public static ErrorReportAbility getInstance() {
        if (instance == null) {
            synchronized (ErrorReportAbility.class) {
                if (instance == null) {
                    instance = new ErrorReportAbility();
                }
            }
        }
        return instance;
    }

    /**
     * Called from handleJavaException's background task, with the interface already checked for
     * null.
     */
    public final void reportJavaException(Throwable e, EventDataReportInterface reportInterface) {
        Context context = config.getContext();
        LocalEventBean eventBean = new LocalEventBean(EventType.EXCEPTION_JAVA);
        eventBean.putAll(CommonInfo.of(config).toMap());

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Walk down to the root cause
        Throwable cause = e;
        // Only the innermost cause's trace is kept, so the frames of any wrapping exception are
        // dropped. A null exception leaves the log empty, and truncateMessage turns that into
        // "null".
        while (cause != null) {
            cause = cause.getCause();
            if (cause == null) {
                break;
            }
            e = cause;
        }
        String log = "";
        if (e != null) {
            e.printStackTrace(printWriter);
            log = stringWriter.toString();
        }
        eventBean.put("error_thread_stack_trace", truncateMessage(log));

        reportEvent(context, eventBean, config, reportInterface, false);
    }

    public final void reportUnityError(int type, String name, String message, String stack, boolean quitProgram) {
        // Unity errors use the same getErrorSampling rate as Java exceptions.
        if (!shouldSample(config.getErrorSampling())) {
            ApmLogger.log("ErrorReportAbility", "Check u3d sampling failed, drop it, exception name: " + name, Log.VERBOSE);
            return;
        }
        EventDataReportInterface reportInterface = config.getDataReportInterface();
        if (reportInterface != null) {
            ThreadUtils.execute(() -> {
                Context context = config.getContext();
                LocalEventBean eventBean = new LocalEventBean(EventType.ERROR_U3D);
                eventBean.putAll(CommonInfo.of(config).toMap());
                // The stack and message are cut to the configured event log size, while the name
                // is stored as given.
                eventBean.put("error_thread_stack_trace", truncateMessage(stack));
                eventBean.put("unity_error_type", type);
                eventBean.put("unity_error_name", name);
                eventBean.put("unity_error_message", truncateMessage(message));
                // quitProgram is only recorded, and this code does not end the process.
                eventBean.put("unity_error_quit_program", quitProgram);
                reportEvent(context, eventBean, config, reportInterface, false);
            }, "apm_unityError_upload", false);
        }
    }

    public final void handleJavaException(Throwable e) {
        // Sampling is checked before anything else, so dropped exceptions never reach the
        // background thread.
        if (!shouldSample(config.getErrorSampling())) {
            ApmLogger.log("ErrorReportAbility", "Check java exception sampling failed, drop it, exception name: "
                    + (e != null ? e.getClass().getName() : "UnknownException"), Log.VERBOSE);
            return;
        }
        EventDataReportInterface reportInterface = config.getDataReportInterface();

        if (reportInterface != null) {
            ThreadUtils.execute(() -> reportJavaException(e, reportInterface), "apm_javaError_upload", false);
        }
    }
}
