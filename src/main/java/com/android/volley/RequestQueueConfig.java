/*
 * Holds the worker pool size that RequestQueue's constructor reads: 4 by default, and any value
 * below 1 becomes 1.
 */
package com.android.volley;

/**
 * 请求队列配置：并发请求线程数
 */
public class RequestQueueConfig {
    int threadPoolSize = 4;

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = Math.max(1, threadPoolSize);
    }
}
