/*
 * Result of a legacy subscription query: the NetResultBean base plus a list of subscription ids,
 * each with an active flag.
 */
package com.common.ad.googlepay;

import com.common.pay.NetResultBean;

import java.util.List;

/**
 * 旧版订阅状态查询的结果：每条订阅是否有效
 */
public class QuerySubsResponse extends NetResultBean {

    private List<SubStatus> data;

    public static class SubStatus {
        private String subscriptionId;
        private boolean active;
    }
}
