/*
 * Runs a server-to-server bidding flow for Maticoo rewarded video, keyed by one placement id.
 * preLoadBid builds the bid request with a bidding token. onBidResult stores the result and its
 * bid id, and receiveBidResult reports the win or loss with the stored notice URLs. startRequestAd
 * then loads the ad for that bid id, and the shared listener maps SDK callbacks to the base
 * class's notify events. startShowAd shows the ad only if it is ready, and onFinishClearCache
 * destroys the placement.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import bid.BidRequestParams;
import bid.BidResult;
import config.AdzConfig;
import config.VideoAdPlatConfig;
import callback.VideoAdCallback;
import com.jh.utils.LogUtil;
import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.ads.rewardads.MaticooRewardInfo;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.Map;

/**
 * Maticoo 显示激励视频代码位对接
 * 
 */
public class ZMaticooS2SVideoAdapter extends AdapterBase2 {


	private static final String TAG = "------ZMaticoo S2S Video ";
	public static final int ADPLAT_S2S_ID = 256;// 广告平台id
	/**
	 * Set by onBidResult; receiveBidResult sends nothing while this is null.
	 */
	private BidResult resultBidder;
	/**
	 * Bid id taken from onBidResult; startRequestAd refuses to load until it is non-empty.
	 */
	private String requestId;
	/**
	 * Filled from the second config value by preLoadBid; every SDK call in this class uses it.
	 */
	private String placementId = "";
	/**
	 * Latches after the first show error so notifyShowAdError fires at most once per adapter
	 * instance; it is never reset.
	 */
	private boolean isReportShowError = false;

	public ZMaticooS2SVideoAdapter(Context context, VideoAdPlatConfig adPlatConfig,
			AdzConfig adzConfig, VideoAdCallback callback) {
		super(context, adPlatConfig, adzConfig, callback);
	}

	private void log(String msg) {
		LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
	}

	@Override
	public boolean isLoaded() {
		return RewardedVideoAd.isReady(placementId);
	}

	@Override
	public void receiveBidResult(boolean isWinBid, double maxPrice,
			final String errorType, Map<String, Object> extrasMap) {
		// The base class handles the result first; the win or loss notice is sent only when a bid
		// result was stored.
		super.receiveBidResult(isWinBid, maxPrice, errorType, extrasMap);
		if (resultBidder == null) {
			return;
		}

		notifyDisplayWinner(isWinBid, resultBidder.getNurl(),
				resultBidder.getLurl(), maxPrice, errorType);
	}

	@Override
	public void onBidResult(BidResult resultBidder) {
		log(" onBidResult");
		this.resultBidder = resultBidder;
		requestId = resultBidder.getBidId();
		notifyBidPrice(resultBidder.getPrice());
	}

	@Override
	protected BidRequestParams preLoadBid() {
		log(" preLoadBid:" + adPlatConfig.adIdVals);
		// Needs at least two comma-separated values: app id, then placement id. For example,
		// "app1,pl9" makes app1 the app id and pl9 the placement.
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			return null;
		}
		// If the SDK is not ready, init starts with the app id and null is returned, so this round
		// sends no bid.
		if (!MaticooInitManager.getInstance().isInit()) {
			MaticooInitManager.getInstance().initSDK(ctx, ids[0], null);
			return null;
		}
		placementId = ids[1];

		// The same timestamp goes into both the token and the request.
		long timestamp = System.currentTimeMillis();

		String token = MaticooAds.getBiddingToken(placementId, timestamp);

		BidRequestParams bidParam = new BidRequestParams().setAppId(ids[0])
				.setPlacementId(placementId).setPlatId("163")
				.setAdzTag(adPlatConfig.platId + "").setToken(token)
				.setTimestamp(timestamp).setzKey(adzConfig.adzCode)
				.setAdzType(adzConfig.adzType);

		String s2sReturnFloorPrice = adzConfig.customParams.get("s2s_return_floor_price");
		// The floor is sent unless the custom param is exactly "0". A missing param also enables
		// it, because TextUtils.equals(null, "0") is false.
		boolean supportFloorPrice = !TextUtils.equals(s2sReturnFloorPrice,"0");
		if (supportFloorPrice) {
			bidParam.setS2s_return_floor_price(supportFloorPrice);
			bidParam.setBidFloor(getConfigAdPrice());
			bidParam.setBidFloorCur("USD");
		}
		return bidParam;
	}

	@Override
	public boolean startRequestAd() {
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}

		// Without a bid id from onBidResult there is nothing to load.
		if (TextUtils.isEmpty(requestId)) {
			return false;
		}
		log("startRequestAd ");
		loadVideo();
		return true;
	}

	// 展示广告
	@Override
	public void startShowAd() {
		log("startShowAd");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}

		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Readiness is checked when the UI task runs, so showAd is called only on a ready
				// placement.
				if(isLoaded()){
					RewardedVideoAd.showAd(placementId);
				}
			}
		});

	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		// Destroys the SDK ad for the placement and drops the listener; loadVideo reads the field,
		// so later loads attach null.
		RewardedVideoAd.destroy(placementId);
		mRewardedVideoListener = null;
	}

	private void loadVideo() {
		log("loadVideo ");
		// The listener is registered before loadAd so the load callbacks for this placement reach
		// the adapter.
		RewardedVideoAd.setAdListener(placementId, mRewardedVideoListener);
		RewardedVideoAd.loadAd(placementId, requestId);
	}

	private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

		@Override
		public void onRewardedVideoAdLoadSuccess(MaticooIds maticooIds) {
			log("onRewardedVideoAdLoadSuccess ");
			notifyRequestAdSuccess();
		}

		@Override
		public void onRewardedVideoAdLoadFailed(MaticooIds loadedIDs,
				ComponentError error) {
			String errorMsg = "";
			if (error != null) {
				errorMsg = "errcode: " + error.getErrorCode() + " errMsg: "
						+ error.getMessage();
			}
			log("onRewardedVideoAdLoadFailed " + errorMsg);
			// Falls back to -999 and an empty message when the SDK gives no error object.
			notifyRequestAdFail(error != null ? error.getErrorCode() : -999, error != null ? error.getMessage() : "");
		}

		@Override
		public void onRewardedVideoAdStarted(MaticooIds maticooIds) {
			log("onRewardedVideoAdStarted ");
			notifyVideoStarted();
		}

		@Override
		public void onRewardedVideoAdShowed(MaticooIds maticooIds) {

		}

		@Override
		public void onRewardedVideoAdShowFailed(MaticooIds maticooIds,
				ComponentError error) {
			log("onRewardedVideoAdShowFailed ");
			if (isReportShowError) {
				return;
			}
			isReportShowError = true;
			notifyShowAdError(error != null ? error.getErrorCode() : -999, error != null ? error.getMessage() : "");
		}

		@Override
		public void onRewardedVideoAdClicked(MaticooIds maticooIds) {
			log("onRewardedVideoAdClicked ");
			notifyClickAd();
		}

		@Override
		public void onRewardedVideoAdCompleted(MaticooIds maticooIds) {
		}

		@Override
		public void onRewardedVideoAdClosed(MaticooIds maticooIds) {
			log("onRewardedVideoAdClosed ");
			notifyCloseVideoAd();

		}

		@Override
		public void onRewardedVideoAdRewarded(MaticooIds maticooIds,
				MaticooRewardInfo info) {
			log("onRewardedVideoAdRewarded ");
			// The reward callback reports both reward and completion; the completed callback is
			// empty, so completion is reported only alongside a reward.
			notifyVideoRewarded("");
			notifyVideoCompleted();
		}

	};
}
