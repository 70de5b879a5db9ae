package com.common.common.utils;

import android.text.TextUtils;

import com.common.common.UserAppHelper;

public class MarketPackageUtil {

    public static String oppoMarketPackage = "com.oppo.market";
    public static String heytapMarketPackage = "com.heytap.market";

    public static String resolveMarketPackage(String str) {
        if (TextUtils.isEmpty(str) || !AppInstallInfo.getInstance().isPackageInstalled(UserAppHelper.getApplication(), str)) {
            return AppInstallInfo.getInstance().isPackageInstalled(UserAppHelper.getApplication(), heytapMarketPackage) ? heytapMarketPackage : str;
        }
        return str;
    }

    public static boolean isOppoMarket(String str) {
        return TextUtils.equals(oppoMarketPackage, str);
    }
}
