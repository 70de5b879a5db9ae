/*
 * Lazily created singleton that gates and enriches analytics events before they are sent.
 * trackEvent is the entry point. For UI, element and game_behavior events, it only returns a
 * sampling decision that compares a persisted per-user ratio with an online threshold. For other
 * events, it reads or increments persisted counters keyed by game, mode and level, and writes the
 * count into the caller's map as total_count. It then updates the current game, mode and level,
 * captures video name, difficulty and mode level name, and adds recent network status. Events
 * tracked with flag 1 may also become the last event. An online comma-separated filter list is
 * loaded in the constructor and reloaded on app_home or app_run.
 */
package app.analytics;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.android.volley.RequestStatusRecord;
import com.android.volley.toolbox.Volley;
import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.AdzTagUtil;
import com.common.common.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventStatistics {
    /**
     * Volatile so the double-checked locking in getInstance never exposes a partly built object.
     */
    private static volatile EventStatistics instance;
    /**
     * Zero means not loaded yet. getUserRatio replaces it with a persisted value from 1 to 100.
     */
    private int userRatio = 0;
    /**
     * Stays -1 until a start-type event has been seen.
     */
    private int difficultyLevel = -1;
    /**
     * Updated only on game_start. It is volatile, so readers on other threads see the latest name.
     */
    private volatile String modeLevelName = "";
    private String gameName;
    private String mainGameName;
    private String modeName;
    private int modeLevel;
    private String lastEvent;
    private String videoName;
    /**
     * Raw online value that was last parsed successfully, kept so that an unchanged value skips
     * re-parsing.
     */
    private String lastFilterString = "";
    /**
     * Null until a non-empty online list parses. Events in it are never stored as the last event.
     */
    private List<String> eventFilterList;
    /**
     * Replaced wholesale by setProperties. getProperties hands out this same map.
     */
    private final HashMap<String, Object> properties = new HashMap<>(4);
    /**
     * Events in this list, and in the pay, ad and app lists below, are never stored as the last
     * event.
     */
    private final List<String> gamingEvents = Arrays.asList(
            "gaming"
            , "mode_gaming"
            , "level_gaming"
            , "app_run"
            , "ui_open"
            , "ui_close"
            , "element_use"
            , "game_background"
    );
    /**
     * For these events, video_name from the parameters is captured into videoName.
     */
    private final List<String> videoEvents = Arrays.asList(
            "video_show"
            , "video_click"
            , "video_play"
            , "video_success"
            , "video_unable"
            , ""
            , "video_fail"
    );
    private final List<String> payEvents = Arrays.asList(
            "pay_show"
            , "pay_click"
            , "pay_success"
            , "pay_fail"
            , "resume_request"
            , "resume_success"
            , "subscriptions_cancel"
            , "subscriptions_over"
            , "subscriptions_renew"
    );
    private final List<String> adEvents = Arrays.asList(
            decoder.ByteStringDecoder.decode(new byte[]{}, new byte[]{})
            , "ads_revenue"
            , decoder.ByteStringDecoder.decode(new byte[]{}, new byte[]{})
            , decoder.ByteStringDecoder.decode(new byte[]{}, new byte[]{})
            , "ad_success_duration"
            , decoder.ByteStringDecoder.decode(new byte[]{}, new byte[]{})
            , "inters_show_level"
            , "inters_click_level"
            , "video_click_level"
            , "Insertads_all"
            , "Insertads_select"
            , "Insertads_show"
            , "Insertads_nonet"
            , "Insertads_nonet_permission"
            , "stay_ad"
            , "stay_ads_show"
            , "stay_ads_click"
            , "stay_ads_destory"
            , "stay_receiver"
            , "stay_service"
            , "staty_activity"
            , "stay_permission"
    );
    /**
     * Note that app_home and app_run are excluded from the last event by these lists, yet they
     * still trigger a filter reload in recordLastEvent.
     */
    private final List<String> appEvents = Arrays.asList(
            "app_open"
            , "start_act"
            , "game_act"
            , "app_home"
            , "app_run_level"
            , "app_close"
            , "app_foreground"
            , "app_background"
            , "start_act_exception"
            , decoder.ByteStringDecoder.decode(new byte[]{}, new byte[]{})
            , "app_permisssion_agree"
            , "get_config"
            , "ads_revenue"
            , "ads_user_value"

    );
    /**
     * 需要记录网络请求状态的事件埋点
     */
    private final List<String> adAndAppEvents = Arrays.asList(
            "app_open"
            , "insert_select"
            , "insert_show"
            , "insert_close"
            , "video_click"
            , "video_play"
            , "video_success"
            , "video_fail"
            , decoder.ByteStringDecoder.decode(new byte[]{}, new byte[]{})
            , decoder.ByteStringDecoder.decode(new byte[]{}, new byte[]{})
            , "click_ad_cover_view"
            , "terminate_ad_activity"
            , "block_auto_popup_ad"
            , "report_exception_vc_activity"
            , "max_init_event"
            , "app_exception"
            , "user_feedback"
            , "ad_game_reward"
    );
    /**
     * Holds the caller's map itself, so later changes to that map show through getLastParams.
     */
    private HashMap<String,Object> lastParams;

    /**
     * Private so that getInstance is the only way to build the object. The filter list is read
     * once here and again on app_home or app_run.
     */
    private EventStatistics() {
        loadEventFilter();
    }

    /**
     * Adds the two recent_net keys only when Volley has a recent request record and the event is
     * listed in adAndAppEvents.
     */
    private void addNetStatus(String eventName, HashMap<String, Object> params) {
        RequestStatusRecord.RecentStatus networkInfo = Volley.getRecentRequestInfo();
        if (networkInfo == null) {
            return;
        }


        if (!adAndAppEvents.contains(eventName)) {
            return;
        }
        params.put("recent_net_status", networkInfo.getRequestSuccess());
        params.put("recent_net_bizname", networkInfo.getBizName());
    }

    /**
     * Counters are stored under tag GAME_PARAM with the given key, defaulting to 0. For example,
     * if 4 is stored, increase=true saves and returns 5, while increase=false returns 4 and writes
     * nothing.
     */
    private int countEvent(String gameName, boolean increase) {
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance();
        int value = sp.getIntWithTag("GAME_PARAM", gameName, 0);
        if (increase) {
            value++;
            sp.setIntWithTag("GAME_PARAM", gameName, value);
        }
        logFilter(gameName +" count:"+value);
        return value;
    }

    /**
     * The filter reload happens before the exclusion checks, so a reload is triggered even though
     * app_home and app_run are not stored themselves.
     */
    private void recordLastEvent(String eventName, HashMap<String, Object> eventParams) {
        if ("app_home".equals(eventName) ||
                "app_run".equals(eventName)) {
            loadEventFilter();
        }
        if (gamingEvents.contains(eventName) || payEvents.contains(eventName) || adEvents.contains(eventName) || appEvents.contains(eventName)) {
            return;
        }
        if (eventFilterList != null && eventFilterList.contains(eventName)) {
            LogUtil.log("COM-StatisticFilter","current event is filter by online filter, event = "+eventName);
            return;
        }
        lastEvent = eventName;
        lastParams = eventParams;
    }

    /**
     * Only the four start-type events update the difficulty, with -1 passed as the fallback to
     * objectToInt.
     */
    private void recordDifficulty(String eventName, HashMap<String, Object> eventParams) {
        if ("start".equals(eventName) ||
                "mode_start".equals(eventName) ||
                "game_start".equals(eventName) ||
                "game_continue".equals(eventName)) {
            this.difficultyLevel = AdzTagUtil.objectToInt(eventParams.get("mode_difficulty"), -1);
        }
    }

    private void recordVideoName(String eventName, HashMap<String, Object> eventParams) {
        if (videoEvents.contains(eventName)) {
            this.videoName = AdzTagUtil.objectToString(eventParams.get("video_name"));
        }
    }

    private void logFilter(String msg){
        LogUtil.log("COM-StatisticFilter",msg);
    }

    public static EventStatistics getInstance() {
        if (instance == null) {
            synchronized (EventStatistics.class) {
                if (instance == null) {
                    instance = new EventStatistics();
                }
            }
        }
        return instance;
    }

    /**
     * Uses an empty string as the fallback when mode_level_name is absent.
     */
    private void recordModeLevelName(String eventName, HashMap<String, Object> eventParams) {
        if ("game_start".equals(eventName)) {
            modeLevelName = AdzTagUtil.objectToStringOrDefault(eventParams.get("mode_level_name"),"");
        }
    }

    /**
     * An empty online value keeps whatever list was loaded before instead of clearing it. A value
     * equal to the last parsed one is skipped. Otherwise the value is split on commas and each
     * part is trimmed, so " a, b " becomes [a, b]. If parsing throws, the old list and
     * lastFilterString stay in place.
     */
    private void loadEventFilter() {
        String filterEvents_ = config.OnlineParams.getString("last_event_filter");
        if (TextUtils.isEmpty(filterEvents_)) {
            return;
        }
        if (filterEvents_.equals(lastFilterString)) {
            return;
        }
        if (!TextUtils.isEmpty(filterEvents_)) {
            try {
                String[] str = filterEvents_.split(",");
                List<String> temp = new ArrayList<>(Arrays.asList(str));
                for (int index = 0; index < temp.size(); index++) {
                    temp.set(index, temp.get(index).trim());
                }
                this.eventFilterList = temp;
                lastFilterString = filterEvents_;
                LogUtil.log("COM-StatisticFilter", "在线参数下发的last event过滤列表为 = "+this.eventFilterList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getGameName() {
        return gameName;
    }

    public HashMap<String,Object> getLastParams(){
        return lastParams;
    }

    /**
     * Clears the map first, so empty input, "{}" or unparsable JSON all leave it empty. Gson maps
     * JSON numbers to Double here, so {"k":1} stores k as 1.0.
     */
    public void setProperties(String customParam) {
        properties.clear();
        if (!TextUtils.isEmpty(customParam)
                && !"{}".equals(customParam)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> temp = gson.fromJson(customParam, type);
                if (temp != null && !temp.isEmpty()) {
                    properties.putAll(temp);
                }
            } catch (Exception e) {
                logFilter("parse properties failed, properties: "+customParam);
            }
        }
    }

    public String getModeLevelName() {
        return modeLevelName==null?"":modeLevelName;
    }

    public int getModeLevel() {
        return modeLevel;
    }

    /**
     * Missing names become "undefine". mode_level is 0 until a level event sets it.
     */
    public HashMap<String, Object> buildGameInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(gameName)) {
            params.put("game_name", gameName);
        } else {
            params.put("game_name", "undefine");
        }
        if (!TextUtils.isEmpty(modeName)) {
            params.put("mode_name", modeName);
        } else {
            params.put("mode_name", "undefine");
        }
        params.put("mode_level", modeLevel);
        return params;
    }

    /**
     * A missing or zero threshold turns sampling off. Otherwise users whose ratio is at or below
     * the threshold pass: with ratio 37, a threshold of 50 returns true and a threshold of 30
     * returns false.
     */
    public boolean checkGameBehaviorRatio() {
        int ratio = getUserRatio();
        int GameBehaviorRatio = AdzTagUtil.objectToInt(com.common.common.AppConfig2.getOnlineConfigParams("GameBehaviorRatio"), 0);
        logFilter("GameBehaviorRatio,mRatio:" + ratio + ",GameBehaviorRatio:" + GameBehaviorRatio);
        if (GameBehaviorRatio == 0) {
            return false;
        } else {
            return ratio <= GameBehaviorRatio;
        }
    }

    /**
     * Follows the same rule as checkGameBehaviorRatio, using the AdReportRatio threshold.
     */
    public boolean checkAdReportRatio() {
        int ratio = getUserRatio();
        int AdReportRatio = AdzTagUtil.objectToInt(com.common.common.AppConfig2.getOnlineConfigParams("AdReportRatio"), 0);
        logFilter("AdReportRatio,mRatio:" + ratio + ",AdReportRatio:" + AdReportRatio);
        if (AdReportRatio == 0) {
            return false;
        } else {
            return ratio <= AdReportRatio;
        }
    }

    /**
     * eventName must not be null. For the three UI-type events and game_behavior, the method
     * returns the sampling result and does nothing else: no counters, no recorders, no network
     * status.
     */
    public boolean trackEvent(String eventName, HashMap<String, Object> eventParams, int... operations) {
        if (eventName.equals("ui_open")
                || eventName.equals("ui_close")
                || eventName.equals("element_use")) {
            return checkUiRatio();
        }
        if ("game_behavior".equals(eventName)) {
            return checkGameBehaviorRatio();
        }
        if (eventName.equals("start") || eventName.equals("gaming")) {
            // String.valueOf turns a missing game_name into the text "null", which then serves as
            // the counter key.
            String game = String.valueOf(eventParams.get("game_name"));
            boolean increase = eventName.equals("start");
            eventParams.put("total_count", countEvent(game, increase));

            // Moving to a different game clears mode and level. The first start, while gameName is
            // still null, clears nothing.
            if (increase) {
                if (gameName != null && !gameName.equals(game)) {
                    modeName = "";
                    modeLevel = 0;
                }
                gameName = game;
            }
        }

        if (eventName.equals("mode_start") || eventName.equals("mode_gaming")) {
            String game = String.valueOf(eventParams.get("game_name"));
            String mode = String.valueOf(eventParams.get("mode_name"));
            String key;
            // The string from valueOf is never null, so the key is empty only when game_name is an
            // empty string. For example, game puzzle with mode classic gives the key
            // puzzle_classic.
            if (TextUtils.isEmpty(game)) {
                key = "";
            } else {
                key = game + "_" + mode;
            }
            boolean increase = eventName.equals("mode_start");
            eventParams.put("total_count", countEvent(key, increase));

            // Changing mode resets the level. The game is also taken from this event.
            if (increase) {
                if (modeName != null && !modeName.equals(mode)) {
                    modeLevel = 0;
                }
                gameName = game;
                modeName = mode;
            }
        }

        if (eventName.equals("game_start") || eventName.equals("level_gaming") || eventName.equals("game_continue")) {
            String game = String.valueOf(eventParams.get("game_name"));
            String mode = String.valueOf(eventParams.get("mode_name"));
            int level = AdzTagUtil.objectToInt(eventParams.get("mode_level"), 0);
            String gamePrefix;
            if (TextUtils.isEmpty(game)) {
                gamePrefix = "";
            } else {
                gamePrefix = game + "_";
            }

            String modePrefix;
            if (TextUtils.isEmpty(mode)) {
                modePrefix = "";
            } else {
                modePrefix = mode + "_";
            }
            // Empty parts are left out of the key: puzzle, classic, 3 gives puzzle_classic_3, and
            // an empty mode gives puzzle_3. A missing level counts as 0.
            String key = gamePrefix + modePrefix + level;
            boolean increase = eventName.equals("game_start");
            eventParams.put("total_count", countEvent(key, increase));
            // game_start and game_continue move the current position. level_gaming only reads its
            // counter.
            if (increase || eventName.equals("game_continue")) {
                gameName = game;
                modeName = mode;
                modeLevel = level;
            }
        }
        // These recorders run after counting, so total_count is already in the map when network
        // status is added.
        recordVideoName(eventName, eventParams);
        recordDifficulty(eventName, eventParams);
        recordModeLevelName(eventName, eventParams);
        addNetStatus(eventName, eventParams);

        // The last event is recorded only when the operations include flag 1, as tested by
        // EventTracker.hasFlag.
        boolean fromProvider = EventTracker.hasFlag(1, operations);
        if (fromProvider) {
            recordLastEvent(eventName, eventParams);
        }
        // Every event that gets past the sampling checks above is accepted.
        return true;
    }

    public int getDifficulty() {
        return difficultyLevel;
    }

    public boolean checkUiRatio() {
        int ratio = getUserRatio();
        int UIAndElementRatio = AdzTagUtil.objectToInt(com.common.common.AppConfig2.getOnlineConfigParams("UIAndElementRatio"), 0);
        logFilter("UIAndElementFilter,mRatio:"+ratio+",UIAndElementRatio:"+UIAndElementRatio);
        if (UIAndElementRatio == 0) {
            return false;
        } else {
            return ratio <= UIAndElementRatio;
        }
    }

    public String getLastEvent() {
        return lastEvent;
    }

    public String getVideoName() {
        return videoName;
    }

    /**
     * The ratio is cached in the field, then in shared preferences under app_user_ratio. Because
     * the drawn value is persisted, the device keeps the same sampling bucket across launches.
     */
    public int getUserRatio() {
        if (userRatio == 0) {
            userRatio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "app_user_ratio", 0);
            if (userRatio == 0) {
                //从1~100中随机一个数字，用于埋点的时候过滤掉数据
                userRatio = com.common.common.utils.DensityUtil.randomInt(1, 100);
                SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "app_user_ratio", userRatio);
            }
        }
        return userRatio;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }

    public String getModeName() {
        return modeName;
    }

    /**
     * Reads MAIN_GAME_NAME from the manifest meta-data and uses an empty string when the key is
     * absent. Any failure, including missing meta-data, leaves the field null. The lookup then
     * runs again on the next call, and this call returns null.
     */
    public String getMainGameName() {
        if (mainGameName == null) {
            try {
                ApplicationInfo applicationInfo = com.common.common.utils.appinfo.PackageInfoLoader
                        .getApplicationInfo(UserAppHelper.getApplication());
                mainGameName = applicationInfo.metaData.get("MAIN_GAME_NAME") == null ? "" : AdzTagUtil.objectToString(applicationInfo.metaData.get("MAIN_GAME_NAME"));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mainGameName;
    }
}
