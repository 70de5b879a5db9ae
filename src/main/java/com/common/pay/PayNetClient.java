/*
 * Builds, encodes and queues the pay module's Volley requests and turns their encrypted replies
 * into typed NetResultBean callbacks. Each public enqueue method picks a parameter builder:
 * key=value flattening plus a version entry (buildParams), raw JSON of a map
 * (createEncryptedRequest), or a GET query string (createGetRequest). Each builder passes the text
 * through the app environment's jniCall and AdzTagUtil.encodeParam and sends it as ENCODE_DATA.
 * Every request adds the common headers and uses the configured timeout with no retries. All
 * requests share listeners that decrypt the body, parse it with Gson and report onSuccess or
 * onFailed.
 */
package com.common.pay;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.ConstantReader;
import com.common.common.utils.AdzTagUtil;
import com.common.common.utils.AesCryptoUtil;
import com.common.common.utils.LogUtil;
import com.common.common.utils.UnionIdUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import decoder.ByteStringDecoder;

public class PayNetClient {

    /**
     * Tag for every line written through logDebug and for the LogUtil.print calls in
     * addCommonHeaders and createGetRequest.
     */
    public static String logTag = "PayModule-Net";
    private static final String decryptKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Timeout in milliseconds for every request built here, read once at class load. The online
     * config value request_server_timeout_duration is parsed by AdzTagUtil.parseInt, with the
     * requestServerTimeoutDuration constant (30000 when absent) passed as the second argument.
     */
    private static final int requestTimeout = AdzTagUtil.parseInt(AppConfig2.getOnlineConfigParams("request_server_timeout_duration"), ConstantReader.getIntConstant("requestServerTimeoutDuration", 30000));



    /**
     * POST request whose form body is the prepared params map, so the ENCODE_DATA and version
     * entries are what Volley sends.
     */
    public static class EncryptedRequest extends StringRequest {
        private HashMap<String, String> params;

