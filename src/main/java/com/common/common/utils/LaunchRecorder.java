/*
 * Keeps app launch statistics in preferences behind a process-wide singleton: a total launch count
 * per user agent, a count for the current launcher day, the previous launch time, the first-run
 * time and counters of distinct days. The constructor loads the total and stamps the launch time,
 * and recordLaunch later bumps the counters. getLaunchDays and getDayCounter derive day numbers
 * from the first-run time. initLaunchRecord gates both day counters. Game-type apps read first-run
 * and play data from PrefsCache. Other apps use UserAppHelper prefs and migrate once from
 * PrefsCache when the oldVersion.txt asset exists.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.UserAppHelper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import dateutil.DateFormatHolder;
import decoder.ByteStringDecoder;

public class LaunchRecorder {

    private static volatile LaunchRecorder instance;

    /**
     * Total launches for the current user agent; the constructor loads it and recordLaunch
     * increments it.
     */
    private int launcherDays = 0;

    /**
     * Launch count stored under the key for AppConfig2's launcher-day value; it stays 0 until
     * recordLaunch runs.
     */
    private int launchersToday = 0;

    /**
     * Set to true only when recordLauncherDay finds no stored count for the current launcher day;
     * it is never reset.
     */
    private boolean isNewUser = false;

    /**
     * The boxed counters stay null until first use, so each is read from SharedPreferencesUtil at
     * most once per instance and kept in memory afterwards.
     */
    private Integer dayCount;

    private Integer launchCount;

    private Integer lastRecordedDay;

    /**
     * Highest retention day already counted by getLaunchCounter; a stored -1 means no baseline was
     * ever written.
     */
    private Integer maxRecordedLaunch;
    /**
     * 上次启动时间
     */
    private long lastLaunchTime = 0;

    /**
     * First-run time in milliseconds, set by getDaysSinceFirstPlay. getDayCounter treats 0 as day
     * 1, so its result depends on that method having run first.
     */
    private long firstPlayMillis;

    /**
     * Once initLaunchRecord clears this flag, both counters return 0 and getLaunchDays returns -1
     * for the rest of the process.
     */
    private boolean enabled = true;

    private LaunchRecorder(){
        final Application application = UserAppHelper.getApplication();
        final String userAgent = UserAppHelper.getUserAgent(application);
        String prefKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{}) + userAgent;
        launcherDays = UserAppHelper.getPrefInt(prefKey, 0);
        // Reads the previous launch timestamp before it is overwritten, so getLastLaunchTime
        // reports the launch before this one.
        recordLastLaunchTime();
    }
    /**
     * 获取播放次数
     * @param context
     * @return
     */
    public static int getPlayTimes(Context context) {
        int userPlayTimes = 0;
        // A null context yields 0, and otherwise the result is at least 1. Game apps only read
        // PrefsCache and never persist the default.
        if(context != null){
            boolean isGameApp = AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName());
            if(isGameApp){
                userPlayTimes = PrefsCache.getInstance(context).getInt("user_playTimes",0);
                if(userPlayTimes == 0){
                    userPlayTimes = 1;
                }
            }else{
                userPlayTimes = UserAppHelper.getPrefInt("user_playTimes",0);
                // One-time migration: when the own pref is empty and the old-version asset is
                // present, the PrefsCache value is copied over, even if it is 0.
                if(userPlayTimes == 0 && hasAssetFile("oldVersion.txt")){
                    userPlayTimes = PrefsCache.getInstance(context).getInt("user_playTimes",0);
                    UserAppHelper.setPrefInt("user_playTimes",userPlayTimes);
                }
                if(userPlayTimes == 0){
                    userPlayTimes = 1;
                    UserAppHelper.setPrefInt("user_playTimes",userPlayTimes);
                }
            }
        }
        return userPlayTimes;
    }
    /**
     * 获取首次运行时间
     * @param context
     * @return
     */
    public static int getFirstPlayTime(Context context) {
        int firstPlayTime = 0;
        if(context != null){
            boolean isGameApp = AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName());
            if(isGameApp){
                firstPlayTime = PrefsCache.getInstance(context).getInt("user_firstPlayTime",0);
                if(firstPlayTime == 0){
                    // Time is in seconds since the epoch. In the game branch it is not saved, so
                    // each call returns the current time until the value is stored elsewhere.
                    firstPlayTime = (int)(System.currentTimeMillis()/1000L);
                }
                return firstPlayTime;
            }else{
                firstPlayTime = UserAppHelper.getPrefInt("user_firstPlayTime",0);
                if(firstPlayTime == 0){
                    if(hasAssetFile("oldVersion.txt")){
                        firstPlayTime = PrefsCache.getInstance(context).getInt("user_firstPlayTime",0);
                        UserAppHelper.setPrefInt("user_firstPlayTime",firstPlayTime);
                    }
                }
                if(firstPlayTime == 0){
                    firstPlayTime = (int)(System.currentTimeMillis()/1000L);
                    UserAppHelper.setPrefInt("user_firstPlayTime",firstPlayTime);
                }
                return firstPlayTime;
            }
        }
        return  firstPlayTime;
    }

    public static LaunchRecorder getInstance(){
        if(instance == null){
            synchronized (LaunchRecorder.class){
                if(instance == null){
                    // Double-checked locking; the volatile field makes the constructed instance
                    // visible to other threads.
                    instance = new LaunchRecorder();
                }
            }
        }
        return instance;
    }

    private void recordLauncherDay(Context context){
        int oldLauncherDays = AppConfig2.getLauncherDays(context);
        String prefKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{}) + oldLauncherDays;
        launchersToday = UserAppHelper.getPrefInt(prefKey, 0);
        // A missing count marks a new user; the count is then incremented and written back, so the
        // first launch stores 1.
        if (launchersToday == 0) {
            isNewUser = true;
        }
        UserAppHelper.setPrefInt(prefKey, ++launchersToday);
    }

    private static boolean  hasAssetFile(String path){
        Application application = UserAppHelper.getApplication();
        AssetManager assets = application.getAssets();
        try{
            // The asset is only opened and closed to test that it exists. Any exception, including
            // a missing file, logs the path and returns false.
            InputStream inputStream = assets.open(path);
            inputStream.close();
            return true;
        }catch(Exception e){
            e.printStackTrace();
            LogUtil.log("COM-AppLuncherDay", path + "");
            return false;
        }

    }

    public int getLaunchDays(Context context) {
        int retDay =  getDaysSinceFirstPlay(context);
        // Returns -1 when tracking is disabled, so callers can tell it apart from a real count of
        // at least 1.
        if (!initLaunchRecord(retDay)) {
            return -1;
        }
        return getLaunchCounter(retDay);
    }

    /**
     * The baseline is created only on retention day 1. Example: fresh install on day 1 stores 1
     * and enables counting, while a missing baseline on day 3 disables counting for good. Once
     * loaded, the stored value is not checked again.
     */
    public boolean initLaunchRecord(int currentRetDay) {
        if (!enabled) {
            return false;
        }
        if (maxRecordedLaunch == null) {
            maxRecordedLaunch = SharedPreferencesUtil.getInstance().getInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (maxRecordedLaunch == -1) {
                if (currentRetDay == 1) {
                    SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), currentRetDay);
                    maxRecordedLaunch = currentRetDay;
                } else {
                    enabled = false;
                    return false;
                }
            }
        }
        return true;
    }

    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    /**
     * True only when AppInstallInfo reports both the install version and the first launch.
     */
    public boolean isPolicyAccepted() {
        final Application application = UserAppHelper.getApplication();
        boolean installVersion = AppInstallInfo.getInstance().isInstallVersion(application);
        boolean firstLaunched = AppInstallInfo.getInstance().isFirstLaunch(application);
        return installVersion && firstLaunched;
    }

    public int getLauncherDays() {
        return launcherDays;
    }

    public int getLaunchCounter(int currentRetDay) {
        if (!initLaunchRecord(currentRetDay)) {
            return 0;
        }
        if (launchCount == null) {
            launchCount = SharedPreferencesUtil.getInstance().getInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (launchCount == -1) {
                launchCount = 1;
                SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), launchCount);
            }
        }
        // Counts each new, higher retention day once, not each launch. Example: max 1, day 3 gives
        // count 2 and max 3. Another call on day 3 changes nothing, and skipped days are never
        // added.
        if (currentRetDay > maxRecordedLaunch) { //可以计数
            maxRecordedLaunch = currentRetDay;
            SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), maxRecordedLaunch);
            launchCount++;
            SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), launchCount);
        }
        return launchCount;
    }

    public int getDayCounter(int currentRetDay) {
        if (!initLaunchRecord(currentRetDay)) {
            return 0;
        }
        int compareDay = 1;
        if (firstPlayMillis != 0) {
            // Whole days since first run, plus 1. Example: first run 36 hours ago gives 1 + 1 = 2.
            // A negative result, when the clock is earlier than the first run, is clamped to 1.
            compareDay = 1 + (int) ((System.currentTimeMillis() - firstPlayMillis) / 86400L / 1000L);
            if (compareDay <= 0) {
                compareDay = 1;
            }
        }
        if (lastRecordedDay == null) {
            lastRecordedDay = SharedPreferencesUtil.getInstance().getInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            // The first call stores the current day as baseline without counting it, so dayCount
            // starts at 1 on whatever day tracking begins.
            if (lastRecordedDay == -1) {
                lastRecordedDay = compareDay;
                SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), lastRecordedDay);
            }
        }
        if (dayCount == null) {
            dayCount = SharedPreferencesUtil.getInstance().getInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), -1);
            if (dayCount == -1) {
                dayCount = 1;
                SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), dayCount);
            }
        }
        if (compareDay > lastRecordedDay) {//可以计数
            lastRecordedDay = compareDay;
            SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), lastRecordedDay);
            dayCount++;
            SharedPreferencesUtil.getInstance().setInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), dayCount);
        }
        return dayCount;
    }

    public void recordLastLaunchTime(){
        String prefKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
        long tempTime = SharedPreferencesUtil.getInstance().getLong(prefKey, 0);
        lastLaunchTime = tempTime;
        final long curTime = System.currentTimeMillis();
        // The stored stamp only moves forward; if the clock goes back, the later stamp is kept.
        if (curTime > lastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong(prefKey, curTime);
        }
        LogUtil.log("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime..>" + curTime);
    }

    /**
     * Increments the per-user-agent total, then the count for the current launcher day.
     */
    public void recordLaunch(Context context) {
        final String userAgent = UserAppHelper.getUserAgent(context);
        String prefKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{}) + userAgent;
        launcherDays = UserAppHelper.getPrefInt(prefKey, 0);
        UserAppHelper.setPrefInt(prefKey, ++launcherDays);
        recordLauncherDay(context);
        if( LogUtil.isDebug) { //调试logcat查看
            final String info = userAgent + "" + launcherDays + "" + launchersToday + "";
            UserAppHelper.logWithTag("COM-AppLuncherDay", info);
        }
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public int getInstallLaunchDays() {
        // Returns the launch total only when AppInstallInfo does not report an install version,
        // and 0 otherwise.
        if (!AppInstallInfo.getInstance().isInstallVersion(UserAppHelper.getApplication()))
            return launcherDays;
        return 0;
    }

    /**
     * 获取距首次运行的天数
     * @return
     */
    public int getDaysSinceFirstPlay(Context context) {
        // A null context falls back to the Application, and 0 is returned if that is null too.
        if(context == null){
            context = UserAppHelper.getApplication();
        }
        if(context == null){
            return 0;
        }
        long firstPlayTime = 0;
        boolean isGameApp = AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName());
        if(isGameApp){
            firstPlayTime = PrefsCache.getInstance(context).getInt("user_firstPlayTime",0);
            // The stored value is in seconds. The game branch writes no default, so a missing
            // value leaves 0 and the method returns 1 below.
            firstPlayTime = firstPlayTime *1000;
        }else{
            firstPlayTime = UserAppHelper.getPrefInt("user_firstPlayTime",0);
            if(firstPlayTime == 0){
                if(hasAssetFile("oldVersion.txt")){
                    firstPlayTime = PrefsCache.getInstance(context).getInt("user_firstPlayTime",0);
                    UserAppHelper.setPrefInt("user_firstPlayTime",(int)firstPlayTime);
                }
            }
            if(firstPlayTime == 0){
                firstPlayTime = System.currentTimeMillis()/1000L;
                // Non-game apps record the current time on first call, so later calls measure from
                // it and this branch never reaches the zero case.
                UserAppHelper.setPrefInt("user_firstPlayTime",(int)firstPlayTime);
            }
            firstPlayTime = firstPlayTime *1000;
        }

        firstPlayMillis = firstPlayTime;
        if (firstPlayMillis == 0) { //首次运行，返回1
            if( LogUtil.isDebug) {
                final long curTime = System.currentTimeMillis();
                TimeZone timezone = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat dateFormat = DateFormatHolder.getDateFormat();
                String dateString = DensityUtil.formatTime(curTime, dateFormat, timezone);
                String info = String.format(Locale.ENGLISH, "%s:%s", "首次运行，记录时间", dateString);
                UserAppHelper.logWithTag("COM-AppLuncherDay", info);
            }
            return 1;
        }
        if (firstPlayMillis > 0) {
            final long curTime = System.currentTimeMillis();
            if( LogUtil.isDebug) {
                TimeZone timezone = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat dateFormat = DateFormatHolder.getDateFormat();
                String dateStringFirst = DensityUtil.formatTime(firstPlayMillis, dateFormat, timezone);
                String dateStringNow = DensityUtil.formatTime(curTime, dateFormat, timezone);
                String info = String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", dateStringFirst, dateStringNow);
                UserAppHelper.logWithTag("COM-AppLuncherDay", info);
            }
            // Adds 1 so the first-run day is day 1. Example: a daysBetween result of 2 gives day
            // 3. A negative first-run time falls through to 0.
            return DensityUtil.daysBetween(firstPlayMillis,curTime) + 1; //记录首次运行时间后，正式累计时间。
        }
        return 0;
    }
}
