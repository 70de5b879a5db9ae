/*
 * Wraps a subclass's execute in a Runnable that times it and logs any Throwable instead of letting
 * it escape. It then reports the duration to WorkManager.taskDone, failed or not. run is final, so
 * subclasses cannot skip this.
 */
package com.common.common.workmanager;

import com.common.common.utils.LogUtil;

/**
 * 后台任务：子类在 execute() 中完成工作，异常只记录日志
 */
public abstract class WorkTask implements Runnable {

    protected final String tag;

    public WorkTask(String tag) {
        this.tag = tag;
    }

    protected abstract void execute();

    @Override
    public final void run() {
        long start = System.currentTimeMillis();
        try {
            execute();
        } catch (Throwable t) {
            LogUtil.error("COM-WorkTask", tag + " failed: " + t);
        }
        WorkManager.taskDone(tag, System.currentTimeMillis() - start);
    }
}
