/*
 * Keeps the outcome of the most recently finished request as an immutable RecentStatus that
 * RequestQueue.finish swaps in; getRecent returns null until the first request finishes.
 */
package com.android.volley;

/**
 * 最近一次完成的请求的结果(成功与否, bizName)
 */
public class RequestStatusRecord {
    /**
     * A volatile reference to an immutable object, so readers on any thread see a complete record
     * without locking; concurrent requests overwrite each other.
     */
    private static volatile RecentStatus recent;

    /**
     * Package-private, so only classes in this package can record outcomes.
     */
    static void record(String bizName, boolean success) {
        recent = new RecentStatus(bizName, success);
    }

    public static RecentStatus getRecent() {
        return recent;
    }

    public static class RecentStatus {
        private final String bizName;
        private final boolean requestSuccess;

        RecentStatus(String bizName, boolean requestSuccess) {
            this.bizName = bizName;
            this.requestSuccess = requestSuccess;
        }

        public boolean getRequestSuccess() {
            return requestSuccess;
        }

        public String getBizName() {
            return bizName;
        }
    }
}
