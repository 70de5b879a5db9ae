/*
 * Maps six platform ids to the InMobi SDK. initAdsSdk starts the SDK with the app id unless a
 * delayed start applies, and privacy updates are forwarded only after the SDK reports that it is
 * initialized.
 */
package com.jh.adapters;

import android.app.Application;

public class InMobiAdsSdkAdapter extends AdsSdkAdapterBase {

    private final static String INMOBI_DELAY_INIT_KEY = "inmobi_initsdk_delay";
    public static String AD_NAME = "inmobi";
    public static final int[] PLAT_IDS = new int[]{106, 850, 107, 867, 331, 332};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String appId) {
        // When specialDelayInit returns true for this key, init is skipped here.
        if (specialDelayInit(INMOBI_DELAY_INIT_KEY)) return;
        InmobiSdkManager.getInstance().initSDK(application, appId,null);
    }

    @Override
    public void updatePrivacyStates() {
        if (InmobiSdkManager.getInstance().isInit()) {
            InmobiSdkManager.getInstance().updatePrivacyStates();
        }
    }
}
