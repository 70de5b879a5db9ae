/*
 * Base for pay server replies; Gson fills code and msg, which have getters only.
 */
package com.common.pay;

/**
 * 支付服务端返回的通用结果：code 与 msg
 */
public class NetResultBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
