/*
 * Initializes the Five ad SDK once for the app. A lazily built FiveAdConfig is shared through a
 * singleton. Age-based child-directed treatment and GDPR consent checks are resolved before
 * FiveAd.initialize is called. Success is then reported to the base init manager.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.NeedChildDirectedTreatment;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomUtil;
import com.jh.utils.UserAgeUtil;

public class FiveAdAdapter extends BaseInitManager {
   static FiveAdAdapter instance;
   /**
    * Built once by getAndNoCreateFiveAdConfig and shared by every later caller; volatile so other
    * threads see the finished reference.
    */
   private volatile FiveAdConfig fiveAdConfig;
   private int[] PROHIBITED_ADZ_PLAT_ID = new int[]{522};


   private FiveAdAdapter(){
       TAG = "LineInitManager ";
   }

   public static FiveAdAdapter getInstance(){
       if (instance == null){
           synchronized (FiveAdAdapter.class){
               if (instance == null){
                   instance = new FiveAdAdapter();
               }
           }
       }
       return instance;
   }

   /**
    * Only the first call's arguments take effect. For example, a first call with
    * isTestAdEnable=true leaves isTest true even if a later call passes false.
    */
   public synchronized FiveAdConfig getAndNoCreateFiveAdConfig(String appId, boolean isTestAdEnable, boolean isZzbAudioSilentPlay, NeedChildDirectedTreatment need){
       // A null or empty appId falls back to FIRSTID from the base manager.
       if (TextUtils.isEmpty(appId)){
           appId = FIRSTID;
       }
       if (fiveAdConfig == null){
           fiveAdConfig = new FiveAdConfig(appId);
           fiveAdConfig.isTest = isTestAdEnable;
           // The flag is inverted: isZzbAudioSilentPlay=false enables sound by default.
           fiveAdConfig.enableSoundByDefault(!isZzbAudioSilentPlay);
           // A null value leaves the SDK's default child-directed setting untouched.
           if (need != null)
           fiveAdConfig.needChildDirectedTreatment = need;
       }
       return fiveAdConfig;
   }


    /**
     * Returns three states: null when no age is known, TRUE for an age-restricted user, FALSE
     * otherwise.
     */
    public NeedChildDirectedTreatment getPrivacyStates() {
        NeedChildDirectedTreatment child_directed = null;
        if (UserAgeUtil.canReturnAge()) {
            boolean isAgeRestrictedUser = UserAgeUtil.isAgeRestrictedUser();
            if (isAgeRestrictedUser) {
                child_directed = NeedChildDirectedTreatment.TRUE;
            } else {
                child_directed = NeedChildDirectedTreatment.FALSE;
            }
        }
        return child_directed;
    }


    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(Context context) {
        boolean isEea = true;
        // Consent lookups run only when the base manager allows it; otherwise isEea stays true and
        // is only logged.
        if (isExecuteStableGDPR(context)) {
            isEea = ConsentUtil.getInstance().isLocationEea(context);
            ConsentUtil.getInstance().isAllowPersonalAds(context);
        }
        log(" UmpDialogUtil setHasUserConsent " + isEea + " getGDPRCustom " + GdprCustomUtil.getInstance().getGDPRCustom() + " isLocationEea " + ConsentUtil.getInstance().isLocationEea(context));
        // The empty appId resolves to FIRSTID, test mode is off, and sound is on by default.
        FiveAd.initialize(context,getAndNoCreateFiveAdConfig("",false
                ,false,getPrivacyStates()));
        // Success is reported right after the initialize call, without waiting for any SDK
        // callback.
        OnInitSuccess("");
    }
}
