/*
 * Outcome of a pay request: either the parsed response, or an error code and message.
 */
package com.common.pay;

/**
 * 支付网络请求结果回调
 */
public interface ResultCallback<T extends NetResultBean> {

    void onSuccess(T response);

    void onFailed(String errorCode, String errorMsg);
}
