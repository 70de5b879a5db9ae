package com.common.common;

import android.app.Application;

/**
 * 应用运行环境：保存主 Application
 */
public class UserAppEnv {

    private static Application appMain;
    private static final UserAppEnv appEnv = new UserAppEnv();

    public static void setAppMain(Application app) {
        appMain = app;
    }

    public static Application getAppMain() {
        return appMain;
    }

    public static UserAppEnv getAppEnv() {
        return appEnv;
    }

    /**
     * 调用本地库的编解码：op "3"/"5" 等为操作号，data 为数据
     */
    public String jniCall(String op, String data) {
        return UserAppNative.call(op, data);
    }
}
