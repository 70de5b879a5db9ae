/*
 * Monitoring hooks that RequestQueue calls on its worker thread. For a watched request,
 * networkOnStart comes first, then one of the code-fail, timeout, fail or success callbacks as the
 * request ends. Once an intercepter is registered, isNetworkReachable is checked before every
 * attempt of every request, watched or not.
 */
package com.android.volley;

/**
 * 网络请求监控回调；只有 isRequestOnIntercept(url, bizName) 为 true 的请求才回调
 * appId 为 VolleySingleton.initEncryptionData 设置的 appId，type 为请求的 bizName
 */
public interface RequestIntercepter {

    /**
     * For a watched request, this first callback gets an empty errorType.
     */
    void networkOnStart(String appId, String type, String errorType);

    void networkOnCodeFail(String appId, String type, String errorType, String serverErrorMsg, int code, String errorDetail);

    void networkOnTimeoutFail(String appId, String type, String errorType, int timeoutS, String errorException);

    void networkOnFail(String appId, String type, String errorType, int retryCount, String error);

    void networkOnSuccess(String appId, String type, int retryCount, String verifyFailCount);

    boolean isRequestOnIntercept(String url, String type);

    boolean isNetworkReachable();
}
