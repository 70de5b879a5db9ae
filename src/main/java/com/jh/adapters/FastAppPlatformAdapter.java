/*
 * Registers platform ids 401 and 402 as fast-app platforms and passes SDK setup to the shared
 * AdsSdkManager with the given app id and no callback.
 */
package com.jh.adapters;

import android.app.Application;

public class FastAppPlatformAdapter extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = {
            401,
            402,
    };

    @Override
    public void initAdsSdk(Application application, String appid) {
        AdsSdkManager.getInstance().initSDK(application, appid, null);
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public boolean isFastApp() {
        return true;
    }
}
