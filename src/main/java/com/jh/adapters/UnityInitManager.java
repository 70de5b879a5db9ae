/*
 * Sets up the Unity Ads SDK as a lazily created singleton. It writes GDPR consent metadata,
 * initialises the SDK with FIRSTID, and on failure records the error type and message for getError
 * and getMessage. updatePrivacyStates writes the child-directed flag as metadata, using the
 * application context.
 */
package com.jh.adapters;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.jh.utils.ConsentUtil;
import com.jh.utils.GdprCustomUtil;
import com.jh.utils.PrivacyUtil;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityInitManager extends BaseInitManager {
    /**
     * Lazily created in getInstance; the second null check inside the lock stops two threads from
     * each creating an instance.
     */
    static UnityInitManager instance;

    /**
     * Set only by a failed initialisation, and null until then.
     */
    private UnityAds.UnityAdsInitializationError mError = null;
    private String mMessage;

    private  int[] PROHIBITED_ADZ_PLAT_ID = {6};

    private static final String CHILD_DIRECTED_DATA_KEY = "user.nonbehavioral";

    public static UnityInitManager getInstance()
    {
        if(instance == null){
            synchronized (UnityInitManager.class){
                if(instance==null){
                    instance = new UnityInitManager();
                }
            }
        }
        return instance;
    }

    private UnityInitManager(){
        TAG = "UnityInitManager ";
    }

    public UnityAds.UnityAdsInitializationError getError(){
        return mError;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(Context context) {

        // When the stable GDPR rule applies, metadata is written only for EEA users, with consent
        // true only if personalised ads are allowed. A non-EEA user gets no metadata, and
        // hasUserConsent stays false there. When the rule does not apply, consent true is written.
        boolean hasUserConsent = false;
        if (isExecuteStableGDPR(context)){
            boolean isLocationEea = ConsentUtil.getInstance().isLocationEea(context);//欧洲用户
            boolean allowPersonaAds = ConsentUtil.getInstance().isAllowPersonalAds(context);//允许个性化广告
            if (isLocationEea){
                MetaData gdprConsentMetaData = new MetaData(context);
                if (allowPersonaAds){
                    hasUserConsent = true;
                    gdprConsentMetaData.set("gdpr.consent", true);
                }else {
                    gdprConsentMetaData.set("gdpr.consent", false);
                }
                // The metadata is committed before initialize, so the SDK starts with the consent
                // already set.
                gdprConsentMetaData.commit();
            }
        }else {
            hasUserConsent = true;
            MetaData gdprConsentMetaData = new MetaData(context);
            gdprConsentMetaData.set("gdpr.consent", true);
            gdprConsentMetaData.commit();
        }
        log(" UmpDialogUtil setHasUserConsent " + hasUserConsent +" getGDPRCustom " + GdprCustomUtil.getInstance().getGDPRCustom() + " isLocationEea " + ConsentUtil.getInstance().isLocationEea(context));


        UnityAds.initialize(context, FIRSTID, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                UnityInitManager.this.OnInitSuccess("");
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                // The failure message is stored both in the base field initErrorMsg and in
                // mMessage, and the error type in mError.
                UnityInitManager.this.initErrorMsg = s;
                UnityInitManager.this.mError = unityAdsInitializationError;
                UnityInitManager.this.mMessage = s;
                UnityInitManager.this.OnInitFaile(s);
            }
        });
    }

    /**
     * Writes user.nonbehavioral; a null context writes nothing.
     */
    public void setChildDirected(boolean isChild ,Context context)
    {
        if(context!=null)
        {
            MetaData privacyMetaData = new MetaData(context);
            privacyMetaData.set(CHILD_DIRECTED_DATA_KEY, isChild);
            privacyMetaData.commit();
        }
    }

    @Override
    public void updatePrivacyStates() {
        // Uses the age-restricted flag from PrivacyUtil and the application-wide context.
        setChildDirected(PrivacyUtil.isAgeRestrictedUser(), UserAppHelper.getApplication());
    }
}
