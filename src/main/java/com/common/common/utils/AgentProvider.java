package com.common.common.utils;

import android.content.Context;

/**
 * 应用版本名（如 "4.021"）
 */
public class AgentProvider {

    private static final AgentProvider instance = new AgentProvider();

    public static AgentProvider getInstance() {
        return instance;
    }

    public String getUserAgent(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
