/*
 * Reads location switches from ConstantReader and fetches location data from a remote service
 * through Volley. requestLocation queues a GET on the shared request queue. The response listener
 * decrypts the body with CryptoUtils.decrypt under a decoded key and reports it through
 * LocationCallback. The error listener passes the Volley error text to the same callback.
 * getTimeZoneOffsetHours converts the default zone's raw offset to hours.
 */
package com.common.common.utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.common.common.HostConstants;
import com.common.common.UserAppHelper;
import com.common.common.ConstantReader;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import decoder.ByteStringDecoder;

public class LocationUtils {

    /***
     * return "true": 是欧盟国家， "false": 不是欧盟国家
     * @return
     */
    public static boolean isEeaLocationAllowed(){
        // The EEA constant defaults to true, so unless it is set false the result depends only on
        // the AppLocation switch.
        boolean isEeaLocation = ConstantReader.getBooleanConstant("AppLocationEEA", true);
        return isLocationEnabled() && isEeaLocation;
    }

    /***
     * return "true": 开启， "false": 关闭
     * @return
     */
    public static boolean isLocationEnabled(){
        // Both checks read the same constant. A value other than 0 or 1 makes isLocationEnabled
        // and isLocationDisabled both false.
        return ConstantReader.getIntConstant("AppLocation", 0) == 1;
    }

    public static boolean isLocationDisabled() {
        return ConstantReader.getIntConstant("AppLocation", 0) == 0;
    }

    /***
     * 获取定位信息
     */
    public static void requestLocation(final LocationCallback callback) {
        String reqURL = "https://api.service.example:8612/LocationServ/getLocation";
        LogUtil.log("COM-LocationUtils","requestLocation URL = " + reqURL);
        // The key is decoded once when the request is built and captured by the listener.
        final String finalKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
        StringRequest locationReq = new StringRequest(Request.Method.GET, reqURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // With no callback the response is dropped before decryption.
                if (callback == null) {
                    return;
                }
                LogUtil.log("COM-LocationUtils","解密前的数据---response：" + response);
                String decryptData = CryptoUtils.decrypt(finalKey, response);
                LogUtil.log("COM-LocationUtils","解密后的json数据---decryptData：" + decryptData);

                if (decryptData == null) {
                    callback.onFail("decrypt failed");
                } else {
                    callback.onSuccess(decryptData);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFail(error.toString());
                }
            }
        }) {

            @Override
            public String getBizName() {
                return HostConstants.DADS.getBizName();
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };
        // The request is queued asynchronously, and the callback runs later from Volley's listener
        // delivery, not inside this call.
        VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue().add(locationReq);
    }

    public interface LocationCallback {
        void onSuccess(String info);
        void onFail(String error);
    }

    /**
     * 获取当前时区
     * @return
     */
    public static float getTimeZoneOffsetHours() {
        TimeZone tz = TimeZone.getDefault();
        int offsetMillis = tz.getRawOffset();
        // The raw offset ignores daylight saving. Going through minutes keeps fractional zones;
        // for example, 19800000 ms is 330 minutes, which gives 5.5 hours.
        float offsetHour = TimeUnit.MINUTES.convert(offsetMillis, TimeUnit.MILLISECONDS) * 1.0f / 60;
        return offsetHour;
    }
}
