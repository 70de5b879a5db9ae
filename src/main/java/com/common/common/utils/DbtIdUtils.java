package com.common.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 用户 ID：已保存的 unionId，没有时用设备 ID
 */
public class DbtIdUtils {

    public static String getSdkDbtId(Context context) {
        String unionId = UnionIdUtils.getUnionId(context);
        return TextUtils.isEmpty(unionId) ? DevicesUtils.getDeviceId(context) : unionId;
    }
}
