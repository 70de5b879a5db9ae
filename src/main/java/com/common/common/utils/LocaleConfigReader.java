package com.common.common.utils;

import com.common.common.UserAppHelper;

public class LocaleConfigReader {
    @Deprecated
    public static int getLocaleConfigValue(String keyName) {
        return LocaleUtils.getInstance().getConfigValue(UserAppHelper.getApplication(), keyName);
    }
}
