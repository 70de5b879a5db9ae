/*
 * Groups the two callback interfaces through which a request's result or error is delivered on the
 * main thread.
 */
package com.android.volley;

/**
 * 请求结果回调
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
