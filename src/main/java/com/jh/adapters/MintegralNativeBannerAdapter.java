/*
 * Loads a Mintegral native ad and renders it into a banner view for the BannerAdapter framework.
 * startRequestAd reads app id, app key and unit id from the comma-separated adIdVals; if the SDK
 * is not initialised it starts initialisation and reports failure, otherwise loadBannerAd builds
 * an MBNativeHandler on the UI thread. The listener checks the first campaign, builds a
 * NativeBannerView and reports success only after rendering, which sets isloaded. startShowAd
 * registers and adds that view; an impression sets isShowed, which onFinishClearCache reads to
 * decide whether to report a close. Callbacks arriving after the inherited isTimeOut flag is set
 * are ignored.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import adconfig.AdzConfig;
import adconfig.BannerConfig;
import adcore.BannerCoreListener;

/**
 * Mintegral 原生 Banner 广告加载
 */
public class MintegralNativeBannerAdapter extends BannerAdapter {

    // 渠道ID
    public final static int ADPLAT_ID = 821;
    private final static String TAG = "------Mintegral Native Banner ";

    // 广告服务类
    private MBNativeHandler mMBNativeHandler;
    // 广告视图view
    private com.jh.view.NativeBannerView mNativeBannerView;
    // 广告对象
    private Campaign campaign;

    // 广告第一关键字
    private static final int ONLINE_CONFIG_APPID = 0;
    // 广告第二关键字
    private static final int ONLINE_CONFIG_APPKEY = 1;
    // 广告第三关键字
    private static final int ONLINE_CONFIG_UNITID = 2;
    /**
     * Minimum number of comma-separated fields adIdVals must contain.
     */
    private static final int ONLINE_CONFIG_SIZE = 3;
    /**
     * 是否准备好
     */
    private boolean isloaded = false;
    /**
     * 是否展示
     */
    private boolean isShowed = false;

    public MintegralNativeBannerAdapter(ViewGroup viewGroup, Context context, BannerConfig adzConfig, AdzConfig adzConfig1, BannerCoreListener listener) {
        super(viewGroup, context, adzConfig, adzConfig1, listener);
    }

