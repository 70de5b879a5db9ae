package com.jh.adapters;

import android.app.Application;

/**
 * Initializes the Moloco SDK through MolocoInitManager for every platform id in PLAT_IDS, without
 * passing an init callback.
 */
public class SdkInitPlatformAdapter extends AdsSdkAdapterBase {

    /**
     * PLAT_IDS
     */
    public final static int[] PLAT_IDS = {
            283,
            415,
            416
    };


    /**
     *
     * @return plat ids
     */
    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    /**
     * init sdk
     * @param application Application Context
     * @param adPlatConfig  adPlatConfig
     */
    @Override
    public void initAdsSdk(Application application, String adPlatConfig) {
        MolocoInitManager.getInstance().initSDK(application, adPlatConfig, null);
    }
}
