/*
 * Initializes the Fyber marketplace SDK through a lazily created singleton and passes privacy
 * flags to it. initPlatforSDK hands the context and FIRSTID to InneractiveAdManager.initialize.
 * When the SDK calls back, the listener first sets GDPR consent from ConsentUtil and then reports
 * the status through OnInitSuccess. Later, updatePrivacyStates reads the age-restricted flag and,
 * only when it is true, marks the audience as COPPA-applicable.
 */
package com.jh.adapters;

import android.content.Context;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.jh.utils.AgeRestrictedUserUtil;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomUtil;

public class FyberInitManager extends BaseInitManager {

    static FyberInitManager instance;

    private FyberInitManager() {
        TAG = "FyberInitManager ";
    }

    /**
     * Double-checked locking: the second null check inside the class lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static FyberInitManager getInstance() {
        if (instance == null) {
            synchronized (FyberInitManager.class) {
                if (instance == null) {
                    instance = new FyberInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * The same array is returned on every call to getProhibitedAdzPlatId.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = {19};

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(Context context) {
        InneractiveAdManager.initialize(context, FIRSTID, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(final FyberInitStatus status) {
                // There are four outcomes. If the stable GDPR check is off, consent is true. If it
                // is on, the user is in the EEA and personal ads are allowed, consent is true. If
                // it is on, in the EEA and personal ads are not allowed, consent is false. If it
                // is on and the user is outside the EEA, setGdprConsent is not called and the
                // logged flag stays false.
                boolean isConsent = false;
                if(isExecuteStableGDPR(context)){
                    boolean isLocationEea = ConsentUtil.getInstance().isLocationEea(context);
                    boolean isPersonalAds = ConsentUtil.getInstance().isAllowPersonalAds(context);
                    if(isLocationEea && isPersonalAds){
                        isConsent = true;
                        InneractiveAdManager.setGdprConsent(true);
                    }else if(isLocationEea){
                        isConsent = false;
                        InneractiveAdManager.setGdprConsent(false);
                    }
                }else{
                    isConsent = true;
                    InneractiveAdManager.setGdprConsent(true);
                }
                log(" UmpDialogUtil setHasUserConsent " + isConsent + " getGDPRCustom "
                        + GdprCustomUtil.getInstance().getGDPRCustom() +
                        " isLocationEea " + ConsentUtil.getInstance().isLocationEea(context));
                // Reported only after the consent call, so the SDK already holds its GDPR flag
                // when the base class learns that init finished.
                OnInitSuccess(status);
            }
        });
    }

    @Override
    public void updatePrivacyStates(){
        boolean ageRestrictedUser = AgeRestrictedUserUtil.isAgeRestrictedUser();
        setChildDirected(ageRestrictedUser);
    }

    /**
     * Only a true flag has an effect; there is no call for false, so passing false leaves any
     * earlier COPPA marking in place.
     */
    public void setChildDirected(boolean ageRestrictedUser) {
        if(ageRestrictedUser){
            InneractiveAdManager.currentAudienceAppliesToCoppa();
        }
    }
}
