package com.common.common.workmanager;

/**
 * 把 WorkTask 交给 WorkManager 的线程池执行
 */
public class TaskRunner {

    public static void submit(WorkTask task) {
        WorkManager.getExecutor().execute(task);
    }
}
