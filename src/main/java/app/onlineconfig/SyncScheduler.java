/*
 * Runs a blocking Callable that returns ReportSwitches on one daemon worker thread and reports
 * each outcome to a SyncCallback on the main thread. A non-null result with validResponse ends the
 * cycle; otherwise a retry is queued on the main handler after RETRY_DELAY_MS, until MAX_RUNS runs
 * are used. A generation counter, bumped by every start and stop, tags each run, retry and
 * callback so work from an earlier cycle is discarded when it surfaces. Callbacks posted while no
 * callback is set are dropped.
 */
package app.onlineconfig;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线参数同步任务调度：任务在后台线程执行（任务内会阻塞等待网络结果），回调在主线程。
 * 返回有效结果(validResponse)即成功并停止；失败则延时重跑，最多 MAX_RUNS 次，用完后回调 onRetriesExhausted。
 */
class SyncScheduler {

    interface SyncCallback {
        /** 每次执行前 */
        void onSyncStart();

        /** 本次失败，之后还会重跑；count 为已执行次数 */
        void onSyncFailed(int count);

        void onSyncSuccess(ReportSwitches result);

        /** 重跑次数用完仍失败 */
        void onRetriesExhausted();
    }

    /**
     * Counts the first run too: a sync that keeps failing runs three times, each retry starting 10
     * s after the previous run finished, then ends with onRetriesExhausted.
     */
    static final int MAX_RUNS = 3;
    static final long RETRY_DELAY_MS = 10_000;

    private final Callable<ReportSwitches> task;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread so runs never overlap; daemon so it does not keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "OnlineConfigSync");
        t.setDaemon(true);
        return t;
    });
    private SyncCallback callback;
    /**
     * Volatile because running and runCount are written on the worker or main thread and read from
     * others.
     */
    private volatile boolean running;
    private volatile int runCount;
    /** 每次 start 加一，stop/重新 start 后旧任务的结果不再回调 */
    private volatile int generation;

    SyncScheduler(Callable<ReportSwitches> task) {
        this.task = task;
    }

    void setCallback(SyncCallback callback) {
        this.callback = callback;
    }

    synchronized void start() {
        // A second start during a cycle is ignored, so runCount is not reset mid-cycle.
        if (running) {
            return;
        }
        running = true;
        runCount = 0;
        // The new generation makes any callback or retry left from a previous cycle stale.
        generation++;
        submit(generation);
    }

    synchronized void stop() {
        running = false;
        generation++;
        // Clears every pending message of this handler, queued callbacks and delayed retries
        // alike; a run already on the worker still finishes its task, but its posts fail the
        // generation check.
        mainHandler.removeCallbacksAndMessages(null);
    }

    boolean isRunning() {
        return running;
    }

    int getRunCount() {
        return runCount;
    }

    private void submit(int gen) {
        worker.execute(() -> run(gen));
    }

    private void run(int gen) {
        // A run queued before a stop or restart exits without being counted.
        if (gen != generation) {
            return;
        }
        runCount++;
        // Posted, so onSyncStart may reach the main thread after the task has already begun.
        post(gen, () -> callback.onSyncStart());
        ReportSwitches result = null;
        try {
            result = task.call();
        } catch (Exception e) {
            OnlineConfigUtils.log("同步任务异常: " + e);
        }
        if (result != null && result.validResponse) {
            final ReportSwitches success = result;
            post(gen, () -> {
                // Cleared inside the posted block, so isRunning stays true until the success
                // callback is delivered.
                running = false;
                callback.onSyncSuccess(success);
            });
        } else if (runCount < MAX_RUNS) {
            // Captured now so the callback reports this run's count, e.g. 1 after the first
            // failure.
            final int count = runCount;
            post(gen, () -> callback.onSyncFailed(count));
            mainHandler.postDelayed(() -> {
                // Rechecked when the delay ends, so a retry whose cycle has changed meanwhile
                // submits nothing.
                if (gen == generation) {
                    submit(gen);
                }
            }, RETRY_DELAY_MS);
        } else {
            post(gen, () -> {
                running = false;
                callback.onRetriesExhausted();
            });
        }
    }

    /** 在主线程回调，期间被 stop 或重新 start 则丢弃 */
    private void post(int gen, Runnable r) {
        mainHandler.post(() -> {
            // Checked on the main thread at delivery time, so anything posted before a stop or
            // restart is dropped.
            if (gen == generation && callback != null) {
                r.run();
            }
        });
    }
}
