/*
 * Builds the parameter map for an order check and sends it through PayNetClient to the pay
 * server's verify path. The reply is parsed as PayVerifyOrderNoResponse and handed to the
 * callback.
 */
package com.common.pay;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 向支付服务端核实订单
 */
public class OrderVerifyApi {

    static final String VERIFY_ORDER_PATH = "/PayServer/api/v3/order/verifyOrder";

    public static void verifyOrder(String payChannel, String orderNo, String thirdOrderNo, String trueChCode, int orderType, String token, int verifyPayWay, String orderSign, String extraData, ResultCallback<PayVerifyOrderNoResponse> callback) {
        // The map keys differ from some parameter names: payChannel is sent as payChnl and
        // trueChCode as chCode.
        Map<String, Object> params = new HashMap<>();
        params.put("payChnl", payChannel);
        params.put("orderNo", orderNo);
        params.put("thirdOrderNo", thirdOrderNo);
        params.put("chCode", trueChCode);
        params.put("orderType", orderType);
        params.put("token", token);
        params.put("verifyPayWay", verifyPayWay);
        params.put("orderSign", orderSign);
        params.put("extraData", extraData);
        // The anonymous TypeToken subclass keeps the generic response type available at runtime
        // for parsing.
        PayNetClient.enqueueEncryptedRequest(params, PayServerConfig.getServerHost(), VERIFY_ORDER_PATH, new TypeToken<PayVerifyOrderNoResponse>() {
        }.getType(), callback);
    }
}
