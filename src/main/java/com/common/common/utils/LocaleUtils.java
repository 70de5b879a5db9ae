package com.common.common.utils;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

/**
 * 语言与按语言区分的整数配置（应用资源 integer/&lt;key&gt;，没有时为 0）
 */
public class LocaleUtils {

    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    public String getLanguage(Context context) {
        Locale locale = context != null ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
        return locale.getLanguage();
    }

    public int getConfigValue(Application application, String key) {
        int id = application.getResources().getIdentifier(key, "integer", application.getPackageName());
        return id == 0 ? 0 : application.getResources().getInteger(id);
    }
}
