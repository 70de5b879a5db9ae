/*
 * Marks this platform as a fast app, reports PLAT_IDS as its platform list, and hands SDK start-up
 * to the shared FiveAdAdapter instance.
 */
package com.jh.adapters;

import android.app.Application;

public class FastAppSdkAdapter extends AdsSdkAdapterBase {

    public static final int [] PLAT_IDS = {141};

    @Override
    public boolean isFastApp() {
        return true;
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String adIdVals) {
        FiveAdAdapter.getInstance().initSDK(application,adIdVals,null);
    }
}
