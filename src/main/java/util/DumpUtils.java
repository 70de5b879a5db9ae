/*
 * Builds plain-text diagnostics: the stacks of all other live threads, memory figures from Debug
 * and Runtime, and the process's resource limits as the kernel reports them.
 */
package util;

import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

public final class DumpUtils {

    /** 除 exceptThreadName 外所有线程的栈 */
    public static String dumpOtherThreads(String exceptThreadName) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            // Matched by name, so every thread with that name is skipped, not just one.
            if (thread.getName().equals(exceptThreadName)) {
                continue;
            }
            // Header form: "worker" tid=12 RUNNABLE, then one indented at line per frame, then a
            // blank line.
            sb.append('"').append(thread.getName()).append("\" tid=").append(thread.getId())
                    .append(' ').append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                sb.append("    at ").append(element).append('\n');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    public static String dumpMemoryInfo() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        Runtime runtime = Runtime.getRuntime();
        // PSS figures are already in KB; Runtime figures are bytes divided by 1024, e.g. 268435456
        // bytes prints as 262144KB.
        return "totalPss=" + info.getTotalPss() + "KB dalvikPss=" + info.dalvikPss + "KB nativePss=" + info.nativePss
                + "KB\njavaMax=" + runtime.maxMemory() / 1024 + "KB javaTotal=" + runtime.totalMemory() / 1024
                + "KB javaFree=" + runtime.freeMemory() / 1024 + "KB\n";
    }

    public static String dumpProcessLimits() {
        StringBuilder sb = new StringBuilder();
        // try-with-resources closes the reader even when a read fails.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/limits"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error is appended after whatever was read so far instead of being thrown.
            sb.append("[error:").append(e).append("]");
        }
        return sb.toString();
    }
}