        public EncryptedRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // The configured timeout, zero retries and a backoff multiplier of 1.0, so a timed-out
            // call goes once to the error listener and is not resent.
            setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 0
                    , 1.0f));
        }

        @Override
        public String getBizName() {

            return HostConstants.PAY.getBizName();
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> pParams = super.getHeaders();
            // Volley's base getHeaders returns an immutable empty map by default; swapping in a
            // HashMap lets addCommonHeaders put entries without an UnsupportedOperationException.
            if (Collections.emptyMap().equals(pParams) && pParams.isEmpty()) {
                pParams = new HashMap<>(8);
            }
            addCommonHeaders(pParams);
            return pParams;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            if (params != null) {
                return params;
            }
            return super.getParams();
        }

        @Override
        protected boolean useFrameworkEncryption() {
            return true;
        }
    }

    /**
     * 添加通用请求头 sdk自身通用形参数
     */
    public static void addCommonHeaders(Map<String, String> headerParams) {

        // A null map is ignored. Otherwise it writes the app identity (the Umeng app key when the
        // app type is SDK, build info otherwise), x-deviceId from getNetworkInfo(false), x-pkg
        // from the package name, the pay channel, and the SDK and payment version constants, then
        // prints them. Map.put semantics apply, so a key already present is replaced.
        if (null == headerParams) return;

        headerParams.put("", AppType.SDK.equals(UserAppHelper.getAppTypeName()) ? UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication()) : UserAppHelper.getBuildInfo());
        headerParams.put("x-deviceId" , UserAppHelper.getNetworkInfo(false));
        headerParams.put("x-pkg" , UserAppHelper.getApplication().getPackageName());
        headerParams.put("", PayManagerCom.getInstance().getPayChannel(""));
        headerParams.put("",  ConstantReader.getStringConstant("SDK_VERSION","") );
        headerParams.put("", ConstantReader.getStringConstant("PAYMENT_VERSION",""));

        LogUtil.print(logTag
                , "" + headerParams.get("")
                + " x-deviceId: " + headerParams.get("x-deviceId")
                + " x-pkg:" + headerParams.get("x-pkg")
                + "" + headerParams.get("")
                + "" + headerParams.get("")
                + "" + headerParams.get("")
        );
    }

    // 支付模块相关的网络请求
    private static RequestQueue getRequestQueue() {
        return VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
    }

    private static void addToQueue(EncryptedRequest request) {
        getRequestQueue().add(request);
    }

    /**
     * Produces the form body: the version under versionKey, plus the payload under ENCODE_DATA
     * after it passes through jniCall("3", ...) and then AdzTagUtil.encodeParam.
     */
    private static HashMap<String, String> buildEncodedParams(String str, String version, String versionKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put(versionKey, version);

        String dataValue = str;

        dataValue = AdzTagUtil.encodeParam(UserAppEnv.getAppEnv().jniCall("3",dataValue));
        params.put("ENCODE_DATA", dataValue);
        logDebug("" + params.toString());

        return params;
    }

    /**
     * The full URL is rebuilt for the request and for both listeners, which use it only for
     * logging; version and versionKey go into buildParams with encryption on.
     */
    private static <T extends NetResultBean> EncryptedRequest createRequest(Object object, String baseUrl, String url, int method, Type streamClass, String version, String versionKey, ResultCallback<T> callback) {
        EncryptedRequest request = new EncryptedRequest(method, concatUrl(baseUrl, url), buildParams(
                true
                , object, version, versionKey), createSuccessListener(streamClass, callback, concatUrl(baseUrl, url)), createErrorListener(callback, concatUrl(baseUrl, url)));
        return request;
    }

    private static String concatUrl(String baseUrl, String url) {
        return baseUrl + url;
    }

    private static <T extends NetResultBean> Response.ErrorListener createErrorListener(ResultCallback<T> callback, final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, including a timeout, is reported as NET_ERR whatever its
                // detail; the URL and the error message are only logged.
                if (null != callback) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }

                if (null != volleyError) {
                    log("" + url);
                    log("" + volleyError.getMessage());
                }
            }
        };
    }


    private static <T extends NetResultBean> Response.Listener<String> createSuccessListener(final Type streamClass, final ResultCallback<T> callback, final String url) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(" 出参response:" + response);

                // The raw body is treated as Base64 AES ciphertext and decrypted by AesCryptoUtil
                // with the key and IV given here before parsing.
                String decryptResponse = AesCryptoUtil.aesDecryptFromBase64(response,
                        ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
                        "0000000000000000");

                log("" + url);
                log("" + decryptResponse);

                // With a null callback the decrypted text is still logged, but parsing is skipped.
                if (null != callback) {
                    parseJSONObject(decryptResponse, streamClass, callback);
                }
            }
        };
    }

    /**
     * A code of "0" or "0000" is success. Any other code goes back with the server's message, so a
     * bean with code "1001" yields onFailed("1001", its msg). An empty body or a null parse result
     * becomes SERVER_ERR.
     */
    private static <T extends NetResultBean> void parseJSONObject(String jsonObject, Type streamClass, ResultCallback<T> callback) {

        if (!TextUtils.isEmpty(jsonObject)) {
            T streamData = new Gson().fromJson(jsonObject, streamClass);
            if (streamData != null && ("0".equals(streamData.getCode()) || "0000".equals(streamData.getCode())))  {
                callback.onSuccess(streamData);
            } else if (null != streamData) {
                callback.onFailed(streamData.getCode(), streamData.getMsg());
            } else {
                callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
            }
        } else {
            callback.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
        }

    }

    /**
     * This serves enqueueFormRequest, but the params are not sent as a form body. The map is
     * serialized to JSON, encoded like the POST payload and appended to the URL as the ENCODE_DATA
     * query value. That full URL is also what both listeners log.
     */
    private static <T extends NetResultBean> StringRequest createGetRequest(Map<String, String> paramsValue, String baseUrl, String url, int method, Type streamClass, final ResultCallback<T> callback) {
        final String fullUrl = baseUrl + url;

        Gson myGson = new Gson();
        String str = myGson.toJson(paramsValue);

        String encryptStr = AdzTagUtil.encodeParam(UserAppEnv.getAppEnv().jniCall("3",str));


        String getRequestUrl = fullUrl + "?ENCODE_DATA=" + encryptStr;

        LogUtil.print(logTag, "params = " + str + ",requestUrl = " + getRequestUrl);

        StringRequest request = new StringRequest(method, getRequestUrl, createSuccessListener(streamClass, callback, getRequestUrl), createErrorListener(callback, getRequestUrl)) {
            @Override
            public String getBizName() {

                return HostConstants.PAY.getBizName();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> pParams = super.getHeaders();
                // Same empty-map swap as EncryptedRequest.getHeaders, so the common headers can be
                // added.
                if (Collections.emptyMap().equals(pParams) && pParams.isEmpty()) {
                    pParams = new HashMap<>();
                }
                addCommonHeaders(pParams);
                return pParams;
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeout, 0,
                1.0f));
        return request;
    }

    /**
     * Default POST body: version "2.1" under the "pver" key, with key=value flattening.
     */
    private static HashMap<String,String> buildDefaultParams(Object object){
        return buildParams(true,object, "2.1", "pver");
    }


    private static void logDebug(String msg) {
        PayLogger.logWithTag(logTag, msg);
    }

    static void log(String msg) {
        logDebug(msg);
    }

    /**
     * 构造请求参数
     */
    private static HashMap<String, String> buildParams(boolean encrypted,Object object,String version,String versionKey) {
        Gson gson = new Gson();
        String str = gson.toJson(object);
        logDebug("getParams---str:"+str);

        // Every version except "3.0" is flattened. The JSON is read back as a string map and
        // joined as key=value pairs in Gson's key order, with the trailing "&" cut:
        // {"a":"1","b":"2"} becomes a=1&b=2, and {} becomes the empty string. Version "3.0" or
        // encrypted=false sends the JSON text as it is.
        if (encrypted && !TextUtils.equals(version, "3.0")) {
            // A literal "&" could not be told apart from the pair separator, so such input throws
            // IllegalArgumentException before any request is queued.
            if (str.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }

            StringBuffer params = new StringBuffer();
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> matchs = new Gson().fromJson(str,type);
            for (String key : matchs.keySet()) {
                params.append(key);
                params.append("=");
                params.append(matchs.get(key));
                params.append("&");
            }
            str = params.toString();
            if (!str.isEmpty() && str.endsWith("&")) {
                str = str.substring(0, str.length() - 1);
            }

        }

       logDebug(""+str);


        //构造返回值
        return buildEncodedParams(str,version, versionKey);
    }

    /**
     * Used by enqueueJsonRequest; works like createRequest but always builds the body with
     * buildDefaultParams.
     */
    private static <T extends NetResultBean> EncryptedRequest createSignedRequest(Object object, String baseUrl, String url, int method, Type streamClass, ResultCallback<T> callback) {
        EncryptedRequest request = new EncryptedRequest(method, concatUrl(baseUrl, url)
                , buildDefaultParams(object) // 请求参数列表
                , createSuccessListener(streamClass, callback, concatUrl(baseUrl, url)), createErrorListener(callback, concatUrl(baseUrl, url)));
        return request;
    }

    /**
     * Skips flattening and the version entry: the map's JSON is encoded as it is, and ENCODE_DATA
     * is the only body parameter.
     */
    private static <T extends NetResultBean> EncryptedRequest createEncryptedRequest(Map<String, Object> paramsValue, String baseUrl, String url, int method, Type streamClass, ResultCallback<T> callback) {
        Gson gson = new Gson();
        String str = gson.toJson(paramsValue);

        String encryptStr = AdzTagUtil.encodeParam(UserAppEnv.getAppEnv().jniCall("3",str));

        LogUtil.print(logTag, "params = " + str);

        //构造返回值
        HashMap<String, String> encodeParams = new HashMap<>();
        encodeParams.put("ENCODE_DATA", encryptStr);

        EncryptedRequest request = new EncryptedRequest(method, concatUrl(baseUrl, url)
                , encodeParams // 请求参数列表
                , createSuccessListener(streamClass, callback, concatUrl(baseUrl, url)), createErrorListener(callback, concatUrl(baseUrl, url)));

        return request;
    }

    public static <T extends NetResultBean> void enqueueJsonRequest(Object object, String baseUrl, String url, Type streamClass, ResultCallback<T> callback) {
        addToQueue(createSignedRequest(object, baseUrl, url, Request.Method.POST, streamClass, callback));
    }

    public static <T extends NetResultBean> void enqueueEncryptedRequest(Map<String, Object> paramsValue, String baseUrl, String url, Type streamClass, ResultCallback<T> callback) {
        addToQueue(createEncryptedRequest(paramsValue, baseUrl, url, Request.Method.POST, streamClass, callback));
    }

    private static void enqueue(StringRequest request) {
        getRequestQueue().add(request);
    }

    /**
     *
     * @param baseUrl sdk服务端地址
     * @param url 请求接口
     */
    public static <T extends NetResultBean> void enqueueFormRequest(Map<String, String> paramsValue, String baseUrl, String url, Type streamClass, ResultCallback<T> callback) {
        // Sent as GET, with the payload in the query string rather than in a body.
        StringRequest stringRequest = createGetRequest(
                  paramsValue
                , baseUrl, url, Request.Method.GET, streamClass, callback);

        enqueue(stringRequest);
    }

    /**
     * Lets the caller choose the version value and its key; passing "3.0" keeps the JSON
     * unflattened.
     */
    public static <T extends NetResultBean> void enqueueRequestWithKeys(Object object, String baseUrl, String url, Type streamClass, String version, String versionKey, ResultCallback<T> callback) {
        addToQueue(createRequest(object, baseUrl, url, Request.Method.POST, streamClass, version, versionKey,callback));
    }

}
