/*
 * Takes whether the user is in the EEA and only writes it to the debug log.
 */
package com.common.game;

import android.util.Log;

/**
 * 框架内的 GDPR 状态：授权流程报告用户是否位于 EEA（记日志）
 */
public class GdprStatus {

    protected static final String TAG = "COM-GdprStatus";

    public static void setLocationInEea(boolean inEea) {
        Log.d(TAG, "locationInEea: " + inEea);
    }
}
