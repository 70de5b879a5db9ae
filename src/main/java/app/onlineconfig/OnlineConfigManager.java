/*
 * Fetches the online configuration over a single-threaded Volley queue and reports pending AB
 * events back to the server. startSync wraps fetchConfig in a SyncScheduler; each run sends the
 * request parameters encoded and signed as query arguments, blocks up to 10 seconds for the reply,
 * decrypts it and hands it to OnlineConfigParser, whose ReportSwitches result feeds the reporter
 * callbacks. Event reports take payloads from the cache's configMap; a "0000" reply removes the
 * event, anything else goes through scheduleRetry on the main looper. resetOnlineConfig restarts
 * the scheduler after clearing the parameter builder's cache.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueueConfig;
import com.android.volley.Response;
import com.android.volley.ThreadPriorityEnum;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.HostConstants;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.LogUtil;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import decoder.ByteStringDecoder;
import app.perf.DebugLog;

class OnlineConfigManager {
    private static final String apiPath = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String requestPath = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    private final Context context;

    private final OnlineConfigParser parser;

    /**
     * With a pool size of 1, config requests, CDN fetches and event reports are processed one at a
     * time.
     */
    private final RequestQueue requestQueue;

    private final OnlineConfigCache cache;

    private final OnlineConfigReporter reporter;

    private ReportParamsBuilder paramBuilder;

    /**
     * Created by the first startSync and reused afterwards; resetOnlineConfig does nothing before
     * that.
     */
    private SyncScheduler syncTask;

    public OnlineConfigManager(Context context, OnlineConfigCache cache, OnlineConfigReporter reporter) {
        this.context = context;
        this.cache = cache;
        this.reporter = reporter;
        this.paramBuilder = new ReportParamsBuilder();
        this.parser = new OnlineConfigParser(this, cache, reporter);

        RequestQueueConfig requestQueueConfig = new RequestQueueConfig();
        requestQueueConfig.setThreadPoolSize(1);
        requestQueue = Volley.newRequestQueue(context, requestQueueConfig);
        requestQueue.setThreadPriority(ThreadPriorityEnum.SLIGHT_HIGH);
    }

    /**
     * The URL is the report path plus ENCODE_DATA, the natively encoded then URL-encoded params,
     * and sign, computed over the raw params; if signing throws, String.format writes "null" for
     * sign. A null eventParams sends nothing.
     */
    private void uploadEvent(final String eventName, final String eventParams) {
        if (eventParams != null) {
            String sign = null;
            String url = getFullUrl(apiPath);
            String encodeData = encodeQuery(CryptoUtils.nativeEncode(eventParams));
            try {
                sign = CryptoUtils.sign(eventParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            url += String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encodeData, sign);
            OnlineConfigUtils.log("\u3010callback\u3011\u4e0a\u62a5\u4e8b\u4ef6\u540d\u79f0 = " + eventName + "" + eventParams + "" + url);
            StringRequest sRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String decrypt = OnlineConfigUtils.decrypt(response);
                    OnlineConfigUtils.log("\u3010callback\u3011json\u89e3\u5bc6\u6210\u529f\uff1a" + decrypt);

                    try {
                        // The reply counts as accepted only if it decrypts to JSON whose "code" is
                        // "0000"; a null decryption, another code, or JSON without "code" all go
                        // to scheduleRetry.
                        if (null != decrypt) {
                            JSONObject json = new JSONObject(decrypt);
                            String code = json.getString("code");
                            if ("0000".equals(code)) {
                                // Passing true also rewrites the stored AB cache, so the event is
                                // not reported again after a restart.
                                cache.removeEvent(eventName, true);
                                OnlineConfigUtils.log("\u3010callback\u3011" + eventName + " \u4e0a\u62a5\u6210\u529f\uff0c\u79fb\u9664\u7f13\u5b58\u3002");
                            } else {
                                scheduleRetry(eventName, eventParams);
                            }
                        } else {
                            scheduleRetry(eventName, eventParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        scheduleRetry(eventName, eventParams);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors and timeouts are retried the same way as a rejected reply.
                    scheduleRetry(eventName, eventParams);
                }
            }) {

                @Override
                public String getBizName() {
                    return HostConstants.REMOTECFG.getBizName();
                }

                @Override
                protected boolean useFrameworkEncryption() {
                    return true;
                }
            };
            sRequest.setTag("OnlineConfigNewCallbackThread");
            requestQueue.add(sRequest);
        }
    }

    /**
     * 重试 上报
     */
    private void retryUpload(String eventName, String eventParams) {
        uploadEvent(eventName, eventParams);
    }

    // ENCODE_DATA 放在 url 参数里，按 url 编码
    private static String encodeQuery(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * The host and port are fixed here and path is appended as-is; requestOnlineConfig passes its
     * path with the query string already attached.
     */
    private String getFullUrl(String path) {

        String curBaseUrl = "https://config.example:8608";
        curBaseUrl += path;
        OnlineConfigUtils.log("getFullUrl  curBaseUrl:" + curBaseUrl);

        return curBaseUrl;
    }

    /**
     * Blocks the calling thread: future.get waits up to 10 seconds, while the retry policy gives
     * the request a 5-second timeout and no Volley retries. Errors, timeouts and interruptions
     * surface as exceptions thrown to fetchConfig's caller.
     */
    private String requestOnlineConfig(RequestQueue requestQueue) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        // The stored request hash is sent with the parameters; it is null until loadRequestHash or
        // saveRequestHash sets it.
        Map<String, Object> paramsMap = paramBuilder.buildParams(context, cache.getRequestHash());
        String paramJson = new Gson().toJson(paramsMap);

        OnlineConfigUtils.log("" + paramJson);

        String encodeData = encodeQuery(CryptoUtils.nativeEncode(paramJson));
        String sign = CryptoUtils.sign(paramJson);

        String scVer = "1.1";
        String urlRequest = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encodeData, sign, scVer);

        StringRequest sRequest = new StringRequest(Request.Method.POST, getFullUrl(requestPath + urlRequest), future, future) {
            @Override
            public String getBizName() {
                return HostConstants.REMOTECFG.getBizName();
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        reporter.setRelationId(sRequest.getRequestUUID());
        sRequest.setTag("OnlineConfigNewThread");
        // Disables Volley's response cache, so each run reaches the server.
        sRequest.setShouldCache(false);
        sRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 0));
        requestQueue.add(sRequest);

        String response = future.get(10, TimeUnit.SECONDS);
        String decrypt = OnlineConfigUtils.decrypt(response);

        OnlineConfigUtils.log("" + decrypt);
        return decrypt;
    }

    // Retries the report up to 3 times, 10 s apart, then drops the event.
    private void scheduleRetry(final String eventName, final String eventParams) {
        OnlineConfigUtils.log("\u3010callback\u3011" + eventName + " 10s \u540e\u91cd\u8bd5\u4e0a\u62a5\u3002");

        // Example: the first failure reads 0, stores "1" and posts a retry; after failures at
        // counts 0, 1 and 2 the fourth reads 3 and removes the event from memory only, leaving the
        // stored AB cache, so the event comes back on the next load.
        int retryCount = cache.getRetryCount(eventName);
        if (retryCount < 3) {
            cache.setRetryCount(eventName, String.valueOf(retryCount + 1));
            // The retry runs on the main thread after 10 seconds and calls uploadEvent directly,
            // which only enqueues the request, so the counter is not reset.
            new Handler(Looper.getMainLooper()).postDelayed(() -> retryUpload(eventName, eventParams), 10_000);
        } else {
            cache.removeEvent(eventName, false);
        }
    }

    private ReportSwitches fetchConfig() throws Exception {
        String responseJson = requestOnlineConfig(requestQueue);
        return parser.handleResponse(context, responseJson);
    }

    /**
     * Walks the cache's live event list; retryEvent changes only configMap, not this list.
     */
    public void resendPendingEvents() {
        List<String> names = cache.getEventNames();
        if (names != null) {
            for (String e : names) {
                retryEvent(e);
            }
        }
    }

    /**
     * Returns false without acting when sync was never started, or when isRunning reports true and
     * forceReset is false; otherwise stops the scheduler, clears the builder's cache and starts it
     * again.
     */
    public boolean resetOnlineConfig(boolean forceReset) {
        OnlineConfigUtils.log("\u91cd\u7f6e\u5728\u7ebf\u53c2\u6570\u8bf7\u6c42");
        if (syncTask == null || (syncTask.isRunning() && !forceReset)) {
            return false;
        }
        syncTask.stop();
        if (paramBuilder != null) {
            paramBuilder.clearCache();
        }
        syncTask.start();
        return true;
    }

    /**
     * Only events with a payload in configMap and no counter yet are uploaded; seeding the counter
     * with "0" marks the event as in flight, so repeated calls such as two resendPendingEvents
     * passes start one upload, and later calls only log.
     */
    public void retryEvent(String eventName) {
        Map<String, String> map = cache.getConfigMap();
        if (map != null && map.containsKey(eventName)) {
            if (LogUtil.isDebugEnabled()) {
                OnlineConfigUtils.log("\u3010callback\u3011\u5339\u914d\u5230\u4e8b\u4ef6\u540d\u79f0 = " + eventName);
            }
            String retryKey = eventName + "_RETRY_COUNT";
            if (map.containsKey(retryKey)) {
                if (LogUtil.isDebugEnabled()) {
                    OnlineConfigUtils.log("\u5339\u914d\u5230\u4e8b\u4ef6\u540d\u79f0 = " + eventName + " \u5f53\u524d\u91cd\u8bd5\u6b21\u6570 = " + map.get(retryKey));
                }
            } else {
                if (LogUtil.isDebugEnabled()) {
                    OnlineConfigUtils.log("\u3010callback\u3011\u4e0a\u62a5\u4e8b\u4ef6\u540d\u79f0 = " + eventName);
                }
                map.put(retryKey, "0");
                uploadEvent(eventName, map.get(eventName));
            }
        }
    }

    /**
     * A plain GET without framework encryption, with the same 5-second timeout and 10-second
     * blocking wait as the config request; it shares the one-thread queue, so it can wait behind
     * another request.
     */
    public String fetchFromCdn(String url) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future) {
            @Override
            public String getBizName() {
                return HostConstants.CDN.getBizName();
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return false;
            }
        };
        request.setTag("OnlineConfigNewThread");
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 0));
        requestQueue.add(request);
        return future.get(10, TimeUnit.SECONDS);
    }

    /**
     * The scheduler is built once with fetchConfig as its task and started again on every call.
     */
    public void startSync() {
        DebugLog.logDebug(DebugLog.tagOnlineConfigSync);
        if (syncTask == null) {

            syncTask = new SyncScheduler(() -> fetchConfig());
            syncTask.setCallback(new SyncScheduler.SyncCallback() {
                @Override
                public void onSyncStart() {
                    OnlineConfigUtils.log("\u5728\u7ebf\u53c2\u6570\u8bf7\u6c42\u4efb\u52a1\u5f00\u59cb\u6267\u884c~");
                    reporter.reportStart();
                }

                @Override
                public void onSyncFailed(int count) {
                    OnlineConfigUtils.log("\u540c\u6b65\u5931\u8d25\uff0c\u91cd\u8bd5runCount:" + count + "" + System.currentTimeMillis());
                }

                @Override
                public void onSyncSuccess(ReportSwitches result) {
                    // The scheduler's run count is reported with the success; load state is 2 when
                    // the server said the result was the same, 1 otherwise, and 0 is reported when
                    // retries run out.
                    int count = syncTask.getRunCount();
                    OnlineConfigUtils.log("" + count + "");
                    reporter.reportLoadSuccess(count);
                    cache.markSynced();
                    reporter.reportLoadState(result.resultSame ? 2 : 1);
                    DebugLog.logWarning(DebugLog.tagOnlineConfigSync);
                }

                @Override
                public void onRetriesExhausted() {
                    OnlineConfigUtils.log("\u540c\u6b65\u5931\u8d25\uff0c\u91cd\u590d" + syncTask.getRunCount() + "");
                    reporter.reportLoadState(0);
                    reporter.reportLoadFailed();
                }
            });
        }
        syncTask.start();
    }
}
