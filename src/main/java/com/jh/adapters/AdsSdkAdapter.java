/*
 * Supplies the fixed set of platform ids this adapter package serves, and hands SDK setup and
 * privacy-state updates to MintegralSdkManager2. Privacy states are pushed only once that manager
 * reports it is initialized.
 */
package com.jh.adapters;

import android.app.Application;

/**
 * 广告SDK静态初始化类
 */
public class AdsSdkAdapter extends AdsSdkAdapterBase {

    public final static int[] PLAT_IDS = new int[]{
                                                     744, 885, 284, 891
                                                  };

     @Override
     public int[] getPLAT_IDS() {
        return PLAT_IDS;
     }

    @Override
    public void initAdsSdk(Application application,  String appInfo) {
        MintegralSdkManager2.getInstance().initSDK(application,appInfo,null);
    }

    @Override
    public void updatePrivacyStates() {
        if (MintegralSdkManager2.getInstance().isInit()) {
            MintegralSdkManager2.getInstance().updatePrivacyStates();
        }
    }


}
