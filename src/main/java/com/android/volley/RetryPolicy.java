/*
 * Per-request timeout and retry state, which RequestQueue reads and advances on each socket
 * timeout.
 */
package com.android.volley;

/**
 * 请求的超时与重试策略
 */
public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    /**
     * 还能重试时为下一次调整超时并返回，否则抛出 error
     */
    void retry(VolleyError error) throws VolleyError;
}
