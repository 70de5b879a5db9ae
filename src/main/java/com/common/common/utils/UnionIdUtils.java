package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

import decoder.ByteStringDecoder;

public class UnionIdUtils {

    private static UnionIdUtils instance;
    private static final String unionIdKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String secondaryIdKey = ByteStringDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String firstUnusedString = ByteStringDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String secondUnusedString = ByteStringDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String thirdUnusedString = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String fourthUnusedString = ByteStringDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String fifthUnusedString = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    private static String umengAppKeyCache = "";
    private static String companyIdCache = "";
    private static String appsFlyerIdCache = "";

    private UnionIdUtils() {
    }

    public static String getAppsFlyerId(Context context) {
        if (TextUtils.isEmpty(appsFlyerIdCache)) {
            appsFlyerIdCache = SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
        }
        return appsFlyerIdCache;
    }

    public static void saveSecondaryId(Context context, String secondaryId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, secondaryIdKey, secondaryId);
        } catch (Exception e) {
            LogUtil.logWithTag("COM-UnionIdUtils", e.getMessage());
        }
    }

    public static String loadSecondaryId(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, secondaryIdKey, "");
        } catch (Exception e) {
            LogUtil.logWithTag("COM-UnionIdUtils", e.getMessage());
            return "";
        }
    }

    public static void saveUnionId(Context context, String unionId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdKey, unionId);
        } catch (Exception e) {
            LogUtil.logWithTag("COM-UnionIdUtils", e.getMessage());
        }
    }

    public static String getUnionId(Context context) {
        String string = "";
        try {
            string = SharedPreferencesUtil.getInstance().getString(context, unionIdKey, string);
            return string;
        } catch (Exception e) {
            LogUtil.logWithTag("COM-UnionIdUtils", e.getMessage());
            return string;
        }
    }

    public String loadUmengAppKey() {
        if (TextUtils.isEmpty(umengAppKeyCache)) {
            umengAppKeyCache = com.common.common.ConstantReader.getStringConstant("UMENG_APPKEY", "");
        }
        return umengAppKeyCache;
    }

    public static String getUmengAppKey(Context context) {
        return getInstance().loadUmengAppKey();
    }

    public static String getCompanyId() {
        if (TextUtils.isEmpty(companyIdCache)) {
            String companyName = com.common.common.ConstantReader.getStringConstant("COMPANY_NAME", "");
            companyIdCache = CryptoUtils.decrypt(ByteStringDecoder.decode(new byte[]{},
                    new byte[]{}), companyName);
        }
        return companyIdCache;
    }

    public static UnionIdUtils getInstance() {
        if (instance == null) {
            instance = new UnionIdUtils();
        }
        return instance;
    }
}
