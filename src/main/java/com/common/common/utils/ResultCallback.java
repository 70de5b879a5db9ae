package com.common.common.utils;

/**
 * callback that indicate the result
 *
 */
public interface ResultCallback<T> {

    void onResult(T t);
}
