/*
 * Singleton init manager that initializes the Moloco SDK in initPlatforSDK using FIRSTID and a
 * MediationInfo that setMediationInfo can provide beforehand. The SDK status is passed to the base
 * success or failure callback. Success also requests a bid token, whose result is only logged.
 */
package com.jh.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moloco.sdk.publisher.Initialization;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.MolocoInitStatus;
import com.moloco.sdk.publisher.MolocoInitializationListener;
import com.moloco.sdk.publisher.init.MolocoInitParams;

public class MolocoInitManager extends BaseInitManager {
    public static final String MOLOCO_TOKEN_WAIT_TIME = "moloco_token_wait_time";

    private static MolocoInitManager instance;

    private MediationInfo mediationInfo;

    private MolocoInitManager() {
        TAG = "MolocoInitManager ";
    }
    /**
     * Double-checked locking creates one shared instance on first use.
     */
    public static MolocoInitManager getInstance() {
        if (instance == null) {
            synchronized (MolocoInitManager.class) {
                if (instance == null) {
                    instance = new MolocoInitManager();
                }
            }
        }
        return instance;
    }

    private int[] PROHIBITED_ADZ_PLAT_ID = new int[]{168};

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }

    @Override
    public void initPlatforSDK(Context context) {
        // Falls back to a MediationInfo with an empty name when none was set. A value set after
        // this call does not affect the init already started.
        if (mediationInfo == null) {
            mediationInfo = new MediationInfo("");
        }

        MolocoInitParams params = new MolocoInitParams(context,FIRSTID,mediationInfo);
        Moloco.initialize(params, new MolocoInitializationListener() {
            @Override
            public void onMolocoInitializationStatus(@NonNull MolocoInitStatus status) {
                if (status.getInitialization() == Initialization.SUCCESS) {
                    OnInitSuccess(status);
                    // The token is requested with its own MediationInfo named "Adv", separate from
                    // the field. Its token and error type are ignored apart from a log call.
                    Moloco.getBidToken(new MediationInfo("Adv"), context, new MolocoBidTokenListener() {
                        @Override
                        public void onBidTokenResult(@NonNull String token, @Nullable MolocoAdError.ErrorType errorType) {
                            log("onBidTokenResult ");
                        }
                    });
                } else {
                    // Any status other than SUCCESS reports failure with the SDK's description.
                    OnInitFaile(status.getDescription());
                }
            }
        });

    }

    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }
}