    private void loadBannerAd(String unitId) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Options request a single campaign ("ad_num" 1) with video allowed, for the given
                // unit id.
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitId);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);

                // A new handler is built for every request and receives the shared listener below.
                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Both flags are reset so a new request cannot report a stale load or close.
        isloaded = false;
        isShowed = false;

        String adIdValue = this.adPlatConfig.adIdVals;
        // Example: "a,b,c" gives appId "a", appKey "b", unitId "c"; "a,b," splits to length 2
        // because Java drops trailing empty strings, so the request returns false.
        String[] adTempCfgs = adIdValue.split(",");
        if (adTempCfgs.length < ONLINE_CONFIG_SIZE) {
            return false;
        } else {
            String appId = adTempCfgs[ONLINE_CONFIG_APPID];
            String appKey = adTempCfgs[ONLINE_CONFIG_APPKEY];
            String unitId = adTempCfgs[ONLINE_CONFIG_UNITID];
            log(" unitid: " + unitId);

            // Only the app id and unit id must be non-empty; the app key is not checked here.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
                return false;
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return false;
            }

            // When the SDK is not ready, initialisation is started with the full config string and
            // this request reports false, so a later request does the load.
            if (!MintegralInitManager.getInstance().isInit()) {
                MintegralInitManager.getInstance().initSDK(ctx, this.adPlatConfig.adIdVals, null);
                return false;
            } else {
                loadBannerAd(unitId);
            }
            // True only means the load was started; the outcome arrives through mNativeAdListener.
            return true;
        }
    }

    @Override
    public void onFinishClearCache() {
        // The handler is released whether or not it was shown; a close is reported only after an
        // impression was logged.
        if (mMBNativeHandler != null) {
            // Released and detached from the listener so no callback from the old handler reaches
            // this adapter.
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isloaded = false;
            if (isShowed) {
                isShowed = false;
                notifyCloseAd();
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * 展示
     */
    @Override
    public void startShowAd() {
        // Nothing is added unless a load succeeded far enough to set the handler, view and
        // campaign.
        if (mMBNativeHandler != null) {
            if (mNativeBannerView != null) {
                if (campaign != null) {
                    mMBNativeHandler.registerView(mNativeBannerView, campaign);
                    // Full width, height wrapped to content, centred in the container.
                    RelativeLayout.LayoutParams wrapRl = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    wrapRl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(mNativeBannerView, wrapRl);
                }
            }
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");

        if (mNativeBannerView != null) {
            // Only a built view is notified; the load callbacks check isTimeOut themselves.
            mNativeBannerView.setTimeOut();
        }
    }

    /**
     * 输出调试日志
     */
    private void log(String message) {
        com.jh.utils.LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral Native Banner " + message);
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            // An error after the timeout is dropped so the framework does not get a second result.
            if (isTimeOut) {
                return;
            }
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                notifyRequestAdFail(-999, s);
            }
        }

        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            if (isTimeOut) {
                return;
            }
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                if (list != null && !list.isEmpty()) {
                    // Only the first campaign is used, matching the "ad_num" of 1 requested in
                    // loadBannerAd.
                    campaign = list.get(0);
                } else {
                    log("素材加载错误");
                    notifyRequestAdFail(-999, "素材加载错误");
                    return;
                }

                // The app name is required because it becomes the banner title.
                if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999, "素材加载错误");
                    return;
                }

                if(TextUtils.isEmpty(campaign.getImageUrl())){
                    notifyRequestAdFail(-999, "url is null");
                    return;
                }
                String title = campaign.getAppName();
                String desc = campaign.getAppDesc();
                String adcall = campaign.getAdCall();
                // Fallback call-to-action text when the campaign supplies none.
                if (adcall == null) {
                    adcall = "look over now";
                }

                MBAdChoice adChoice = new MBAdChoice(ctx);
                adChoice.setCampaign(campaign);

                // Checked again because the timeout may have fired while the campaign was being
                // validated.
                if (isTimeOut) {
                    return;
                }

                if (ctx != null && !((Activity) ctx).isFinishing()) {

                    com.jh.view.NativeBannerView.Builder builder = new com.jh.view.NativeBannerView.Builder();
                    // The layout uses render type 0 and the banner type from this placement's
                    // BannerConfig.
                    mNativeBannerView = builder.setRenderType(0)

                            .setNativeAdLayout(new RelativeLayout(ctx))
                            .setTitle(title)
                            .setMediaUrl(campaign.getImageUrl())
                            .setDesc(desc)
                            .setCtaText(adcall)
                            .setAdOptionsView(adChoice)
                            .setBannerType(((BannerConfig) adzConfig).bannerType)
                            .build(ctx);

                    mNativeBannerView.render(new com.jh.view.NativeBannerView.RenderListener() {
                        @Override
                        public void onRenderFail(String msg) {
                            log("onRenderFail: " + msg);
                            notifyRequestAdFail(-999, msg);
                        }

                        @Override
                        public void onRenderSuccess(com.jh.view.NativeBannerView nativeBannerView) {
                            log("onRenderSuccess");
                            // Success is reported before isloaded is set, so isLoaded still
                            // returns false inside that callback.
                            notifyRequestAdSuccess();
                            isloaded = true;
                        }
                    });
                }
            }
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // The show is reported when Mintegral logs the impression, not in startShowAd.
            notifyShowAd();
            // Marks the ad as shown, which lets onFinishClearCache report the close.
            isShowed = true;
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            // 点击回调
            notifyClickAd();
            if (mNativeBannerView != null) {
                // After a click the banner view is collapsed.
                mNativeBannerView.collasp();
            }
        }
    };
}
