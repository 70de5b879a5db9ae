/*
 * Shows Mintegral banners through an MBBannerView that the adapter creates, loads, attaches and
 * releases. startRequestAd validates the comma-separated config and the activity, and starts the
 * SDK through MintegralSdkManager when it is not ready. It then calls loadAd, which builds and
 * loads the view on the UI thread. The shared bannerListener turns SDK callbacks into the base
 * class's notify events. startShowAd adds the loaded view to the container, and onFinishClearCache
 * detaches and releases it.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.utils.DensityUtil;
import config.AdPlatConfig;
import config.AdzConfig;
import callback.BannerAdCallback;
import com.jh.utils.LogUtil;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

/**
 * mintegral Banner对接
 *
 */
public class MintegralBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_ID = 661;// 广告平台id
    private static String TAG = "661------Mintegral Banner ";

    private MBBannerView mMBBannerView;

    public MintegralBannerAdapter(ViewGroup parentView, Context context, AdPlatConfig adPlatConfig,
                                  AdzConfig adzConfig, BannerAdCallback listener) {
        super(parentView, context, adPlatConfig, adzConfig, listener);

    }

    private void log(String msg) {
        // The prefix is rebuilt on each call from the configured platId, so logs carry whichever
        // id this instance was configured with rather than the ADPLAT_ID constant.
        TAG = adPlatConfig.platId + "------Mintegral Banner ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public void onFinishClearCache() {

        if (null != bannerListener){
            bannerListener = null;
        }

        // The view is removed from the container before release, so rootView never holds a
        // released view.
        if (rootView != null && mMBBannerView != null) {
            rootView.removeView(mMBBannerView);
        }
        if (mMBBannerView != null) {
            // The listener is detached before release so no further SDK callback reaches this
            // adapter for the discarded view.
            mMBBannerView.setBannerAdListener(null);
            mMBBannerView.release();
            mMBBannerView = null;
        }
    }

    @Override
    public void onPause() {
        if (mMBBannerView != null) {
            mMBBannerView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mMBBannerView != null) {
            mMBBannerView.onResume();
        }
    }

    @Override
    public boolean startRequestAd() {
        // Needs at least three comma-separated values: app id, app key and unit id. For example,
        // "a,b,c" gives app a, key b and unit c, while "a,b" returns false. The key is read but
        // neither checked nor used here.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 3) {
            return false;
        }

        String appId = adIdVals[0];
        String appKey = adIdVals[1];
        String unitid = adIdVals[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        // ctx is cast to Activity here, in startShowAd and in loadAd, so the adapter requires an
        // Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // If the SDK is not ready, init starts with the full adIdVals string and this request
        // reports false. A later request can load once isInit turns true.
        if (!MintegralSdkManager.getInstance().isInit()) {

            MintegralSdkManager.getInstance().initSDK(this.ctx, adPlatConfig.adIdVals, null);

            return false;
        }
        // Returns true once the load is queued; the actual success or failure arrives later
        // through bannerListener.
        loadAd(unitid);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs when the task executes, so a view released before then is
                // not added.
                if (mMBBannerView != null) {
                    addAdView(mMBBannerView);
                }
            }
        });
    }

    private void loadAd(String unitid) {

        ((Activity) ctx).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Landscape means width greater than height. For example, a 1920x1080 screen gets
                // a fixed 320x50 dp banner, while 1080x1920 gets full width by 56 dp.
                boolean isHorizontal = false;

                int mScreenWidth = DensityUtil.getScreenWidth(UserAppHelper.getApplication());
                int mScreenHeight = DensityUtil.getScreenHeight(UserAppHelper.getApplication());

                if (mScreenWidth > mScreenHeight) {// 横屏时使用固定尺寸
                    isHorizontal = true;
                } else {
                    isHorizontal = false;
                }

                mMBBannerView = new MBBannerView(ctx);


                RelativeLayout.LayoutParams layoutParams;
                if (isHorizontal) {
                    layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(UserAppHelper.getApplication(), 320.0F), DensityUtil.dp2px(UserAppHelper.getApplication(), 50.0F));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(UserAppHelper.getApplication(), 56.0F));
                }

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                mMBBannerView.setLayoutParams(layoutParams);

                if (isHorizontal) {
                    // The landscape size matches the 320x50 layout params. The portrait size
                    // passes the screen width and 56 dp converted to pixels, matching the portrait
                    // layout height.
                    mMBBannerView.init(new BannerSize(4, 320, 50), "", unitid);
                } else {
                    mMBBannerView.init(new BannerSize(5, AppConfig2.getScreenWidth(UserAppHelper.getApplication()), DensityUtil.dp2px(UserAppHelper.getApplication(), 56.0F)), "", unitid);
                }
                mMBBannerView.setAllowShowCloseBtn(false);
                mMBBannerView.setRefreshTime(0);
                // The listener is attached before load() so that the load result callback reaches
                // this adapter.
                mMBBannerView.setBannerAdListener(bannerListener);
                mMBBannerView.load();

            }
        });
    }

    /**
     * One listener serves every view this adapter creates. onFinishClearCache sets it to null, and
     * loadAd attaches whatever the field holds at that moment.
     */
    BannerAdListener bannerListener = new BannerAdListener() {

        @Override
        public void closeFullScreen(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds+" ==showFullScreen==");
        }

        @Override
        public void onLeaveApp(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds+" ==onLeaveApp==");
        }

        @Override
        public void showFullScreen(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds+" ==showFullScreen==");
        }

        @Override
        public void onLoadFailed(MBridgeIds mBridgeIds, String msg) {
            String logstr = "id: " + mBridgeIds + " onAdLoadFailed 请求失败  msg:" + msg;
            log(logstr);
            // This callback supplies only a message, so the fixed code -999 is reported with it.
            notifyRequestAdFail(-999, msg);
        }

        @Override
        public void onLoadSuccessed(MBridgeIds mBridgeIds) {
            // Ignores a success that arrives after onFinishClearCache released the view.
            if (mMBBannerView == null) {
                return;
            }
            log("id: " + mBridgeIds + " onAdLoadSuccess 请求成功");
            String creativeId = mMBBannerView.getRequestId();
            log("creativeId:" + creativeId);
            // The view's request id is recorded as the creative id before success is reported, so
            // it is already set when the success is handled.
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onLogImpression(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds+" ==onLogImpression==");
            // A show is reported on the SDK's impression callback, not when startShowAd attaches
            // the view.
            notifyShowAd();
        }

        @Override
        public void onClick(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdClicked 点击广告");
            notifyClickAd();
        }

        @Override
        public void onCloseBanner(MBridgeIds mBridgeIds) {
            log("id: " + mBridgeIds + " onAdDismissed 关闭广告");
            notifyCloseAd();

        }
    };

}
