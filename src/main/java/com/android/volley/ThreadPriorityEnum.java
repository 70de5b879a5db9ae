/*
 * Priority values that RequestQueue applies to its worker threads; the single value is one level
 * above normal.
 */
package com.android.volley;

/**
 * 请求线程的优先级
 */
public enum ThreadPriorityEnum {
    SLIGHT_HIGH(Thread.NORM_PRIORITY + 1);

    final int priority;

    ThreadPriorityEnum(int priority) {
        this.priority = priority;
    }
}
