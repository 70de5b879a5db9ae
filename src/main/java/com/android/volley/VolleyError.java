/*
 * Checked exception for any request failure; RequestQueue wraps timeouts and IO errors in it, with
 * the URL in the message.
 */
package com.android.volley;

/**
 * 网络请求失败时交给 Response.ErrorListener 的异常
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
