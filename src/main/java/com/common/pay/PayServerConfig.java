package com.common.pay;

import com.common.common.UserAppHelper;

/**
 * 支付服务端地址与游戏 id
 */
public class PayServerConfig {

    /** 支付服务端地址，末尾不带 "/"；请求按 HostConstants.PAY 的设置改发 */
    private static final String SERVER_HOST = "https://pay.service.example";

    public static String getServerHost() {
        return SERVER_HOST;
    }

    /** 游戏 id：应用的 app key */
    public static String getGameId() {
        return UserAppHelper.getBuildInfo();
    }
}
