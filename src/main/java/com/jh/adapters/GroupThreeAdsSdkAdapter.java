/*
 * Maps four platform ids to the Vungle SDK. initAdsSdk starts that SDK with the app id and no
 * callback, and privacy states are pushed only once the SDK reports that it is initialized.
 */
package com.jh.adapters;

import android.app.Application;

public class GroupThreeAdsSdkAdapter extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[]{111, 790, 195, 196};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appId) {
        VungleSdkManager.getInstance().initSDK(application, appId, null);
    }

    @Override
    public void updatePrivacyStates() {
        if (VungleSdkManager.getInstance().isInit()) {
            VungleSdkManager.getInstance().updatePrivacyStates();
        }
    }
}
