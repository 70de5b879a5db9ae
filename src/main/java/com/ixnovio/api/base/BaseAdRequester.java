/*
 * Fetches ad data for one position type, either from the offline ads in the local config (platform
 * 21) or over HTTP through a shared Volley queue. For network requests, the cached ad's cfgVer is
 * put in the URL. The reply is decrypted and checked for a status: "success" saves the body to the
 * per-pid cache and reads it back, "noupdate" answers from the existing cache, and the icon type
 * is parsed separately into IconCache. Every outcome reaches the caller through AdRequestCallback.
 * Most paths in request() also report an event through EventReporter.
 */
package com.ixnovio.api.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.jh.utils.DebugLog;
import com.ixnovio.api.config.ConfigManager;
import com.ixnovio.api.config.bean.AdsList;
import com.ixnovio.api.config.bean.ConfigRootBean;
import com.ixnovio.api.icon.IconCache;
import com.ixnovio.api.icon.IconResponse;
import com.ixnovio.api.utils.AdDataCache;
import com.ixnovio.api.utils.AdRequestCallback;
import com.ixnovio.api.utils.AdResponseData;
import com.ixnovio.api.utils.ApiResponseParser;
import com.ixnovio.api.utils.EventReporter;
import com.ixnovio.api.utils.SDKException;
import com.ixnovio.api.utils.SdkLog;
import com.ixnovio.api.utils.TrackReporter;
import com.ixnovio.api.utils.UrlBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdRequester {
    /**
     * Initial timeout in milliseconds that createRequest passes to DefaultRetryPolicy.
     */
    private static final int TIME_OUT = 5000;
    protected Context ctx;
    private long mRequestTime = 0;
    protected String positionType;
    protected VolleySingleton volleySingleton;

    /**
     * The Volley queue comes from the singleton for this context, so every requester built from it
     * shares one queue.
     */
    public BaseAdRequester(Context context, String positionType) {
        this.ctx = context;
        this.positionType = positionType;
        this.volleySingleton = VolleySingleton.getInstance(context);
    }

    /**
     * Builds a GET StringRequest that reports the ADSAPI biz name and logs the URL. request() uses
     * it, but requestFeed builds its own request.
     */
    private StringRequest createRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        SdkLog.LogD(this.positionType, "request url: " + url);
        StringRequest stringRequest = new StringRequest(url, listener, errorListener) {
            @Override // com.android.volley.Request
            public String getBizName() {
                return HostConstants.ADSAPI.getBizName();
            }
        };
        // Allows up to 5 retries. With Volley's DefaultRetryPolicy a backoff multiplier of 1.0
        // doubles the timeout after each retry: 5000, 10000, 20000 ms and so on.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 5, 1.0f));
        return stringRequest;
    }

    /**
     * Accepts only a single offline ad. A null list, an empty list or a list of two or more ads
     * all yield null.
     */
    private AdResponseData getResponseData(String adType) {
        List<AdResponseData> responseList = getResponseList(adType);
        if (responseList == null || responseList.size() != 1) {
            return null;
        }
        return responseList.get(0);
    }

    /**
     * Scans the config's ads list and returns the first non-empty parsed list whose ad type
     * matches. It returns null when the config is null or the list is empty. If nothing matches,
     * it returns an empty list. If every match parses to an empty or null result, it returns the
     * last parse result, which may be null.
     */
    private List<AdResponseData> getResponseList(String adType) {
        List<AdResponseData> list = new ArrayList<>();
        ConfigRootBean config = ConfigManager.getInstance().getConfig(this.ctx);
        if (config == null) {
            return null;
        }
        List<AdsList> adsList = config.getAdsList();
        if (adsList == null || adsList.size() < 1) {
            SdkLog.LogD(adType, "getResponseData adsLists null");
            return null;
        }
        for (int i = 0; i < adsList.size(); i++) {
            AdsList adsList2 = adsList.get(i);
            // Renames "native" entries to "feeds" on the AdsList object itself before matching. A
            // request for "feeds" therefore picks up native entries, and the config object stays
            // changed afterwards.
            if (TextUtils.equals("native", adsList2.getAdType())) {
                adsList2.setAdType("feeds");
            }
            if (TextUtils.equals(adType, adsList2.getAdType())) {
                list = ApiResponseParser.getApiResponseData(this.ctx, adsList2);
                if (list != null && list.size() > 0) {
                    return list;
                }
            }
        }
        return list;
    }

    /**
     * A null ad reports network_fail and fails with "result is empty". A non-null ad succeeds only
     * when getPromotionInstalledApp() is true. Otherwise it fails with the "app already installed,
     * no longer promoted" message and reports an OtherException event.
     */
    private void notifyResult(int platId, String pid, AdRequestCallback adRequestCallback, AdResponseData adResponseData) {
        if (adResponseData != null) {
            if (adResponseData.getPromotionInstalledApp()) {
                EventReporter.getInstance().reportEvent(EventReporter.api_ad_data_parse_success, this.positionType, platId, pid);
                adRequestCallback.onRecieveSuccess(adResponseData);
                return;
            }
            adRequestCallback.onRecieveFailed("已安装此应用，不再推广");
            EventReporter.getInstance().reportEvent(EventReporter.api_ad_network_fail, this.positionType, platId, pid, EventReporter.OtherException_Type, "已安装此应用，不再推广");
            return;
        }
        EventReporter.getInstance().reportEvent(EventReporter.api_ad_network_fail, this.positionType, platId, pid);
        adRequestCallback.onRecieveFailed("请求结果为空");
    }

    /**
     * Parses the cached JSON stored for this platId, position type and pid, then stamps it with
     * the cfgVer held in the cache entry. It returns null when there is no entry or when parsing
     * throws any exception.
     */
    private AdResponseData readLocalData(int platId, String positionType, String pid) {
        AdDataCache.CachedAdData adData = AdDataCache.getInstance().getAdData(platId, positionType, pid);
        if (adData != null) {
            try {
                AdResponseData advResponseData = ApiResponseParser.getAdvResponseData(new JSONObject(adData.getAdsData()));
                advResponseData.setCfgVer(adData.getCfgVer());
                SdkLog.LogD(positionType, "读取本地数据 cfgVer: " + advResponseData.getCfgVer());
                return advResponseData;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Joins the asset's lines with no separators, so line breaks are dropped. On an IOException it
     * returns whatever was read before the failure, possibly an empty string. The reader is closed
     * by try-with-resources.
     */
    public String readAssestConfig(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager assets = context.getAssets();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assets.open(fileName)))) {
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Fires the tracking URL first, then either serves platform 21 from offline config or sends a
     * network request. Listeners run later, when Volley delivers the reply or error.
     */
    protected void request(final int platId, String str, final String pid, String trackUrl, final AdRequestCallback adRequestCallback) {
        new TrackReporter(this.ctx, this.volleySingleton, platId, this.positionType).doTrack(trackUrl);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override // com.android.volley.Response.Listener
            public void onResponse(String response) {
                AdResponseData readLocalData;
                AdResponseData readLocalData2;
                // The body is decrypted before JSON parsing. A parse failure falls to the catch
                // block below.
                String decryptConfig = ApiResponseParser.getDecryptConfig(response);
                try {
                    SdkLog.LogD(BaseAdRequester.this.positionType, "请求结果: " + decryptConfig);
                    JSONObject jSONObject = new JSONObject(decryptConfig);
                    // Defaults to "failure", so a reply without a status key ends with the message
                    // "status failure".
                    String status = "failure";
                    if (jSONObject.has("status")) {
                        status = jSONObject.getString("status");
                        // For icons, the callback follows only whether icon items were parsed, and
                        // the reported event follows only the status. A "failure" status with
                        // items therefore still calls onReceiveIconSuccess but reports fail.
                        if (TextUtils.equals(BaseAdRequester.this.positionType, "icon")) {
                            DebugLog.LogDByDebug("API icon广告单独处理");
                            IconResponse parseIconResponse = ApiResponseParser.parseIconResponse(decryptConfig);
                            if (parseIconResponse != null && !parseIconResponse.getIconItems().isEmpty()) {
                                // Tags the cache with the pid so a later icon request for the same
                                // pid sends this cache's cfgVer.
                                parseIconResponse.setPid(pid);
                                IconCache.getInstance().saveCache(parseIconResponse);
                                adRequestCallback.onReceiveIconSuccess(parseIconResponse.getIconItems());
                            } else {
                                adRequestCallback.onRecieveFailed("解析失败");
                            }
                            if (!status.equals("success") && !status.equals("noupdate")) {
                                EventReporter.getInstance().reportEvent(EventReporter.api_ad_network_fail, BaseAdRequester.this.positionType, platId, pid);
                                EventReporter.getInstance().reportIconRequest(BaseAdRequester.this.positionType, "fail");
                                return;
                            } else {
                                EventReporter.getInstance().reportEvent(EventReporter.api_ad_network_success, BaseAdRequester.this.positionType, platId, pid);
                                EventReporter.getInstance().reportIconRequest(BaseAdRequester.this.positionType, "success");
                                return;
                            }
                        }
                        SdkLog.LogD(BaseAdRequester.this.positionType, "请求成功: " + status);
                        if (status.equals("success")) {
                            SdkLog.LogD(BaseAdRequester.this.positionType, "请求成功，保存请求结果");
                            // Saves first, then reads back through readLocalData. The callback
                            // thus gets the cached form, including its cfgVer.
                            ApiResponseParser.saveResponseData(decryptConfig, BaseAdRequester.this.ctx, pid);
                            readLocalData2 = BaseAdRequester.this.readLocalData(platId, BaseAdRequester.this.positionType, pid);
                            BaseAdRequester.this.notifyResult(platId, pid, adRequestCallback, readLocalData2);
                            return;
                        } else if (status.equals("noupdate")) {
                            // Uses the existing cache. If nothing was cached, notifyResult
                            // receives null and reports an empty result.
                            readLocalData = BaseAdRequester.this.readLocalData(platId, BaseAdRequester.this.positionType, pid);
                            BaseAdRequester.this.notifyResult(platId, pid, adRequestCallback, readLocalData);
                            SdkLog.LogD(BaseAdRequester.this.positionType, "请求成功，无更新读取缓存数据");
                            return;
                        }
                    }
                    // Reached when the status is missing or is neither "success" nor "noupdate".
                    String failMessage = "返回结果不正确: status " + status;
                    adRequestCallback.onRecieveFailed(failMessage);
                    EventReporter.getInstance().reportEvent(EventReporter.api_ad_network_fail, BaseAdRequester.this.positionType, platId, pid, EventReporter.SDKException_Type, failMessage);
                } catch (Exception e) {
                    String errorMessage = "返回结果解析错误: " + e.getMessage();
                    adRequestCallback.onRecieveFailed("返回结果解析错误: " + e.getMessage());
                    EventReporter.getInstance().reportEvent(EventReporter.api_ad_network_fail, BaseAdRequester.this.positionType, platId, pid, EventReporter.SDKException_Type, errorMessage);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override // com.android.volley.Response.ErrorListener
            public void onErrorResponse(VolleyError volleyError) {
                // Logs the Volley error details, fails the callback, then reports both a
                // VolleyError network failure and an icon request failure.
                SdkLog.LogD(BaseAdRequester.this.positionType, "VolleyError111  : " + volleyError);
                SdkLog.LogD(BaseAdRequester.this.positionType, "VolleyError networkResponse : " + volleyError.networkResponse + " getNetworkTimeMs " + volleyError.getNetworkTimeMs());
                SdkLog.LogD(BaseAdRequester.this.positionType, "VolleyError222  getLocalizedMessage: " + volleyError.getLocalizedMessage() + " getMessage " + volleyError.getMessage() + " toString " + volleyError.toString());
                String errorDetail = "VolleyError: " + volleyError + " error networkResponse: " + volleyError.networkResponse + " error NetworkTimeMs: " + volleyError.getNetworkTimeMs() + " getLocalizedMessage: " + volleyError.getLocalizedMessage() + " getMessage: " + volleyError.getMessage();
                adRequestCallback.onRecieveFailed("API数据请求错误:" + volleyError);
                EventReporter.getInstance().reportEvent(EventReporter.api_ad_network_fail, BaseAdRequester.this.positionType, platId, pid, EventReporter.VolleyError_Type, errorDetail);
                EventReporter.getInstance().reportIconRequest(BaseAdRequester.this.positionType, "fail");
            }
        };
        // Platform 21 is served from the offline ads in the local config
        if (platId == 21) {
            // Offline path: there is no tracking beyond the first ping, no cache read and no
            // network event.
            AdResponseData responseData = getResponseData(this.positionType);
            SdkLog.LogD(this.positionType, "本地数据 data : " + responseData);
            if (responseData == null) {
                adRequestCallback.onRecieveFailed("无本地离线广告");
                return;
            } else {
                adRequestCallback.onRecieveSuccess(responseData);
                return;
            }
        }
        AdResponseData readLocalData = readLocalData(platId, this.positionType, pid);
        // Sends "0" when nothing is cached for this pid.
        String cfgVer = readLocalData != null ? readLocalData.getCfgVer() : "0";
        // For the icon type, this dereferences getCache() and its pid directly, so both must be
        // non-null here. The icon cache's cfgVer replaces the ad cache's when the pids match.
        if (this.positionType.equals("icon") && IconCache.getInstance().getCache().getPid().equals(pid)) {
            cfgVer = IconCache.getInstance().getCache().getCfgVer();
        }
        SdkLog.LogD(this.positionType, "发起请求: cfgVer: " + cfgVer);
        // Request events are reported before the request is queued. The matching success or
        // failure events come from the listeners.
        EventReporter.getInstance().reportEvent(EventReporter.api_ad_network_request, this.positionType, platId, pid);
        EventReporter.getInstance().reportIconRequest(this.positionType, "start");
        // The URL carries the position type, platId, str, pid and cfgVer.
        this.volleySingleton.addToRequestQueue(createRequest(new UrlBuilder().getURL(this.ctx, this.positionType, platId, str, pid, cfgVer), listener, errorListener));
    }

    /**
     * Feed variant that returns the cached ad for the pid as a list instead of a single ad.
     */
    protected void requestFeed(final int platId, String str, final String pid, final AdRequestCallback adRequestCallback) {
        // Tracks a "Track_request" URL built by UrlBuilder instead of a caller-supplied one, then
        // either queues a request or returns the offline list for platform 21.
        SdkLog.LogD(this.positionType, "-------------------开始请求" + platId + "广告平台的数据");
        new TrackReporter(this.ctx, this.volleySingleton, platId, this.positionType).doTrack(UrlBuilder.getTrackURL(this.ctx, this.positionType, "Track_request", platId));
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override // com.android.volley.Response.Listener
            public void onResponse(String response) {
                try {
                    // The raw response is saved as-is, without the decrypt and status checks that
                    // request() applies.
                    ApiResponseParser.saveResponseData(response, BaseAdRequester.this.ctx, pid);
                    List<AdResponseData> list = new ArrayList<>();
                    // Reading the cache does not consume the entry, so it is read once.
                    AdResponseData readLocalData = BaseAdRequester.this.readLocalData(platId, BaseAdRequester.this.positionType, pid);
                    if (readLocalData != null) {
                        list.add(readLocalData);
                    }
                    // The list holds at most one ad, the one read back from the cache.
                    if (list.size() > 0) {
                        adRequestCallback.onRecieveSuccess(list);
                        return;
                    }
                    adRequestCallback.onRecieveFailed("SDK返回错误广告数量为0");
                } catch (SDKException e) {
                    adRequestCallback.onRecieveFailed("SDK返回错误：" + e.getMessage());
                    e.printStackTrace();
                } catch (JSONException e2) {
                    adRequestCallback.onRecieveFailed("解析JSON错误");
                    e2.printStackTrace();
                }
            }
        };
        // Only fails the callback; no events are reported on this path.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override // com.android.volley.Response.ErrorListener
            public void onErrorResponse(VolleyError volleyError) {
                adRequestCallback.onRecieveFailed("API数据请求错误:" + volleyError.getMessage());
            }
        };
        if (platId != 21) {
            // The cache lookup is keyed by str in the position-type slot, while request() uses
            // this.positionType.
            AdResponseData readLocalData = readLocalData(platId, str, pid);
            String cfgVer = readLocalData != null ? readLocalData.getCfgVer() : "0";
            String url = new UrlBuilder().getURL(this.ctx, this.positionType, platId, str, pid, cfgVer);
            // Built inline rather than through createRequest, so it keeps Volley's default retry
            // policy and the URL is not logged.
            StringRequest stringRequest = new StringRequest(url, listener, errorListener) {
                @Override // com.android.volley.Request
                public String getBizName() {
                    return HostConstants.ADSAPI.getBizName();
                }
            };
            this.volleySingleton.addToRequestQueue(stringRequest);
            return;
        }
        // Passes getResponseList's result straight to the callback, even when it is null or empty.
        adRequestCallback.onRecieveSuccess(getResponseList(this.positionType));
    }
}
