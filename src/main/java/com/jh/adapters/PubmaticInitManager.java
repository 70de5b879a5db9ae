/*
 * Initialises the PubMatic OpenWrap SDK for the ad adapters through a lazily created singleton.
 * BaseInitManager provides FIRSTID, SECONDID and the OnInitSuccess and OnInitFaile callbacks.
 * initPlatforSDK sets the app's store URL when one is configured, builds the SDK config from
 * FIRSTID and SECONDID, and starts asynchronous initialisation. The result is then reported back
 * through the base class.
 */
package com.jh.adapters;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.utils.AdzTagUtil;
import com.jh.sdk.SdkConfig;
import com.jh.utils.LogUtil;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.OpenWrapSDKConfig;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PubmaticInitManager extends BaseInitManager {

    static PubmaticInitManager instance;

    private PubmaticInitManager(){
        TAG = "PubmaticInitManager ";
    }

    /**
     * The instance is created on the first call. The lock and second null check ensure that
     * concurrent first calls construct only one instance.
     */
    public static PubmaticInitManager getInstance() {
        if (instance == null) {
            synchronized (PubmaticInitManager.class) {
                if (instance == null) {
                    instance = new PubmaticInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when every character passes Character.isDigit: "123" gives true, "12a"
     * gives false, null gives false. An empty string gives true because the loop never runs.
     */
    public static boolean isNumeric(String cs) {
        if (cs == null) {
            return false;
        }
        int sz = cs.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void initPlatforSDK(Context context) {
        String storeUrl = SdkConfig.getInstance().storeUrl;
        // App info is set only when a store URL exists. A malformed URL is only logged, and
        // appInfo is still passed on without a store URL.
        if (!TextUtils.isEmpty(storeUrl)){
            POBApplicationInfo appInfo = new POBApplicationInfo();
            try {
                URL url = new URL(storeUrl);
                appInfo.setStoreURL(url);
            } catch (MalformedURLException e) {
                LogUtil.LogDByDebug("PubmaticApp initAppPlatID e "+e.toString());
            }

            OpenWrapSDK.setApplicationInfo(appInfo);
        }
        int apiVal= 0;
        // The list always holds exactly one entry: the int that AdzTagUtil.stringToInt derives
        // from SECONDID, with apiVal passed as its second argument.
        List<Integer> apiList = new ArrayList<Integer>();
        apiList.add(Integer.valueOf(AdzTagUtil.stringToInt(SECONDID,apiVal)));
        OpenWrapSDKConfig openWrapSDKConfig =
                new OpenWrapSDKConfig.Builder(FIRSTID, apiList).build();
        // Initialisation is asynchronous, and the listener forwards the outcome to OnInitSuccess
        // or OnInitFaile on the base class.
        OpenWrapSDK.initialize(context, openWrapSDKConfig,
                new OpenWrapSDKInitializer.Listener() {
                    @Override
                    public void onSuccess() {
                        log("OpenWrapSDK init success");
                        OnInitSuccess("");
                    }
                    @Override
                    public void onFailure(@NonNull POBError error) {
                        log("OpenWrapSDK init fail "+error.toString());
                        OnInitFaile(error);
                    }
                });
    }

}
