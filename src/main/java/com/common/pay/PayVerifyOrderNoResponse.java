/*
 * Verify reply that adds to code and msg a data object carrying the newest third-party order
 * number.
 */
package com.common.pay;

/**
 * 订单核实结果
 */
public class PayVerifyOrderNoResponse extends NetResultBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String newestThirdOrderNo;

        public String getNewestThirdOrderNo() {
            return newestThirdOrderNo;
        }
    }
}
