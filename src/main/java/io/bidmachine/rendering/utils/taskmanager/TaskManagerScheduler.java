package io.bidmachine.rendering.utils.taskmanager;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Schedules a task with a delay given in milliseconds.
 */
public final class TaskManagerScheduler {

    /**
     * The delay is passed through without clamping, so zero or negative values reach the
     * TaskManager as given.
     */
    public static void scheduleDelayed(TaskManager taskManager,
                                       @NonNull Runnable task,
                                       long delay) {
        taskManager.schedule(task, delay, TimeUnit.MILLISECONDS);
    }
}
