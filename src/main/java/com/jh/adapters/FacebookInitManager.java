/*
 * Configures and starts the Facebook Audience Network SDK for the mediation layer as a lazily
 * created singleton, then fetches a bidder token once startup succeeds. initPlatforSDK reads the
 * stored mediation service and placement id list, so setMediationService and setidList only take
 * effect if called before it. On a successful init result it reports success to the base class and
 * starts getFaceBookToken, which caches the token in bidToken from a background thread.
 * updatePrivacyStates maps the app's age-restriction flag onto the SDK's mixed-audience setting.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.jh.utils.AgeRestrictionUtil;

import java.util.ArrayList;
import java.util.List;

import threads.MainThreadHandler;

public class FacebookInitManager extends BaseInitManager {

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    static volatile FacebookInitManager instance;
    /**
     * Returned as-is by getProhibitedAdzPlatId; the array is not copied, so a caller that writes
     * into it changes the result for every later call.
     */
    private  int[] PROHIBITED_ADZ_PLAT_ID = new int[]{
            17
    };
    String mediationService = null;
    List<String> placementIds = new ArrayList<>();
    private String bidToken = "";
    /**
     * Guards against starting a second fetch while one is in flight or after one has succeeded;
     * only an empty fetch result clears it again.
     */
    private boolean isGetToken = false;

    private FacebookInitManager() {
        TAG = "FacebookInitManager ";
    }

    public static FacebookInitManager getInstance() {
        if (instance == null) {
            synchronized (FacebookInitManager.class) {
                if (instance == null) {
                    instance = new FacebookInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Never blocks: the token is fetched on the thread pool, so the first call returns the empty
     * initial value and only a later call sees the fetched token.
     */
    public String getFaceBookToken(Context context) {
        if (isGetToken){
            return bidToken;
        }
        isGetToken = true;
        MainThreadHandler.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                bidToken = BidderTokenProvider.getBidderToken( context );
                log(" getFaceBookToken:" + bidToken);
                // An empty token re-enables fetching, so the next call schedules another attempt
                // instead of returning the empty cache forever.
                if (TextUtils.isEmpty( bidToken )) {
                    isGetToken = false;
                }
            }
        });

        return bidToken;
    }

    public static final String IMPRESSION_ID = "FB Ad Impression";

    public void setMediationService(String mediationService) {
        this.mediationService = mediationService;
    }



    public void setidList(List<String> list){
        placementIds = list;
    }

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // Applied only when a service name was set, and before initialize so the SDK starts with
        // it.
        if(!TextUtils.isEmpty( mediationService )) {
            AdSettings.setMediationService(mediationService);
        }

        AudienceNetworkAds
                .buildInitSettings( context )
                .withInitListener( new AudienceNetworkAds.InitListener() {
                    @Override
                    public void onInitialized(AudienceNetworkAds.InitResult result) {
                        boolean isInitSuccess = result.isSuccess();
                        if( isInitSuccess ){
                            OnInitSuccess( "" );
                            // The token fetch needs a context, so a null context skips it and the
                            // token stays empty until getFaceBookToken is called with one.
                            if( context != null ) {
                                getFaceBookToken( context );
                            }
                        }else {
                            OnInitFaile( "" );
                        }
                    }
                })
                .withPlacementIds(placementIds)
                .initialize();

    }

    @Override
    public void updatePrivacyStates() {
        boolean ageRestricted = AgeRestrictionUtil.isAgeRestrictedUser();
        setChildDirected(ageRestricted);
    }

    /**
     * True marks the audience as mixed, which updatePrivacyStates does for users flagged as
     * age-restricted.
     */
    public void setChildDirected(boolean isChildDirected) {
        AdSettings. setMixedAudience(isChildDirected);
    }
}
