/*
 * Mutable holder for a legacy subscription status query, filled through setters. It carries the
 * app package, a list of QueryItem pairs of purchase token and subscription id, and app, channel
 * and device descriptors. Each QueryItem is immutable once built.
 */
package com.common.ad.googlepay;

import java.util.List;

/**
 * 旧版订阅状态查询的请求参数
 */
public class QuerySubsRequest {

    private String pkg;
    /**
     * Holds the caller's list object itself, so later changes to that list show up here.
     */
    private List<QueryItem> spList;
    private String dbtId;
    private String gameId;
    private String appVer;
    private String chnl;
    private String model;
    private String osVer;
    private String deviceId;
    private String instVer;

    /**
     * 一条待查询的订阅：购买凭证与订阅商品 id
     */
    public static class QueryItem {
        /**
         * Final fields, so an item cannot change after construction.
         */
        private final String purchaseToken;
        private final String subscriptionId;

        public QueryItem(String purchaseToken, String subscriptionId) {
            this.purchaseToken = purchaseToken;
            this.subscriptionId = subscriptionId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * Keeps the reference it is given; the list is not copied.
     */
    public void setSpList(List<QueryItem> spList) {
        this.spList = spList;
    }

    public void setDbtId(String dbtId) {
        this.dbtId = dbtId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setInstVer(String instVer) {
        this.instVer = instVer;
    }
}
