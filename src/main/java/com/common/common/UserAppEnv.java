package com.common.common;

import android.app.Application;

/**
 * 应用运行环境：保存主 Application
 */
public class UserAppEnv {

    private static Application appMain;

    public static void setAppMain(Application app) {
        appMain = app;
    }

    public static Application getAppMain() {
        return appMain;
    }
}
