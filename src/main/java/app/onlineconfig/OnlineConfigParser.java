/*
 * Interprets the decrypted config reply: server time and zone time are stored from any reply that
 * parses as an object, then, for code "0000", either the cached parameters are reused when
 * paramValueMap says "same", or the reply goes through OssUploader and, if that succeeds, the new
 * hash and parameters are saved. The returned ReportSwitches pair tells the caller whether the
 * reply was accepted and whether it was the unchanged case.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class OnlineConfigParser
{
    private final OnlineConfigCache cache;
    private final OssUploader uploader;
    
    public OnlineConfigParser(OnlineConfigManager manager, OnlineConfigCache cache, OnlineConfigReporter reporter) {
        this.cache = cache;
        this.uploader = new OssUploader(manager, reporter);
    }
    
    /**
     * Reads the hash from the object it is given, which handleResponse passes as the top-level
     * reply; an empty hash is logged but not stored.
     */
    private void saveRequestHash(JsonObject json) {
        if (json.has("resultHashCode")) {
            String hashCode = json.get("resultHashCode").getAsString();
            if (!TextUtils.isEmpty(hashCode)) {
                cache.saveRequestHash(hashCode);
            }
            OnlineConfigUtils.log("\u4fdd\u5b58\u4e0b\u53d1\u7684\u53c2\u6570\u914d\u7f6e\uff0chash = " + hashCode);
        }
    }
    
    private boolean isResultSame(JsonObject json) {
        return json.has("resultCache") && "same".equals(json.get("resultCache").getAsString());
    }
    
    /**
     * Any exception, such as a missing "code" or a paramValueMap that is not an object, is caught
     * and yields (false, false); a non-"0000" code or a failed upload also yields (false, false).
     * Time values saved before the failure stay saved.
     */
    ReportSwitches handleResponse(final Context context, final String json) {
        boolean validResponse = false;
        boolean result = false;
        try {
            final JsonElement jsonEle = new JsonParser().parse(json);
            final JsonObject jsonObj = jsonEle.getAsJsonObject();
            this.cache.saveServerTime(jsonObj.get("unixTimeStamp"));
            this.cache.saveZoneTime(jsonObj.get("zoneTime"));
            final JsonElement codeEle = jsonObj.get("code");
            if (codeEle.isJsonPrimitive()) {
                final String responseCode = codeEle.getAsJsonPrimitive().getAsString();
                OnlineConfigUtils.log("" + responseCode);
                if ("0000".equals(responseCode)) {
                    final JsonElement abValueJsonElement = jsonObj.get("abValueMap");
                    JsonObject abValueMap = null;
                    if (abValueJsonElement != null) {
                        abValueMap = abValueJsonElement.getAsJsonObject();
                    }
                    final JsonObject defaultValueMap = (JsonObject)jsonObj.get("paramValueMap");
                    result = this.isResultSame(defaultValueMap);
                    if (result) {
                        this.cache.applyRequestCache(context, abValueMap);
                    }
                    else {
                        // The upload comes before the hash and parameters are saved, so a failed
                        // upload leaves the old hash and cached parameters in place.
                        if (!this.uploader.upload(context, jsonObj)) {
                            OnlineConfigUtils.log("\u8bf7\u6c42OSS\u8fc7\u7a0b\u51fa\u73b0\u5f02\u5e38\uff0c\u672c\u6b21\u8bf7\u6c42\u4e0d\u751f\u6548\u3002");
                            return new ReportSwitches(validResponse, result);
                        }
                        this.saveRequestHash(jsonObj);
                        this.cache.applyNonEffectiveCache(context, defaultValueMap, abValueMap);
                    }
                    validResponse = true;
                }
            }
        }
        catch (Exception e) {
            OnlineConfigUtils.log("" + e);
        }
        return new ReportSwitches(validResponse, result);
    }
}
