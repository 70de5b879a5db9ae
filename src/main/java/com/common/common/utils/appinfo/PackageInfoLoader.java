/*
 * Looks up this app's own ApplicationInfo with GET_META_DATA so manifest meta-data is filled in;
 * an unknown package reaches the caller as NameNotFoundException.
 */
package com.common.common.utils.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取本应用的 ApplicationInfo（带 manifest 的 meta-data）
 */
public class PackageInfoLoader {

    public static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }
}
