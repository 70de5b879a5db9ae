/*
 * Lazily created, synchronized singleton that gives the pay module its channel. It returns the
 * app's first channel, or the caller's default when that channel is null or empty.
 */
package com.common.pay;

import android.text.TextUtils;

import com.common.common.utils.ChannelUtil;

/**
 * 支付模块公共信息：支付渠道
 */
public class PayManagerCom {

    private static PayManagerCom instance;

    public static synchronized PayManagerCom getInstance() {
        if (instance == null) {
            instance = new PayManagerCom();
        }
        return instance;
    }

    /**
     * 支付渠道：应用的首个渠道，取不到时返回 defValue
     */
    public String getPayChannel(String defValue) {
        String channel = ChannelUtil.getInstance().getFirstChannel();
        return TextUtils.isEmpty(channel) ? defValue : channel;
    }
}
