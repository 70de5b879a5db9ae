/*
 * Local failure codes for pay requests, each with a string code and a message.
 */
package com.common.pay;

/**
 * 支付网络请求的本地错误码
 */
public enum ErrorCode {
    NET_ERR("-1", "network error"),
    SERVER_ERR("-2", "server error");

    public final String code;
    public final String msg;

    ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
