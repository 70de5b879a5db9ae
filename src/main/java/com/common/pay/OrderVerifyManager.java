/*
 * Verifies a finished payment order through OrderVerifyApi and turns the API's ResultCallback into
 * OrderCallback calls. Callers take the shared instance from getInstance and call verifyOrder with
 * the channel, order numbers and signing data. On success the manager labels the check as local or
 * server, and it fills in a third-party order number when the caller had none, before calling
 * onOrderSucceed. A failure goes to onOrderFailed.
 */
package com.common.pay;

import android.text.TextUtils;

public class OrderVerifyManager {

    public interface VerifySucceedCallback {

        /**
         * 已确认订单状态为成功，验证成功
         */
        void onVerifySucceed();
    }

    /**
     * verifyOrder passes its own orderNo back as orderId, and the third argument of onOrderSucceed
     * is "local" or "server".
     */
    public interface OrderCallback {
        void onOrderFailed(String orderId, String errorCode, String errorMsg);

        void onOrderVerifying(String orderId, String msg);

        /**
         * @param orderId    本地订单号
         * @param thirdOrderNo 第三方订单号
         * @param onVerify       本地校验还是后台校验
         */
        void onOrderSucceed(String orderId, String thirdOrderNo, String onVerify);
    }


    private static OrderVerifyManager instance;

    private OrderVerifyManager() {

    }

    private void logMessage(String msg){
        PayLogger.logWithTag("PayModule-PayManagerCom",msg);
    }

    /**
     * Creates the instance lazily with a double null check and takes the class lock only while it
     * is still unset.
     */
    public static OrderVerifyManager getInstance() {
        if (instance == null) {
            synchronized (OrderVerifyManager.class) {
                if (instance == null) {
                    instance = new OrderVerifyManager();
                }
            }
        }

        return instance;
    }

    /**
     * 核实订单
     * @param payChannel 支付渠道
     * @param orderNo 本地订单号
     * @param thirdOrderNo 第三方订单号
     * @param callback 核实结果回调
     */
    public void verifyOrder(String payChannel, String orderNo, String thirdOrderNo, String trueChCode, int orderType, String token, int verifyPayWay, String orderSign, String extraData, final OrderCallback callback) {
        logMessage("verifyOrder---channel:" + payChannel + ",orderID:" + orderNo + "" + trueChCode + ",orderType:" + orderType + ",token:" + token);

        OrderVerifyApi.verifyOrder(payChannel, orderNo, thirdOrderNo, trueChCode, orderType, token, verifyPayWay, orderSign, extraData, new ResultCallback<PayVerifyOrderNoResponse>() {

            @Override
            public void onSuccess(PayVerifyOrderNoResponse response) {
                // A null success response means no server data came back and is labelled "local";
                // any non-null response is labelled "server".
                String verifyType = "";
                if (null == response) {
                    verifyType = "local";
                } else {
                    verifyType = "server";
                }
                logMessage("verifyOrder---onOrderSuccess---verify:" + verifyType);


                // The caller's third-party number is kept unless it is empty. It is replaced only
                // by a non-empty newest number from the response data. Example: "" with newest
                // "T1" gives "T1", and "A9" stays "A9".
                String  resultThirdOrderNo = thirdOrderNo;
                if ( TextUtils.isEmpty(resultThirdOrderNo)
                        && null != response
                        && null != response.getData()
                        && !TextUtils.isEmpty(response.getData().getNewestThirdOrderNo()) ){
                               resultThirdOrderNo = response.getData().getNewestThirdOrderNo();
                }

                callback.onOrderSucceed(orderNo ,resultThirdOrderNo , verifyType);
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {

                logMessage("verifyOrder---onOrderFailed---code:" + errorCode + ",errorMsg:" + errorMsg);
                // The API's code and message are passed on unchanged, keyed by the local order
                // number.
                callback.onOrderFailed(orderNo, errorCode, errorMsg);
            }
        });
    }

}
