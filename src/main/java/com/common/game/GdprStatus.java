package com.common.game;

import android.util.Log;

/**
 * 框架内的 GDPR 状态：用户是否位于 EEA（由授权流程写入）
 */
public class GdprStatus {

    protected static final String TAG = "COM-GdprStatus";

    private static volatile boolean locationInEea;

    public static void setLocationInEea(boolean inEea) {
        locationInEea = inEea;
        Log.d(TAG, "locationInEea: " + inEea);
    }
}
