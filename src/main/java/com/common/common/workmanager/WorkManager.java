/*
 * Runs framework background work on one shared pool of two daemon threads and passes per-task
 * timing to a host callback. init sets the debug flag, report mode and callback; before init, logs
 * are dropped and reports are off. WorkTask calls taskDone on the worker thread after each run.
 * taskDone logs only in debug mode, and reports tag, thread name and duration only when the mode
 * is exactly "1".
 */
package com.common.common.workmanager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import worker.WorkManagerCallback;

/**
 * 框架的后台线程池。reportMode 为 "1" 时每个任务结束后上报线程信息，"0" 不上报。
 */
public class WorkManager {

    private static final String TAG = "COM-WorkManager";
    private static final AtomicInteger threadCount = new AtomicInteger();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from a counter that only grows, giving cmwm-1 and cmwm-2, and
            // any later replacement thread gets a new number.
            Thread thread = new Thread(r, "cmwm-" + threadCount.incrementAndGet());
            // Daemon threads do not hold the JVM open at exit.
            thread.setDaemon(true);
            return thread;
        }
    });
    private static boolean debug;
    private static String reportMode = "0";
    private static WorkManagerCallback callback;

    public static void init(boolean isDebug, String mode, WorkManagerCallback workManagerCallback) {
        debug = isDebug;
        reportMode = mode;
        callback = workManagerCallback;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    static void log(String msg) {
        if (debug && callback != null) {
            callback.onLog(TAG, msg);
        }
    }

    static void taskDone(String tag, long durationMs) {
        log("task " + tag + " done in " + durationMs + "ms on " + Thread.currentThread().getName());
        // The literal is the receiver, so a null mode reads as off rather than throwing.
        if ("1".equals(reportMode) && callback != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("tag", tag);
            map.put("thread", Thread.currentThread().getName());
            map.put("_duration_ms", durationMs);
            callback.onReport(map);
        }
    }
}
