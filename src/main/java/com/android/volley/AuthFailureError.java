/*
 * Thrown while building headers or form parameters; RequestQueue delivers it unchanged as the
 * request's error.
 */
package com.android.volley;

/**
 * 取请求头或请求参数失败
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
