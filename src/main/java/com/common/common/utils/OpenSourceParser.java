package com.common.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class OpenSourceParser {

    public static boolean onesignalPushPending = false;
    private static String openUserInfo = "";

    public static Map<String, String> parseOpenSource(Intent intent) {
        Map<String, String> properties = new HashMap<>();
        if (intent != null) {
            if (isFirebasePush(intent.getExtras())) {
                properties.put("open_source", "push");
                properties.put("open_uri", "firebase_push");
                return properties;
            }
            if (onesignalPushPending) {
                properties.put("open_source", "push");
                properties.put("open_uri", "onesignal_push");
                onesignalPushPending = false;
                return properties;
            }
            if (isUmengPush(intent.getExtras())) {
                properties.put("open_source", "push");
                properties.put("open_uri", "umeng_push");
                return properties;
            }
            if (isLocalPush(intent.getExtras())) {
                properties.put("open_source", "push");
                properties.put("open_uri", "local_push");
                return properties;
            }
            if (isWidgetOpen(intent)) {
                properties.put("open_source", "widget_open");
                Uri data = intent.getData();
                if (data != null) {
                    properties.put("open_uri", data.toString());
                }
                return properties;
            }
            if (isHttpsScheme(intent)) {
                properties.put("open_source", "deep_link");
                Uri data = intent.getData();
                if (data != null) {
                    properties.put("open_uri", data.toString());
                }
                return properties;
            }
            if (hasScheme(intent)) {
                properties.put("open_source", "other_protocal");
                Uri data = intent.getData();
                if (data != null) {
                    properties.put("open_uri", data.toString());
                }
                return properties;
            }
        }
        return null;
    }

    private static boolean isWidgetOpen(Intent intent) {
        if (intent == null) {
            return false;
        }
        return "widget_open".equals(intent.getScheme());
    }

    private static boolean isHttpsScheme(Intent intent) {
        if (intent == null) {
            return false;
        }
        return "https".equals(intent.getScheme());
    }

    private static boolean isFirebasePush(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        return bundle.keySet().contains("google.message_id");
    }

    private static boolean isUmengPush(Bundle bundle) {
        String cmType = "";
        if (bundle == null) {
            return false;
        }
        if (bundle.keySet().contains("CM_TYPE")) {
            cmType = bundle.getString("CM_TYPE", "");
        }
        return cmType.equals("UM_PUSH_REMOTE");
    }

    public static void clearOpenUserInfo() {
        openUserInfo = "";
    }

    private static boolean hasScheme(Intent intent) {
        if (intent == null) {
            return false;
        }
        return !TextUtils.isEmpty(intent.getScheme());
    }

    public static String getOpenUserInfo() {
        return openUserInfo;
    }

    private static boolean isLocalPush(Bundle bundle) {
        String cmType = "";
        if (bundle == null) {
            return false;
        }
        if (bundle.keySet().contains("CM_TYPE")) {
            cmType = bundle.getString("CM_TYPE", "");
        }
        return cmType.equals("LOCAL_PUSH");
    }

    public static void parseIntentData(Intent intent) {
        try {
            if (intent == null) {
                LogUtil.log("parseIntentData: Intent is null");
                return;
            }
            Uri data = intent.getData();
            String action = intent.getAction();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("parseIntentData: Data exists, action: ");
            stringBuilder.append(action == null ? "null" : action);
            LogUtil.log(stringBuilder.toString());
            if (data == null || TextUtils.isEmpty(data.getPath())) {
                LogUtil.log("parseIntentData: Path is empty or null");
                return;
            }
            String[] segments = data.getPath().split("/");
            if (segments.length > 0) {
                openUserInfo = segments[segments.length - 1];
                LogUtil.log("parseIntentData: openAppUserInfo=" + openUserInfo);
            } else {
                LogUtil.log("parseIntentData: Path does not contain any segments");
            }
        } catch (Exception e) {
            LogUtil.logWithDetail("parseIntentData: Exception occurred", e.getMessage());
        }
    }
}
