/*
 * Registers Fyber under its platform id list and forwards SDK init and privacy updates to the
 * FyberInitManager singleton. Privacy updates are skipped until that manager reports it is
 * initialized.
 */
package com.jh.adapters;

import android.app.Application;

public class FyberSdkAdapter extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[]{678};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appKey) {
        FyberInitManager.getInstance().initSDK(application, appKey, null);
    }

    @Override
    public void updatePrivacyStates() {
        if (FyberInitManager.getInstance().isInit()) {
            FyberInitManager.getInstance().updatePrivacyStates();
        }
    }
}
