/*
 * Same shape as the legacy result, but each entry names its product by prodId instead of
 * subscriptionId.
 */
package com.common.ad.googlepay.bean;

import com.common.pay.NetResultBean;

import java.util.List;

/**
 * v3 订阅状态查询的结果：每条订阅是否有效
 */
public class QuerySubsResponseV3 extends NetResultBean {

    private List<SubStatus> data;

    public static class SubStatus {
        private String prodId;
        private boolean active;
    }
}
