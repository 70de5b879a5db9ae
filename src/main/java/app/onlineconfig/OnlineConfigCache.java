/*
 * Holds the online parameter map and the AB event map, storing both encrypted in the "onlineSp2"
 * preference store under "onlineJson2" and "onlineJsonAb", along with the server timestamp, the
 * elapsed-realtime moment it was saved, a zone time string and a request hash. Parameters load
 * lazily: the first getParams or getParamValue call reads both cached strings and runs
 * applyCachedConfig, which fills paramMap, passes the event filter on, hands the map to
 * OssUploader and then rebuilds configMap and eventNames from the AB JSON. The two apply methods
 * persist fresh server data first and then reparse it the same way. configMap also carries
 * "<event>_RETRY_COUNT" counters beside event payloads.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.AgentProvider;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.StatisticFilterConfig;
import decoder.ByteStringDecoder;

class OnlineConfigCache {
    private static final String KEY_SERVER_TIMESTAMP = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String KEY_SERVER_TIME_SAVED = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    private static final String KEY_ZONE_TIME = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * Volatile, so a markSynced call on one thread is visible to isSynced on any other.
     */
    private volatile boolean synced = false;

    /**
     * Keys of the last parsed AB object; getEventNames returns this same list, so callers see
     * later clears and removals.
     */
    private List<String> eventNames = new ArrayList<>(4);

    private String zoneTime;
    /**
     * Both time fields stay null until read from preferences or set by saveServerTime; null means
     * "not read yet", while 0 means nothing stored.
     */
    private Long serverTimestamp;
    private Long syncElapsedTime;
    private String requestHash;

    /**
     * AB event names map to their string payloads, plus retry counters under
     * "<event>_RETRY_COUNT"; the field stays null until parseAbConfig first parses an object.
     */
    private ConcurrentHashMap<String, String> configMap;
    private ConcurrentHashMap<String, String> paramMap;

    /**
     * Reads the saved elapsed-realtime value once, defaulting to 0 when none was stored, and keeps
     * it in memory for later calls.
     */
    private long getSyncElapsedTime() {
        if (syncElapsedTime == null) {
            syncElapsedTime = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), KEY_SERVER_TIME_SAVED, 0L);
        }
        return syncElapsedTime;
    }

    private static String getCachedString(String key) {
        // A missing key yields "" before decryption; values written by saveCachedString carry the
        // prefix that decryptIfPrefixed looks for.
        String value = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", key, "");
        return OnlineConfigUtils.decryptIfPrefixed(value);
    }

    private void saveCachedString(String key, String data) {
        String encryptData = OnlineConfigUtils.encryptWithPrefix(data);
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", key, encryptData);
    }

    /**
     * Replaces configMap with a new map instead of clearing it, so a map taken earlier from
     * getConfigMap keeps its old entries, and in-memory retry counters not present in the JSON are
     * dropped. On empty input, non-object JSON or any parse error, the current map and event list
     * are emptied instead.
     */
    private void parseAbConfig(String abJson) {
        try {
            if (!TextUtils.isEmpty(abJson)) {
                JsonObject abJsonObj = new JsonParser().parse(abJson).getAsJsonObject();
                if (null != abJsonObj) {
                    configMap = new ConcurrentHashMap<>(4);
                    eventNames.clear();
                    Set<String> keys = abJsonObj.keySet();
                    for (String key : keys) {
                        eventNames.add(key);
                        // Each value must be readable by getAsString; a nested object or a JSON
                        // null throws, and the whole parse falls through to clearing, even if some
                        // names were already added.
                        configMap.put(key, abJsonObj.get(key).getAsString());
                    }

                    OnlineConfigUtils.log(configMap.toString());
                    return;
                }
            }
        } catch (Exception e) {
            OnlineConfigUtils.log("\u89e3\u6790AB\u914d\u7f6e\u51fa\u73b0\u5f02\u5e38");
        }

        if (configMap != null) {
            configMap.clear();
        }

        if (eventNames != null) {
            eventNames.clear();
        }
    }

    /**
     * Applies the property JSON to paramMap, then the AB JSON. An empty string or "{}" leaves
     * paramMap as it was (empty when just created), and a parse failure empties it. Primitives are
     * stored by their string value and other elements as JSON text, e.g. {"a":1,"b":{"c":2}} gives
     * a→"1" and b→"{"c":2}". OssUploader.applyParams runs in every case.
     */
    private void applyCachedConfig(String propertyJson, String abJson) {
        if (paramMap == null) {
            paramMap = new ConcurrentHashMap<>();
        }

        if (!TextUtils.isEmpty(propertyJson) && !"{}".equals(propertyJson)) {
            try {
                JsonParser parser = new JsonParser();
                // A top-level array fails this cast and is handled by the catch below.
                JsonObject jsonObject = (JsonObject) parser.parse(propertyJson);
                paramMap.clear();
                Set<String> keys = jsonObject.keySet();
                for (String key : keys) {
                    String value = "";
                    JsonElement jsonElement = jsonObject.get(key);
                    if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                        value = jsonElement.getAsString();
                    } else if (jsonElement != null) {
                        value = jsonElement.toString();
                    }
                    if (value != null && key != null) {
                        paramMap.put(key, value);
                    }
                }

                // The "nds_event_filter" element is passed as-is, which is null when the key is
                // absent.
                StatisticFilterConfig.getInstance().updateFilters(jsonObject.get("nds_event_filter"));
            } catch (Exception e) {
                paramMap.clear();
            }
        }

        parseAbConfig(abJson);
        OssUploader.applyParams(paramMap);
    }

    /**
     * Used when the server reports unchanged parameters: the previously cached parameter JSON is
     * kept, stamped with the current user agent under "_cur_req_ver", and the new AB object
     * replaces the stored one. If the cached string is empty or not an object, the parse or cast
     * throws before saveAbConfig, so nothing is saved or applied.
     */
    public void applyRequestCache(Context context, JsonObject configValue) {

        JsonParser parser = new JsonParser();
        JsonObject extObj;

        String cachedParamJson = getCachedString("onlineJson2");

        try {
            extObj = (JsonObject) parser.parse(cachedParamJson);
            extObj.addProperty("_cur_req_ver", AgentProvider.getInstance().getUserAgent(context));
            String paramJson = extObj.toString();

            saveAbConfig(configValue);
            saveCachedString("onlineJson2", paramJson);
            applyCachedConfig(paramJson, configValue == null ? "" : configValue.toString());

            OnlineConfigUtils.log("\u8bf7\u6c42\u7f13\u5b58\u751f\u6548\u4e2d\uff0c\u7f13\u5b58\u53c2\u6570\u914d\u7f6e = " + paramJson);

        } catch (Exception e) {
            OnlineConfigUtils.log("\u8bf7\u6c42\u7f13\u5b58\u751f\u6548\u4e2d\uff0c\u672c\u5730\u914d\u7f6e\u5408\u5e76\u7248\u672c\u53f7\u5931\u8d25, exception:" + e.getMessage());
        }
    }

    /**
     * Counters are kept as decimal strings in configMap, so removeEvent with updateCache writes
     * them into the AB cache along with the events.
     */
    public void setRetryCount(String eventName, String value) {
        String retryEventName = eventName + "_RETRY_COUNT";
        configMap.put(retryEventName, value);
    }

    /**
     * Returns a copy, so callers can modify it without touching the cache.
     */
    public HashMap<String, String> getParams() {
        if (paramMap == null) {
            applyCachedConfig(getCachedString("onlineJson2"), getCachedString("onlineJsonAb"));
        }

        return new HashMap<>(paramMap);
    }

    public void markSynced() {
        synced = true;
        OnlineConfigUtils.log("\u901a\u77e5\u5728\u7ebf\u53c2\u6570\u5df2\u7ecf\u62ff\u5230, \u7ed3\u679c:true");
    }

    /**
     * Saves the server timestamp together with the device's elapsed realtime at receipt, so
     * getServerTimeNow can advance it by uptime instead of the wall clock; a null element keeps
     * the previous pair.
     */
    public void saveServerTime(JsonElement tsElement) {
        if (tsElement != null) {
            serverTimestamp = tsElement.getAsLong();
            syncElapsedTime = SystemClock.elapsedRealtime();

            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), KEY_SERVER_TIMESTAMP, serverTimestamp);
            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), KEY_SERVER_TIME_SAVED, syncElapsedTime);
        }
    }

    /**
     * Yields "" for an unknown key or for any failure while loading.
     */
    public String getParamValue(String key) {
        String value = "";
        try {
            if (paramMap == null) {
                applyCachedConfig(getCachedString("onlineJson2"), getCachedString("onlineJsonAb"));
            }
            if (paramMap.containsKey(key)) {
                value = paramMap.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * A zero server timestamp is what getServerTimeNow treats as unknown.
     */
    public void clearServerTime() {
        serverTimestamp = syncElapsedTime = 0L;
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), KEY_SERVER_TIMESTAMP, 0L);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), KEY_SERVER_TIME_SAVED, 0L);
    }

    /**
     * Drops the payload, the name in eventNames and the retry counter. With updateCache the
     * remaining map, other counters included, is serialized with Gson and stored as the new AB
     * cache, so the event is not loaded again on the next start.
     */
    public void removeEvent(String eventName, boolean updateCache) {
        configMap.remove(eventName);
        eventNames.remove(eventName);
        configMap.remove(eventName + "_RETRY_COUNT");

        if (updateCache) {
            String cacheValue = new Gson().toJsonTree(configMap).getAsJsonObject().toString();
            saveCachedString("onlineJsonAb", cacheValue);
        }
    }

    /**
     * Example: server time 1,000,000 saved at elapsed 50,000, then called at elapsed 80,000,
     * returns 1,000,000 + 30,000 = 1,030,000.
     */
    public long getServerTimeNow() {
        long serverTime = getServerTime();
        if (serverTime == 0) {
            return 0;
        }

        long nowElapsed = SystemClock.elapsedRealtime();

        long prevElapsed = getSyncElapsedTime();
        // A saved elapsed value above the current one means the device has rebooted since the
        // save, because elapsedRealtime restarts at boot, so the stored pair is cleared and 0
        // returned.
        if (prevElapsed == 0 || prevElapsed > nowElapsed) {
            clearServerTime();
            return 0;
        }
        long durationInRealtime = nowElapsed - prevElapsed;

        return serverTime + durationInRealtime;
    }

    public String getRequestHash() {
        return requestHash;
    }

    public List<String> getEventNames() {
        return eventNames;
    }

    /**
     * Used when the server sent new parameters: paramObj is stamped in place with the user agent
     * under "_cur_req_ver", then it and the AB object are saved and applied.
     */
    public void applyNonEffectiveCache(Context context, JsonObject paramObj, JsonObject configValue) {

        paramObj.addProperty("_cur_req_ver", AgentProvider.getInstance().getUserAgent(context));
        String paramJson = paramObj.toString();

        saveAbConfig(configValue);
        saveCachedString("onlineJson2", paramJson);
        applyCachedConfig(paramJson, configValue == null ? "" : configValue.toString());

        OnlineConfigUtils.log("\u8bf7\u6c42\u7f13\u5b58\u4e0d\u751f\u6548\uff0c\u4fdd\u5b58\u4e0b\u53d1\u7684\u53c2\u6570\u914d\u7f6e");
    }

    public boolean isSynced() {
        return synced;
    }

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    public void loadRequestHash() {
        // The request hash is stored without the encryption used for config strings; an empty
        // stored value leaves the field unchanged.
        String hashValue = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "");
        if (!TextUtils.isEmpty(hashValue)) {
            requestHash = hashValue;

            OnlineConfigUtils.log("getCachedRequestHash hashValue:" + hashValue);
        }
    }

    public void saveRequestHash(String hashValue) {
        requestHash = hashValue;

        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2",
                "REQUEST_HASH_KEY",
                hashValue);
    }

    /**
     * A missing counter counts as 0; a non-numeric stored value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getRetryCount(String eventName) {
        String retryEventName = eventName + "_RETRY_COUNT";
        String strRetryCount = configMap.get(retryEventName);
        if (strRetryCount != null) {
            return Integer.parseInt(strRetryCount);
        }
        return 0;
    }

    public long getServerTime() {
        if (serverTimestamp == null) {
            serverTimestamp = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), KEY_SERVER_TIMESTAMP, 0L);
        }
        return serverTimestamp;
    }

    public String getZoneTime() {
        if (zoneTime == null) {
            zoneTime = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), KEY_ZONE_TIME, "");
        }
        // An empty stored zone time is reported as null.
        return TextUtils.isEmpty(zoneTime) ? null : zoneTime;
    }

    /**
     * A null object stores "", which parseAbConfig treats as having no events.
     */
    public void saveAbConfig(JsonObject eventsObj) {
        if (eventsObj != null) {
            OnlineConfigUtils.log("" + eventsObj);
            saveCachedString("onlineJsonAb", eventsObj.toString());
        } else {
            saveCachedString("onlineJsonAb", "");
        }
    }

    public void saveZoneTime(JsonElement tsElement) {

        if (tsElement != null) {
            String zoneTimeStr = tsElement.getAsString();
            if (zoneTimeStr != null) {
                zoneTime = zoneTimeStr;
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), KEY_ZONE_TIME, zoneTimeStr);
            }
        }
    }

}
