/*
 * Small thread helpers: run work on a new named thread, optionally blocking until it ends, and
 * describe a thread for logs.
 */
package util;

import android.content.Context;
import android.os.Process;

public final class ThreadUtils {

    /** 在名为 threadName 的新线程上运行 runnable；wait 为 true 时等它结束 */
    public static void execute(Runnable runnable, String threadName, boolean wait) {
        Thread thread = new Thread(runnable, threadName);
        thread.start();
        if (wait) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, so the caller can still see the
                // interrupt; the worker keeps running.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** 进程与线程的描述 */
    public static String getThreadInfo(Context context, Thread thread) {
        // main is true only when thread is the main looper's own thread.
        return "process=" + context.getApplicationInfo().processName + " pid=" + Process.myPid()
                + " thread=" + thread.getName() + " tid=" + thread.getId() + " state=" + thread.getState()
                + " priority=" + thread.getPriority() + " main=" + (thread == context.getMainLooper().getThread());
    }
}
