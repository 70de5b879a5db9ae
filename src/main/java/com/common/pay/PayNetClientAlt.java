/*
 * A second Volley client for pay requests that always flattens the payload into key=value text
 * before encoding it. enqueueRequest serializes the object and reads it back through a Gson that
 * has JsonMapAdapter registered for Map and List. It joins the entries, adds version "2.3",
 * encodes the result as ENCODE_DATA and queues a POST. It uses PayNetClient's common headers and a
 * fixed 10-second timeout with no retries, and only the code "0000" counts as success, whereas
 * PayNetClient also accepts "0".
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
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.AdzTagUtil;
import com.common.common.utils.AesCryptoUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import decoder.ByteStringDecoder;

public class PayNetClientAlt {
    private static final String decryptKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * POST request that carries the prepared params as its form body, with headers from
     * PayNetClient.addCommonHeaders.
     */
    public static class LegacyEncryptedRequest extends StringRequest {
        private HashMap<String, String> params;

        public LegacyEncryptedRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // A fixed 10000 ms timeout, separate from the online setting used by PayNetClient,
            // with zero retries.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        }

        @Override
        public String getBizName() {

            return HostConstants.PAY.getBizName();
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> pParams = super.getHeaders();
            // Replaces Volley's immutable empty header map so the common headers can be put into
            // it.
            if (Collections.emptyMap().equals(pParams) && pParams.isEmpty()) {
                pParams = new HashMap<>(8);
            }
            PayNetClient.addCommonHeaders(pParams);

            return pParams;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            if (this.params != null) {
                return this.params;
            }
            return super.getParams();
        }

        @Override
        protected boolean useFrameworkEncryption() {
            return true;
        }
    }

    // 支付模块相关的网络请求
    private static RequestQueue getRequestQueue() {
        return VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
    }

    private static void enqueue(LegacyEncryptedRequest request) {
        getRequestQueue().add(request);
    }

    /**
     * Same body layout as PayNetClient: the version under versionKey and the payload, passed
     * through jniCall and then encodeParam, under ENCODE_DATA.
     */
    private static HashMap<String, String> buildEncodedParams(String str, String version, String versionKey) {
        HashMap<String, String> params = new HashMap<>();
        params.put(versionKey, version);

        String dataValue = str;

        dataValue = AdzTagUtil.encodeParam(UserAppEnv.getAppEnv().jniCall("3",dataValue));
        params.put("ENCODE_DATA", dataValue);
        logInfo("" + params.toString());

        return params;
    }

    private static <T extends NetResultBean> LegacyEncryptedRequest createRequest(Object object, String baseUrl, String url, int method, Type streamClass, ResultCallback<T> callback) {
        LegacyEncryptedRequest request = new LegacyEncryptedRequest(method, concatUrl(baseUrl, url), buildSignedParams(
                object), createSuccessListener(streamClass, callback), createErrorListener(callback));
        return request;
    }

    private static String concatUrl(String baseUrl, String url) {
        return baseUrl + url;
    }

    public static <T extends NetResultBean> void enqueueRequest(Object object, String baseUrl, String url, Type streamClass, ResultCallback<T> callback) {
        enqueue(createRequest(object, baseUrl, url, Request.Method.POST, streamClass, callback));
    }

    /**
     * Always takes the encrypted path, with version "2.3".
     */
    private static HashMap<String, String> buildSignedParams(Object object) {
        return buildParams(true,object, "2.3", "");
    }

    private static HashMap<String, String> buildParams(boolean encrypted,Object object,String version,String versionKey) {
        Gson plainGson = new Gson();
        String str = plainGson.toJson(object);
        logInfo("getParams---str:"+str);

        // The plain Gson serializes the object. The adapter-backed Gson only reads the JSON back,
        // so the top-level Map is built by JsonMapAdapter.
        JsonMapAdapter adapter = new JsonMapAdapter();
        // 注册需要使用Adapter的type
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Map.class, adapter)
                .registerTypeAdapter(List.class, adapter)
                .create();

        // encrypted is true for the only caller, buildSignedParams, so this branch always runs; a
        // literal "&" would clash with the pair separator and throws IllegalArgumentException.
        if (encrypted) {
            if (str.contains("&")) {
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }

            StringBuffer params = new StringBuffer();
            Map<String, Object> matchs = gson.fromJson(str, Map.class);
            for (String key : matchs.keySet()) {
                params.append(key);
                params.append("=");
                // Values are appended in their string form, as JsonMapAdapter produced them.
                // Example: entries a=1 and b=x join to a=1&b=x once the trailing "&" is cut.
                params.append(matchs.get(key));
                params.append("&");
            }
            str = params.toString();
            if (!str.isEmpty() && str.endsWith("&")) {
                str = str.substring(0, str.length() - 1);
            }

        }

        logInfo(""+str);

        //构造返回值
        return buildEncodedParams(str,version, versionKey);
    }

    private static <T extends NetResultBean> Response.ErrorListener createErrorListener(final ResultCallback<T> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley error becomes NET_ERR; only the error message is logged, not the URL.
                if (null != callback) {
                    callback.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }

                if (null != volleyError) {
                    logInfo("" + volleyError.getMessage());
                }
            }
        };
    }

    private static <T extends NetResultBean> Response.Listener<String> createSuccessListener(final Type streamClass, final ResultCallback<T> callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                logInfo("response:" + response);

                    // Decrypts the Base64 AES body with the key and IV given here, and logs the
                    // result before parsing.
                    String  decryptResponse = AesCryptoUtil.aesDecryptFromBase64(response,
                            ByteStringDecoder.decode(new byte[]{}, new byte[]{}),
                            "0000000000000000");

                    logInfo("" + decryptResponse);

                    if (null != callback) {
                        // Only "0000" counts as success. Another code is forwarded with the
                        // server's message, and an empty body or a null parse gives SERVER_ERR.
                        // With a null callback, parsing is skipped.
                        if (!TextUtils.isEmpty(decryptResponse)) {
                            T streamData = new Gson().fromJson(decryptResponse, streamClass);
                            if (streamData != null && "0000".equals(streamData.getCode()))  {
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
            }
        };
    }

    /**
     * All logging in this class goes through logInfo to PayLogger.logWithTag at debug level.
     */
    private static void logMessage(String msg) {
        PayLogger.logWithTag("", msg);
    }

    static void logInfo(String msg){
        logMessage(msg);
    }
}
