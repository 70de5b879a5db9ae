package com.common.common.utils;

import android.text.TextUtils;

import com.common.common.UserAppHelper;

public class MarketPackageUtil {

    public static String oppoMarketPackage = "com.oppo.market";
    public static String heytapMarketPackage = "com.heytap.market";

    public static String resolveMarketPackage(String packageName) {
        if (TextUtils.isEmpty(packageName) || !AppInstallInfo.getInstance().isPackageInstalled(UserAppHelper.getApplication(), packageName)) {
            return AppInstallInfo.getInstance().isPackageInstalled(UserAppHelper.getApplication(), heytapMarketPackage) ? heytapMarketPackage : packageName;
        }
        return packageName;
    }

    public static boolean isOppoMarket(String packageName) {
        return TextUtils.equals(oppoMarketPackage, packageName);
    }
}
