package com.common.common.net;

import com.common.common.utils.ChannelUtil;

/**
 * 网络请求的公共配置
 */
public class NetConfig {

    private static final NetConfig instance = new NetConfig();

    public static NetConfig getInstance() {
        return instance;
    }

    /** 用户所在的渠道组 */
    public String getGroup() {
        return ChannelUtil.getInstance().getChannelGroup();
    }
}
