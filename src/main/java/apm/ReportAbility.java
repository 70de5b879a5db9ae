/*
 * Base class for the report abilities, holding the shared OptionConfig and the steps common to
 * every report. shouldSample turns a percentage into a keep-or-drop decision, and truncateMessage
 * caps text to the configured event log size. reportEvent adds the page event log and a logcat
 * dump to the event's record file and closes it. It then delivers the event and deletes the file
 * once the log upload reports success.
 */
package apm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.apm.bean.LocalEventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import util.ApmLogger;
import util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Random;

public abstract class ReportAbility {

    /**
     * Read by every report path; BigImageAbility.init assigns it.
     */
    public OptionConfig config;

    public final String truncateMessage(String message) {

        // Null or empty text becomes the literal string "null" rather than an empty field.
        if (TextUtils.isEmpty(message)) {
            return "null";
        }

        int maxLen = config.getEventLogMaxSize();
        // A negative limit turns truncation off. For example, with maxLen 10 and a 25-character
        // message, the result is the first 10 characters plus "... [Message exceeds 10 chars,
        // truncated!]".
        if (maxLen < 0) {
            return message;
        }

        if (message.length() > maxLen) {
            String suffix = String.format(Locale.US, "... [Message exceeds %d chars, truncated!]", maxLen);
            return message.substring(0, maxLen) + suffix;
        }

        return message;
    }

    public static boolean shouldSample(int sampling) {
        ApmLogger.log("Ability", "sampling number is " + sampling, Log.VERBOSE);
        // sampling is a percentage: 0 or less drops everything and 100 or more keeps everything.
        // With 30, an event is kept when nextInt(100) returns 0 to 29, which is about 30 percent
        // of the time.
        if (sampling <= 0) {
            return false;
        }
        if (sampling >= 100) {
            return true;
        }

        int random = new Random().nextInt(100);
        ApmLogger.log("Ability", "random number is " + random, Log.VERBOSE);

        return random < sampling;
    }

    public static void reportEvent(Context context,
                                   LocalEventBean eventBean,
                                   OptionConfig config,
                                   EventDataReportInterface reportInterface,
                                   boolean sync) {

        String pageEvent = ActivityMonitorAbility.getInstance().log.toString();
        eventBean.writeRecord(context, "pageEvent", pageEvent);
        String logcat;
        int maxSize = config.getLogcatMaxSize();
        Process process = null;
        StringBuilder log = new StringBuilder();
        // Dump the current logcat, keeping only the last maxSize chars when a limit is set
        try {
            process = Runtime.getRuntime().exec("logcat -d -v threadtime");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append("\n");
                // Keeps a sliding tail. With maxSize 1000 and the buffer at 1040 after a line, the
                // first 40 characters are deleted, so the newest 1000 remain and may start
                // mid-line. A maxSize of 0 or less keeps everything.
                if (maxSize > 0 && log.length() > maxSize) {
                    log.delete(0, log.length() - maxSize);
                }
            }
            logcat = log.toString();
        } catch (Throwable throwable) {
            // On failure, whatever was already read is kept and the error text is appended, so the
            // event still carries partial logcat.
            logcat = log.append("\n[error:").append(throwable.toString()).append("]").toString();
        } finally {
            // All three process streams are closed and any close failure is ignored.
            if (process != null) {
                try {
                    process.getOutputStream().close();
                } catch (IOException e) {
                }
                try {
                    process.getInputStream().close();
                } catch (IOException e) {
                }
                try {
                    process.getErrorStream().close();
                } catch (IOException e) {
                }
            }
        }
        eventBean.writeRecord(context, "logcat", logcat);
        // The record file is closed before its path is handed to eventLogReport.
        if (eventBean.recordFile != null) {
            try {
                eventBean.recordFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        reportInterface.eventDataReport(eventBean, sync);
        boolean reported = reportInterface.eventLogReport(eventBean.crashFilePath, eventBean.eventId);
        // The file is kept when the log upload reports failure.
        if (reported) {
            FileUtils.delete(eventBean.crashFilePath);
        }

    }
}
