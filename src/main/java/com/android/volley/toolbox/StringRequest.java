/*
 * Request that decodes the response body as text on the worker thread and hands it to a listener
 * on the main thread.
 */
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 以字符串交付应答体的请求(字符集取自 Content-Type，缺省 UTF-8)
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected String parseResponse(byte[] data, Map<String, String> headers) {
        Charset charset = StandardCharsets.UTF_8;
        // The header map is case-insensitive, so any casing of Content-Type matches.
        String type = headers.get("Content-Type");
        if (type != null && type.contains("charset=")) {
            try {
                // Takes the text after charset= up to the next semicolon: "text/html;
                // charset=ISO-8859-1; x=y" gives ISO-8859-1; an unknown or malformed name keeps
                // UTF-8.
                charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).split(";")[0].trim());
            } catch (RuntimeException ignored) {
            }
        }
        return new String(data, charset);
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener, the response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
