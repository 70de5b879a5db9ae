package com.common.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.onlineconfig.OnlineConfig;
import telmelia.TelmeLia;

/**
 * 框架的 Application：注册运行环境并启动框架
 */
public class UserApp extends Application {

    private static UserApp curApp;

    public static UserApp curApp() {
        return curApp;
    }

    public static String getAppType() {
        return AppConfig.appType.name;
    }

    public static void startActivityNoAnima(Activity from, Class<?> to, boolean finish, Bundle extras) {
        Intent intent = new Intent(from, to);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivity(intent);
        from.overridePendingTransition(0, 0);
        if (finish) {
            from.finish();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        TelmeLia.getInstance().hookProviders();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        curApp = this;
        UserAppEnv.setAppMain(this);
        com.common.apm.ApmManager.init(this);
        UserAppHelper.getInstance().attachContext(this);
        UserAppHelper.getInstance().initSdk();
        OnlineConfig.getInstance().startSync();
    }

    public boolean isRestored() {
        return UserAppHelper.getInstance().isInfoRestored();
    }
}
