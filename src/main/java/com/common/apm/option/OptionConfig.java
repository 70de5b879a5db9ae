package com.common.apm.option;

import android.content.Context;

import com.common.apm.interfaces.EventDataReportInterface;

/**
 * APM 配置：上下文、上报接口、采样率（0~100）和日志长度上限
 */
public final class OptionConfig {

    private final Context context;
    private final EventDataReportInterface dataReportInterface;
    private final int javaCrashSampling;
    private final int errorSampling;
    private final int eventLogMaxSize;
    private final int logcatMaxSize;

    /**
     * @param eventLogMaxSize 单条日志字段的最大长度，小于 0 不限
     * @param logcatMaxSize   logcat 记录的最大长度，小于等于 0 不限
     */
    public OptionConfig(Context context, EventDataReportInterface dataReportInterface, int javaCrashSampling,
                        int errorSampling, int eventLogMaxSize, int logcatMaxSize) {
        this.context = context;
        this.dataReportInterface = dataReportInterface;
        this.javaCrashSampling = javaCrashSampling;
        this.errorSampling = errorSampling;
        this.eventLogMaxSize = eventLogMaxSize;
        this.logcatMaxSize = logcatMaxSize;
    }

    public Context getContext() {
        return context;
    }

    public EventDataReportInterface getDataReportInterface() {
        return dataReportInterface;
    }

    public int getJavaCrashSampling() {
        return javaCrashSampling;
    }

    public int getErrorSampling() {
        return errorSampling;
    }

    public int getEventLogMaxSize() {
        return eventLogMaxSize;
    }

    public int getLogcatMaxSize() {
        return logcatMaxSize;
    }
}
