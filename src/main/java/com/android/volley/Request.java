/*
 * Base class for requests run by RequestQueue. Method, URL and error listener are fixed at
 * construction, and each request gets a random UUID and its own retry policy. RequestQueue calls
 * getBizName, getHeaders, getMethod, getBody and parseResponse on a worker thread, then
 * deliverResponse or deliverError on the main thread.
 */
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * 一个网络请求；子类给出 bizName(业务名，决定发往哪个服务)、请求头、表单参数，并解析应答
 */
public abstract class Request<T> {

    /**
     * Only these two values are handled; RequestQueue sends any method other than POST as GET.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    /**
     * Fixed per instance at construction.
     */
    private final String requestUUID = UUID.randomUUID().toString();
    /**
     * Each request gets a new policy object, since DefaultRetryPolicy keeps mutable retry state.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    /** 本版本不读取标签 */
    public Request<?> setTag(Object tag) {
        return this;
    }

    /** 本版本没有应答缓存 */
    public Request<?> setShouldCache(boolean shouldCache) {
        return this;
    }

    /**
     * Set it before the request is added; RequestQueue reads the policy once when the request
     * starts.
     */
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** 业务名，见 HostConstants；为其设置了服务地址时请求发往该地址 */
    public String getBizName() {
        // Null by default; RequestQueue passes it to HostConstants.route and to the intercepter as
        // the type.
        return null;
    }

    /** 是否使用框架加密(VolleySingleton.initEncryptionData 的密钥) */
    protected boolean useFrameworkEncryption() {
        return false;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        // An empty map rather than null, because RequestQueue iterates the result directly.
        return Collections.emptyMap();
    }

    /** POST 的表单参数 */
    protected Map<String, String> getParams() throws AuthFailureError {
        // Null by default, which makes getBody produce no body.
        return null;
    }

    /** POST 的请求体：表单参数按 application/x-www-form-urlencoded 编码 */
    byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        // Null or empty parameters give a null body, so RequestQueue sends a POST with no output
        // and no Content-Type.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Inserts a separator only between pairs: e.g. {a=1, b=x y} becomes a=1&b=x+y, in
                // the map's iteration order.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty string, e.g. k=; a null key makes URLEncoder
                // throw.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, so this wrap only satisfies the checked exception.
            throw new RuntimeException(e);
        }
    }

    /** 在工作线程把应答体解析成结果 */
    protected abstract T parseResponse(byte[] data, Map<String, String> headers);

    /** 在主线程交付结果 */
    protected abstract void deliverResponse(T response);

    /** 在主线程交付错误 */
    public void deliverError(VolleyError error) {
        // Without an error listener, failures are dropped without notice.
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
