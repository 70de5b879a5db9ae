package com.common.common.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 应用版本号与文件 Uri
 */
public class FileUriHelper {

    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        } catch (Exception e) {
            return "";
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
