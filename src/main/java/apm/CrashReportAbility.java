/*
 * Acts as an uncaught exception handler. Each crash passes a global switch and a sampling check,
 * notifies NativeReportAbility, and is queued for reporting on a helper thread before being passed
 * on to the previously installed handler. reportCrash builds a CRASH_JAVA event, or an OOM event
 * when the root cause's trace mentions OutOfMemoryError. It adds dumps of the other threads and,
 * for OOM, memory and process-limit dumps, then asks for synchronous delivery.
 */
package apm;

import android.content.Context;
import android.util.Log;

import com.common.apm.ability.NativeReportAbility;
import com.common.apm.bean.LocalEventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.common.utils.DensityUtil;

import event.EventType;

import util.ApmLogger;
import util.DumpUtils;
import util.ThreadUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import monitor.CommonInfo;

public final class CrashReportAbility extends ReportAbility implements Thread.UncaughtExceptionHandler {

    public static volatile CrashReportAbility instance;
    public boolean handling;
    /**
     * Handler that uncaughtException calls after reporting, so the previous crash handling still
     * runs.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    public final void handleCrash(Thread thread, Throwable e) {
        if (!DensityUtil.crashReportEnabled) {
            ApmLogger.log("CrashJavaReportAbility", "crash report disabled, drop it", Log.VERBOSE);
            return;
        }
        if (!shouldSample(config.getJavaCrashSampling())) {
            ApmLogger.log("CrashJavaReportAbility", "Check java crash sampling failed, drop it, exception name: "
                    + (e != null ? e.getClass().getName() : "UnknownException"), Log.VERBOSE);
            return;
        }
        ApmLogger.log("CrashJavaReportAbility", "receive uncaught exception", Log.VERBOSE);
        EventDataReportInterface reportInterface = config.getDataReportInterface();
        NativeReportAbility.getInstance().onJavaCrash();

        if (reportInterface != null) {
            ThreadUtils.execute(() -> reportCrash(e, thread, reportInterface), "apm_javaCrash_upload", true);
        }
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable e) {
        // Any Exception thrown while reporting is caught, so it does not stop the crash from
        // reaching defaultHandler below.
        try {
            handleCrash(thread, e);
        } catch (Exception exception) {
            ApmLogger.log("CrashJavaReportAbility", "handleException failed", Log.VERBOSE);
        }
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, e);
        }
    }

    public final void reportCrash(Throwable throwable, Thread crashThread, EventDataReportInterface reportInterface) {
        Context context = config.getContext();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Walk down to the root cause
        Throwable cause = throwable;
        // Only the innermost cause is printed. For a RuntimeException caused by an IOException
        // caused by a NullPointerException, only the NullPointerException's trace is kept. A null
        // throwable skips the loop and leaves the log empty.
        while (cause != null) {
            cause = cause.getCause();
            if (cause == null) {
                break;
            }
            throwable = cause;
        }
        String log = "";
        if (throwable != null) {
            throwable.printStackTrace(printWriter);
            log = stringWriter.toString();
        }
        // This is a substring match on the printed trace, so an OutOfMemoryError named only in a
        // message also counts as OOM.
        boolean isOOMError = log.contains("OutOfMemoryError");

        LocalEventBean eventBean = new LocalEventBean(isOOMError ? EventType.OOM : EventType.CRASH_JAVA);
        eventBean.putAll(CommonInfo.of(config).toMap());
        eventBean.put("error_process_thread", ThreadUtils.getThreadInfo(context, crashThread));
        eventBean.put("error_thread_stack_trace", log);
        String otherThreadsInfo = DumpUtils.dumpOtherThreads(crashThread.getName());
        // The other threads' dump goes into the event's record file under the otherThread label.
        eventBean.writeRecord(context, "otherThread", otherThreadsInfo);
        if (isOOMError) {
            String meminfo = DumpUtils.dumpMemoryInfo();
            eventBean.writeRecord(context, "", meminfo);
            String limits = DumpUtils.dumpProcessLimits();
            eventBean.writeRecord(context, "processLimits", limits);
        }

        // Synchronous delivery is requested here, unlike the error and image reports.
        reportEvent(context, eventBean, config, reportInterface, true);
    }
}
