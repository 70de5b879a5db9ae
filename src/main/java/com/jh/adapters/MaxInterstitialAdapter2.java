/*
 * Adapts AppLovin MAX interstitials to the adapter base: startRequestAd checks the config and the
 * Activity, starts the MAX SDK, and its init callback calls loadAd. loadAd attaches the ad, review
 * and revenue listeners and then loads. A successful load is handled 200 ms later: it resolves the
 * child placement, ecpm and reporting flags, then notifies success and stores MAX price data. A
 * paid impression reports the price at once, and a fuller revenue report follows two seconds
 * later. Shared fields (mPid, ecpm, mVirIds, adNetWorkName, extraReportParameter) carry one load's
 * results into the show, getter and report calls; onFinishClearCache drops the ad object.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.common.common.utils.AdzTagUtil;
import com.jh.bean.MaxPriceBean;
import com.jh.report.ReportManager;
import com.jh.utils.AdNetworkUtils;
import com.jh.utils.AdRevenueReporter;
import com.jh.utils.MaxBiddingUtils;
import com.jh.utils.MaxPriceHelper;

import java.util.HashMap;
import java.util.UUID;

import config.AdNetworkConfig;
import config.AdPlatConfig3;
import config.AdzConfig2;
import creative.CreativeInfoManager;
import listener.AdRequestContext;

public class MaxInterstitialAdapter2 extends InterstitialAdapterBase{

	private String loadNetWorkName = "";//真实成功的名称,用于统计曝光

	private MaxInterstitialAd interstitialAd;
	public static final int ADPLAT_ID = 760;
	private String mPid;
	private double ecpm = 0;
	private String adNetWorkName = "";
	/**
	 * Filled in onAdLoaded from the child placement and returned by getAdNetworkConfig; null until
	 * the first load is handled.
	 */
	private AdNetworkConfig mVirIds =null;
	private String childPlacementId;
	private String mediationUniqueId;

	/**
	 * Filled only by setWFPlatformId for the exchange network, cleared at each request start, and
	 * handed out by getExtraReportParameter.
	 */
	private volatile HashMap<String, Object> extraReportParameter = new HashMap<String, Object>();
	public MaxInterstitialAdapter2(Context ctx, AdPlatConfig3 adPlatConfig, AdzConfig2 adzConfig, AdRequestContext requestContext) {
		super(ctx, adPlatConfig, adzConfig, requestContext);
	}

	@Override
	public boolean startRequestAd() {
		// Clearing here stops exchange keys from a previous load from being reported with this
		// request.
		if (extraReportParameter.size() > 0)
		{
			extraReportParameter.clear();
		}
		// Only the first comma-separated value is used; a string of only commas, such as ",,",
		// splits to zero elements and fails here, while "" gives one empty element that the
		// isEmpty check rejects.
		String[] pid = adPlatConfig.adIdVals.split(",");
		if (pid.length < 1) {
			return false;
		}
		String appKey = "";
		String placementId = pid[0];
		log("广告开始 pid : " + placementId);

		if (TextUtils.isEmpty(placementId)) {
			return false;
		}

		// ctx is cast to Activity, so the adapter assumes it was built with an Activity context.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		setCreativeId("");
		if (!MaxSdkManager.getInstance().InitAtRequest())
		{
			return false;
		}

		adNetWorkName="";
		MaxSdkManager.getInstance().setMediationProvider("max");
		// appKey is passed empty; true only means the request started, and the outcome arrives
		// through the notify callbacks.
		MaxSdkManager.getInstance().initSDK(ctx,appKey, new SdkInitManager.SdkInitCallback() {
			@Override
			public void onInitSucceed(Object data) {
				if (ctx == null || ((Activity) ctx).isFinishing()) {
					return;
				}
				log("onInitSucceed");
				loadAd(placementId);
			}

			@Override
			public void onInitFail(Object data) {
				notifyRequestAdFail(-999, "onInitFail");
			}
		});
		return true;
	}

	private void loadAd(String placementId) {
		// The existing ad object is reused while the placement stays the same; a new one is
		// created, and registered with AmazonAdManager, only on first use or a placement change.
		if (interstitialAd == null || !placementId.equals(mPid)) {
			interstitialAd = new MaxInterstitialAd(placementId);
			AmazonAdManager.getInstance().addMaxAmazonInterstitial(ctx, adzConfig,interstitialAd);
		}
		mPid = placementId;
		// Reset per load so getSDKPrice and the timeout-success flag never show values from an
		// earlier load.
		ecpm = 0;
		isTimeOutSuccess = false;
		// Listeners are set again on every load, replacing those of the previous load on a reused
		// ad object.
		interstitialAd.setListener(new MaxAdListener() {
			@Override
			public void onAdLoaded(final MaxAd ad) {
				log(" onAdLoaded");
				CreativeInfoManager.getInstance().recordAd(ad);

				Handler handler = new Handler(Looper.getMainLooper());
				// Handling is delayed 200 ms on the main looper, so the timeout and Activity
				// checks are repeated inside, since either can change during the delay.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isTimeOut) {
							return;
						}
						if (ctx == null || ((Activity) ctx).isFinishing()) {
							return;
						}
						String networkName = "";
						if (ad.getNetworkName() != null) {
							networkName = ad.getNetworkName();
							loadNetWorkName = ad.getNetworkName();
						}

						log(" Inter Loaded name : " + networkName + " pid " + ad.getNetworkPlacement());
						childPlacementId =  MaxBiddingUtils.getInstance().getMaxBiddingReportPid(networkName,ad.getNetworkPlacement(),adzConfig,mPid,isBidding());
						mVirIds = MaxBiddingUtils.getInstance().getMaxVirIdsByUnitid(childPlacementId, mPid);
						ecpm = ad.getRevenue();
						// isErrorMetaPrice may raise ecpm: with a floor of 0.5 and a "Facebook"
						// revenue of 0.2, ecpm becomes 0.5 and this branch runs; it also runs for
						// any non-positive revenue, and it records the network name for
						// getAdNetworkName.
						if (isErrorMetaPrice(networkName) || ecpm <= 0) {
							reportFilledValueEvent(networkName,childPlacementId,ad.getRevenue());
							adNetWorkName = networkName;
						}

						// Runs before the success notice so canReportData and the exchange
						// parameters are set when the base class reacts.
						setWFPlatformId(networkName);
						notifyWFRequestAdSuccessWithTimeOut();
						// The winning platform and second prices kept from this bean are read
						// later by reportMaxValue through getMaxSecondPrice and
						// getMaxSecondPriceBackUp.
						MaxPriceBean maxPriceBean = MaxPriceHelper.getInstance().getMaxPriceBean(ad,adzConfig,isBidding(),getMaxPricePlatId(mVirIds),getMaxPriceAdzPlat(mVirIds),ad.getRevenue());

						setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
						setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());

						reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(),childPlacementId,mPid);
					}
				}, 200);

			}

			@Override
			public void onAdLoadFailed(String adUnitId, MaxError error) {
				log(" onAdLoadFailed : " + error.getMessage());
				if (isTimeOut) {
					return;
				}
				if (ctx == null || ((Activity) ctx).isFinishing()) {
					return;
				}
				reportRequestAd();
				notifyRequestAdFail(error.getCode(), error.getMessage());

			}

			@Override
			public void onAdDisplayed(MaxAd ad) {
				log(" onAdDisplayed ");
				CreativeInfoManager.getInstance().recordAd(ad);

				notifyShowAd();
			}

			@Override
			public void onAdHidden(MaxAd ad) {
				log(" onAdHidden ");
				CreativeInfoManager.getInstance().recordAd(ad);

				notifyCloseAd();
			}

			@Override
			public void onAdClicked(MaxAd ad) {
				log(" onAdClicked ");
				CreativeInfoManager.getInstance().recordAd(ad);

				notifyClickAd();
			}

			@Override
			public void onAdDisplayFailed(MaxAd ad, MaxError error) {
				CreativeInfoManager.getInstance().recordAd(ad);
				log(" onAdDisplayFailed :" + error.getMessage());
				// The failure counts as main-platform only when the serving network is AppLovin
				// itself or its exchange.
				setShowFailMainPlat(AdNetworkUtils.isMaxApplovin(ad.getNetworkName()) || AdNetworkUtils.isMaxApplovinExchange(ad.getNetworkName()));
				notifyShowAdError(error.getCode(), error.getMessage());

			}
		});

		interstitialAd.setAdReviewListener(new MaxAdReviewListener() {
			@Override
			public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd maxAd) {
				log("creativeId:" + creativeId);
				setCreativeId(creativeId);
			}
		});

		interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
			@Override
			public void onAdRevenuePaid(final MaxAd ad) {
				CreativeInfoManager.getInstance().recordAd(ad);

				log("onAdRevenuePaid " + ad);
				if (ad != null) {
					// 获取当前广告的收益
					double singleShowPrice = ad.getRevenue();
					log("onAdRevenuePaid  singleShowPrice："  + singleShowPrice );
					// Only non-bidding requests store the user value group price.
					if (!isBidding()) {
						saveUserValueGroupPrice(singleShowPrice);
					}
					AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, ad.getRevenue());
					final AdRevenueReporter.AdRevenueReport report;
					String networkName = ad.getNetworkName();
					boolean isMaxMainNetWork = AdNetworkUtils.isMaxMainNetWorkName(networkName);
					// Whether a purchase is reported depends on the revenue, the platform mapped
					// from the network name and the slot's priceFilterMap.
					boolean canReportPurchase = MaxPriceHelper.canReportPurchase(ad.getRevenue(), MaxPriceHelper.getAdzPlatByName(networkName), adzConfig.priceFilterMap);
					String revenueReportPid = AdReportHelper.getReportPid(ad,adzConfig,isBidding());
					if (canReportPurchase && ad.getRevenue() > 0) {
						// Revenue is scaled by one million before formatting, so 0.0025 becomes
						// 2500; main MAX networks report through reportAdvPrice, others through
						// ReportManager under the resolved report pid.
						String priceStr =  AdzTagUtil.formatDouble(ad.getRevenue() * 1000000);
						if(isMaxMainNetWork){
							reportAdvPrice(priceStr,1);
						}else {
							ReportManager.getInstance().reportPrice(revenueReportPid, priceStr,
									mPid, creativeId);
						}
						reportUnionAdvPrice(priceStr);
					}
					report = new AdRevenueReporter.AdRevenueReport(ad.getRevenue(), adPlatConfig.platId, adzConfig.adzCode, networkName);
					report.setPrecisionTypeStr(ad.getRevenuePrecision());
					report.setJhAdzCode(com.jh.sdk.SdkManager.getInstance().getCurrentShowAdsCode(adzConfig.adzCode));

					// This local holds the ad's own creative id; the reportPrice call above and
					// reportMaxValue use the inherited creativeId set by the review listener
					// instead.
					String creativeId = ad.getCreativeId();
					if (creativeId != null) {
						report.setCreativeId(creativeId);
					}
					fillAdQualityReportContext(report);

					reportMaxValue(report,isMaxMainNetWork,revenueReportPid,canReportPurchase);


				}
			}
		});

		// The order matters: retry timing, floor price and the unique id are all applied to the ad
		// before loadAd, and the request time and union request are recorded after it.
		setAutoRetry();
		backFloorPriceToMax(interstitialAd);
		// A fresh UUID is made for each load and passed to MAX as a local extra parameter.
		mediationUniqueId = UUID.randomUUID().toString();
		interstitialAd.setLocalExtraParameter("mediation_unique_id", mediationUniqueId);
		interstitialAd.loadAd();
		setRotaRequestTime();
		reportUnionRequest();
	}


	/**
	 * Creative ids, second prices and reLoadTime are read when the runnable runs, two seconds
	 * after the revenue callback, not when it is scheduled.
	 */
	private void reportMaxValue(final AdRevenueReporter.AdRevenueReport report, final boolean isMaxMainNetWork, final String revenueReportPid, final boolean canReportPurchase) {
		Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				report.setCreativeIdPrimary(creativeId);
				report.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
				report.setSecond_price_max(getMaxSecondPrice());
				report.setSecond_price_backup(getMaxSecondPriceBackUp());
				// Main MAX networks use the adapter's creative id as the SDK id; other networks
				// look theirs up in ReportManager by report pid.
				if (isMaxMainNetWork) {
					report.setCreativeIdSdk(creativeId);
				} else {
					String creativeIdPD = ReportManager.getInstance().getCreativeId(revenueReportPid);
					report.setCreativeIdSdk(creativeIdPD);
				}
				report.setShowType(MaxAdSettings.getShowType(adzConfig.reqOpzRule,reLoadTime,isTimeOutSuccess));

				AdRevenueReporter.getInstance().reportMaxAppPurchase(report, canReportPurchase);
			}
		}, 2000);
	}

	/**
	 * The floor comes from the platform extra parameter when present, else from
	 * adPlatConfig.price; a hit also overwrites ecpm with that floor.
	 */
	private boolean isErrorMetaPrice(String adNetWorkName) {
		double setPrice = 0;
		if (getPlatExtraParam() == null) {
			setPrice = adPlatConfig.price;
		} else {
			setPrice = getPlatExtraParam().getMaxFloorPrice();
		}
		if (ecpm < setPrice && "Facebook".equalsIgnoreCase(adNetWorkName)) {
			ecpm = setPrice;
			return true;
		}
		return false;
	}

	/**
	 * 设置自动重试时长
	 */
	private void setAutoRetry() {
		if (interstitialAd != null) {
			MaxAdSettings.setInterstitialAutoRetry(adzConfig.reqOpzRule,adzConfig.customParams,interstitialAd,adPlatConfig,adzConfig.adzCode);
		}
	}

	/**
	 * Three cases: AppLovin reports the request plainly, the exchange adds platformId, isSubPlat
	 * and pPlatId before reporting, and any other network turns data reporting off.
	 */
	private void setWFPlatformId(String adNetWorkName) {
		if (AdNetworkUtils.isMaxApplovin(adNetWorkName)) {
			canReportData = true;
			reportRequestAd();

		}else if (AdNetworkUtils.isMaxApplovinExchange(adNetWorkName)) {
			canReportData = true;
			extraReportParameter.put("platformId",getMaxExchangePlatId());
			extraReportParameter.put("isSubPlat",3);
			extraReportParameter.put("pPlatId",adPlatConfig.platId);
			reportRequestAd();
		} else {
			canReportData = false;
		}
	}

	/**
	 * Without an extra parameter, a floor is sent only when customParams has SetMaxIdPrice equal
	 * to "1"; a missing value defaults to "0" and sets nothing.
	 */
	public void backFloorPriceToMax(MaxInterstitialAd interstitialAd){

			if(getPlatExtraParam() != null){
				log(" 设置底价 "+getPlatExtraParam().getMaxFloorPrice());
				MaxAdSettings.setIntBackFloorPriceToMax(interstitialAd, getPlatExtraParam().getMaxFloorPrice());
			}else {
				String setBackCpm = AdzTagUtil.toStringOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0");
				if(TextUtils.equals(setBackCpm,"1")){
					MaxAdSettings.setIntBackFloorPriceToMax(interstitialAd, getBidOrWfFloorPrice());
				}
			}
	}

	/**
	 * The body is empty, so log calls in this class produce no output.
	 */
	private void log(String msg) {
	}

	@Override
	public void startShowAd() {
		log("startShowAd");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}

		// Bidding prices are saved under the child placement before the show is posted.
		ReportManager.getInstance().saveBiddingPrice(childPlacementId,getAdPrice(),getLosePrice(),getLosePlat());
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When the ad is not ready nothing is shown and no callback is raised.
				if (interstitialAd != null) {
					if(interstitialAd.isReady()){
						interstitialAd.showAd((Activity) ctx);
					}

				}
			}
		});

	}


	@Override
	public boolean isLoaded() {

		if (interstitialAd != null && interstitialAd.isReady()) {
			log(" isInterstitialReady true : ");
			return true;
		}
		return false;

	}

	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	@Override
	public void onFinishClearCache() {
		log("onFinishClearCache");
		if (interstitialAd != null) {
			// Detaching the listener stops late SDK callbacks from reaching this adapter; the next
			// loadAd then builds a new ad object.
			interstitialAd.setListener(null);
			interstitialAd = null;
		}
	}

	@Override
	public boolean isCacheRequest() {
		return false;
	}

	@Override
	public double getSDKPrice() {
		// 0 until a load is handled, and possibly raised to the floor by isErrorMetaPrice.
		return ecpm;
	}

	@Override
	protected int getMediationType() {
		return 3;
	}

	@Override
	public Integer getMaxExchangePlatId() {
		return 805;
	}

	@Override
	public String getLoadNetWorkName() {
		return loadNetWorkName;
	}

	@Override
	public HashMap<String, Object> getExtraReportParameter() {
		return extraReportParameter;
	}

	@Override
	public HashMap<String, Object> getExtraCreativeInfo(int creativeIdInt) {
		HashMap<String,Object> extraCreativeInfo=new HashMap<>();
		CreativeInfoManager.getInstance().fillExtraCreativeInfo(extraCreativeInfo, this.mPid, creativeIdInt);
		// Null rather than an empty map when CreativeInfoManager added nothing.
		return extraCreativeInfo.isEmpty()?null:extraCreativeInfo;
	}

	@Override
	protected AdNetworkConfig getAdNetworkConfig(){
		return mVirIds;
	}

	@Override
	public boolean isCanReportWFUserValueGroup() {
		return false;
	}

	@Override
	protected String getAdNetworkName(){
		return adNetWorkName;
	}

}
