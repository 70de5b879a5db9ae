package com.common.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.common.common.UserAppHelper;

import java.util.Locale;

/**
 * 设备信息：型号、系统、设备 ID（ANDROID_ID）、语言地区
 */
public class DevicesUtils {

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    /** 本框架支持 Android 5.0 (API 21) 及以上 */
    public static boolean isDeviceCompatible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** 设备 ID（请求头 x-deviceId）：ANDROID_ID；obtainDataFromCarrier 不改变结果 */
    public static String getNetworkInfo(boolean obtainDataFromCarrier) {
        Context context = UserAppHelper.getApplication();
        return context == null ? "" : getDeviceId(context);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** IMEI 需要系统权限，拿不到时为 "" */
    public static String getDeviceImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceSerial() {
        try {
            return Build.getSerial();
        } catch (Exception e) {
            return Build.UNKNOWN;
        }
    }

    /** 设备令牌：包名与设备 ID 组成，同一设备同一应用不变 */
    public static String getDeviceToken(Context context) {
        return context.getPackageName() + ":" + getDeviceId(context);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static Locale locale(Context context) {
        return context != null ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
    }

    /** 如 "en_US" */
    public static String getLocaleString(Context context) {
        return locale(context).toString();
    }

    /** 地区（国家）码，如 "US" */
    public static String getPlace(Context context) {
        return locale(context).getCountry();
    }

    public static String getRegionCode(Context context) {
        return getPlace(context);
    }
}
