package com.common.common;

import android.content.Context;

import com.common.common.utils.DbtIdUtils;

/**
 * 应用信息的静态入口（委托 UserAppHelper）
 */
public class AppInfoHelper {

    public static AppType getAppType() {
        return UserAppHelper.getAppTypeName();
    }

    public static Context getContext() {
        return UserAppHelper.getApplication();
    }

    public static String getDbtId() {
        return DbtIdUtils.getSdkDbtId(getContext());
    }

    public static String getVersionName(Context context) {
        return UserAppHelper.getUserAgent(context);
    }

    public static String getChannel() {
        return UserAppHelper.getChannelName();
    }

    public static String getModel() {
        return UserAppHelper.getPhoneModel();
    }

    public static String getDeviceId(boolean obtainDataFromCarrier) {
        return UserAppHelper.getNetworkInfo(obtainDataFromCarrier);
    }
}
