package io.bidmachine.utils.task;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Schedules a cancelable task with a delay given in milliseconds.
 */
public final class CancelableTaskScheduler {

    /**
     * The delay is passed through without clamping, so zero or negative values reach the
     * TaskManager as given.
     */
    public static void scheduleTask(TaskManager taskManager,
                                    @NonNull CancelableTask task,
                                    long delay) {
        taskManager.schedule(task, delay, TimeUnit.MILLISECONDS);
    }
}
