/*
 * Holds mutable per-request timeout state that RequestQueue advances on each socket timeout. retry
 * either grows the timeout and counts the attempt, or rethrows once maxRetries is reached.
 */
package com.android.volley;

/**
 * 超时 timeoutMs，最多重试 maxRetries 次，每次重试超时乘以 (1 + backoff)
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxRetries;
    private final float backoff;

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoff) {
        this.currentTimeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoff;
    }

    public DefaultRetryPolicy() {
        // Defaults to 2500 ms, one retry and backoff 1, so the single retry waits 5000 ms.
        this(2500, 1, 1f);
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Rethrows the caller's error unchanged and leaves the timeout and count as they were.
        if (currentRetryCount >= maxRetries) {
            throw error;
        }
        currentRetryCount++;
        // Adds timeout times backoff, truncated to int: e.g. 2500 with backoff 1 gives 5000, then
        // 10000.
        currentTimeoutMs += (int) (currentTimeoutMs * backoff);
    }
}
