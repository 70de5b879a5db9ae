/*
 * Process-wide helper: a lazily created singleton that holds the Application, startup flags and a
 * table of startup task states, plus many static methods that forward to device, channel, session,
 * preference and logging utilities. initSdk sets up the store, work manager, channel, encryption
 * and analytics modules, then registers a network interceptor that passes request outcomes to
 * NetworkMonitor. Startup tasks are registered by loadTaskStatus, completed by markTaskDone and
 * checked by allTasksDone, and persistent tasks keep their done flag in shared preferences across
 * launches. exitApp records close events, runs exit hooks, kills the app's processes and exits the
 * VM.
 */
package com.common.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.store.CMStore;
import com.common.common.store.StoreListener;
import com.common.common.utils.ActivityTracker;
import com.common.common.utils.AgentProvider;
import com.common.common.utils.AppExitHelper;
import com.common.common.utils.AppInstallInfo;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DensityUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.DiagnosticManager;
import com.common.common.utils.EventRecorder;
import com.common.common.utils.FileUriHelper;
import com.common.common.utils.LogUtil;
import com.common.common.utils.SessionManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.UnionIdUtils;
import com.common.common.workmanager.WorkManager;

import app.analytics.EventTracker;
import app.analytics.NetworkMonitor;

import decoder.ByteStringDecoder;

import worker.WorkManagerCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/***
 * COM tool for apk
 **/
public class UserAppHelper {

    /**
     * Written by recordActivityName with the fully qualified class name of the last activity
     * passed in.
     */
    public static String currentActivityClassName = "";

    /**
     * Static, so it outlives instances; attachContext sets it so the start message is logged only
     * on the first attach.
     */
    protected static boolean appStarted;
    /**
     * Set by exitApp just before processes are killed and cleared by resetExiting.
     */
    protected static boolean exiting;
    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * object.
     */
    private static volatile UserAppHelper instance;
    public static String activityName;
    private static boolean appReady = false;
    /**
     * Taken from UserAppEnv when the singleton is built; attachContext replaces it when it
     * receives an Application.
     */
    private Application application = UserAppEnv.getAppMain();
    /**
     * Returned by isStarted; starts true.
     */
    private boolean alive = true;
    private boolean initialized = false;
    protected Context appContext = null;
    /**
     * Callbacks run by notifyListeners; while it is null there is nothing to notify.
     */
    private List<TaskCallback> listeners;
    /**
     * Maps each startup task name to its done flag; any false or null entry makes allTasksDone
     * return false.
     */
    private Map<String, Boolean> taskStatus = new HashMap<>();
    protected boolean infoRestored = false;
    protected boolean enabled;

    //init CMStore
    private void initCMStore(final Context context) {
        // The listener gives CMStore the passed context and ties its debug queries and log output
        // to AppConfig.debugEnabled, so the store logs only while that flag is true.
        CMStore.init(context, new StoreListener() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public boolean isDebug() {
                return UserAppHelper.isDebugEnabled();
            }

            @Override
            public void log(String tag, String msg) {
                if (UserAppHelper.isDebugEnabled()) {
                    Log.i(tag, msg);
                }
            }
        });
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that passed the outer check together from both building one.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null)
                    instance = new UserAppHelper();
            }
        }
        return instance;
    }


    public static Application getApplication() {
        // Any static helper that calls this also creates the singleton if it does not exist yet.
        return getInstance().application;
    }

    public static boolean isDebugEnabled() {
        return AppConfig.debugEnabled;
    }

    public static String getBuildInfo() {
        return UnionIdUtils.getInstance().loadUmengAppKey();
    }

    /**
     * 获取渠道id
     *
     * @deprecated Use {@link ChannelUtil#resolveChannel()} instead
     */
    @Deprecated
    public static String getChannelId() {
        return ChannelUtil.getInstance().resolveChannel();
    }

    /**
     * 获取应用类型名称
     */
    public static AppType getAppTypeName() {
        return AppConfig.appType;
    }

    public static void setAppType(AppType appType) {
        AppConfig.appType = appType;
    }

    public static int getDebugLevel() {
        // Reads the same decoded key that setDebugLevel writes, with -2 returned when nothing is
        // stored.
        return getPrefInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), -2);
    }


    public static boolean isAppReady() {
        return appReady;
    }

    public static void setAppReady() {
        // Never cleared, because the field is private and only this method writes it.
        appReady = true;
    }

    public static boolean isCompatibleChannel() {
        boolean value = false;
        if (ChannelUtil.getInstance().resolveChannel().contains("")){
            value = ConstantReader.getBooleanConstant("", false);
        }
        return value;
    }

    public static boolean isExiting() {
        // While no Application is known, the app is reported as exiting.
        if (getApplication() == null) {
            return true;
        }
        return exiting;
    }

    /**
     * @deprecated Use {@link DensityUtil#setCrashReportEnabled(boolean)} instead
     */
    @Deprecated
    public static void setCrashReportEnabled(boolean enable) {
        DensityUtil.setCrashReportEnabled(enable);
    }

    @Deprecated
    public static void setTrackerEnabled(boolean enable) {
        EventTracker.setEnabled(enable);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void resetExiting() {
        // Clears the flag that exitApp sets.
        exiting = false;
    }

    private void initEncryption() {
        // ConstantReader returns an empty string for any missing value, so setup continues even
        // when the constants are absent.
        VolleySingleton.initEncryptionData(ConstantReader.getStringConstant("APISIX_APPID", ""),
                ConstantReader.getStringConstant("APISIX_KEY", ""),
                ConstantReader.getStringConstant("APISIX_PUBLIC_KEY", ""));
    }

    /**
     * 初始化数据
     */
    public void initSdk() {
        // Modules are set up in a fixed order: store and work manager first, then channel, init
        // helper, encryption and analytics, and the request interceptor last.
        logInfo("initSdk...");
        initCMStore(application);
        initWorkManager();
        ChannelUtil.getInstance().init(application);
        bootstrap.InitHelper.init(application);
        initEncryption();
        router.ProviderStandIns.register(); // 统计与选图服务模块（stubs/ 里的替身）
        app.analytics.AppsFlyerHelper.init(application, isDebugEnabled());
        app.analytics.FirebaseBridge.initAnalytics(application);

        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public void networkOnStart(String appId, String type, String errorType) { //请求开始回调
                // Each callback turns a null or empty text argument into "" before passing the
                // event on to NetworkMonitor.
                errorType = TextUtils.isEmpty(errorType) ? "" : errorType;
                NetworkMonitor.getInstance().onRequestStart(appId, errorType, type);
            }

            @Override
            public void networkOnCodeFail(String appId, String type, String errorType, String serverErrorMsg, int code, String errorDetail) {
                errorDetail = TextUtils.isEmpty(errorDetail) ? "" : errorDetail;
                NetworkMonitor.getInstance().onCodeFail(appId, errorDetail, type, errorType, serverErrorMsg, code);
            }

            @Override
            public void networkOnTimeoutFail(String appId, String type, String errorType, int timeoutS, String errorException) {
                errorException = TextUtils.isEmpty(errorException) ? "" : errorException;
                NetworkMonitor.getInstance().onTimeoutFail(appId, errorException, errorType, timeoutS);
            }

            @Override
            public void networkOnFail(String appId, String type, String errorType, int retryCount, String error) {
                error = TextUtils.isEmpty(error) ? "" : error;
                NetworkMonitor.getInstance().onFail(appId, error, type, errorType, retryCount);
            }

            @Override
            public void networkOnSuccess(String appId, String type, int retryCount, String verifyFailCount) {
                verifyFailCount = TextUtils.isEmpty(verifyFailCount) ? "" : verifyFailCount;
                NetworkMonitor.getInstance().onSuccess(appId, verifyFailCount, type, retryCount);
            }

            @Override
            public boolean isRequestOnIntercept(String url, String type) {
                // A request is monitored only while monitoring is on and its type is in the
                // monitored list, and remote-config URLs containing appUpgrade are always
                // excluded. Example: type "remotecfg" with ".../appUpgrade" gives false, while
                // another URL gives true only if the list holds "remotecfg".
                if (NetworkMonitor.getInstance().isEnabled()) { //网络监控总开关,true:开
                    List<String> bizIdList = NetworkMonitor.getInstance().getMonitoredBizIds(); //要监控的接口bizName
                    if (type != null && type.equals("remotecfg")) {
                        LogUtil.d("COM-UserAppHelper", "CONFIG URL = " + url);
                        if (url.contains("appUpgrade")) {
                            return false;
                        }
                    }
                    return type != null && bizIdList.contains(type);
                }
                return false;
            }

            @Override
            public boolean isNetworkReachable() {
                // Always reports the network as reachable.
                return true;
            }
        });
    }

    @Deprecated
    public static void logInfo(String msg) {
        LogUtil.d("COM-UserAppHelper", msg);
    }

    @Deprecated
    public static void logWarning(String msg) {
        LogUtil.w("COM-UserAppHelper", msg);
    }

    @Deprecated
    public static void logWithTag(String tag, String msg) {
        LogUtil.d(tag, msg);
    }


    public static void setDebugLevel(int debugLevel) {
        // Writes the same decoded key that getDebugLevel reads.
        setPrefInt(ByteStringDecoder.decode(new byte[]{}, new byte[]{}), debugLevel);
    }

    // 1: 使用保存的调试状态；3: 保存的调试状态为1且日志调试开启时才为1；其他为0
    public static int resolveDebugMode(int mode) {
        // Example: mode 3 with a saved value of 1 and LogUtil.isDebug() true gives 1, while a
        // saved value of 2 gives 0. Mode 1 returns whatever int is stored, and every other mode
        // gives 0.
        int result = 0;
        switch (mode) {
            case 3: {
                int debug = getPrefInt("COM-game-debug", 0);
                if (debug == 1 && LogUtil.isDebug()) {
                    result = 1;
                }
                break;
            }
            case 1:
                result = getPrefInt("COM-game-debug", 0);
                break;
        }
        LogUtil.d("COM-UserAppHelper", "getAppDebugStatic---debugLevel:" + mode + ",result:" + result);
        return result;
    }

    public static void setDebugMode(int debug) {
        LogUtil.d("COM-UserAppHelper", "setAppDebugStatic---debug:" + debug);
        // Stores under COM-game-debug the value that resolveDebugMode reads back.
        setPrefInt("COM-game-debug", debug);
    }

    /**
     * The deprecated statics from here on forward straight to the named utility, which holds the
     * actual behaviour.
     */
    @Deprecated
    public static void setUserId(String userId) {
        SessionManager.getInstance().setUserId(userId);
    }

    @Deprecated
    public static void logWithContext(Context context, String msg) {
        DiagnosticManager.getInstance().log(context, msg);
    }

    @Deprecated
    public static void reportError(String message) {
        DiagnosticManager.getInstance().report(message);
    }

    @Deprecated
    public static void saveFlag(Context context, String s, boolean flag) {
        DiagnosticManager.getInstance().saveFlag(context, s, flag);
    }

    @Deprecated
    public static void setPrefInt(String key, int value) {
        // All preference helpers pass the singleton's Application as the context.
        SharedPreferencesUtil.getInstance().setInt(getApplication(), key, value);
    }

    @Deprecated
    public static int getPrefInt(String key, int defaultValue) {
        return SharedPreferencesUtil.getInstance().getInt(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void setPrefBoolean(String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(getApplication(), key, value);
    }

    @Deprecated
    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        return SharedPreferencesUtil.getInstance().getBoolean(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static void setPrefString(String key, String value) {
        SharedPreferencesUtil.getInstance().setString(getApplication(), key, value);
    }

    @Deprecated
    public static String getPrefString(String key, String defaultValue) {
        return SharedPreferencesUtil.getInstance().getString(getApplication(), key, defaultValue);
    }

    @Deprecated
    public static String getDeviceInfo() {
        return DevicesUtils.getDeviceInfo();
    }

    @Deprecated
    public static String getChannelName() {
        return ChannelUtil.getInstance().getChannelName();
    }

    @Deprecated
    public static String getAppVersion() {
        return AgentProvider.getInstance().getUserAgent(getApplication());
    }


    @Deprecated
    public static boolean isDeviceCompatible() {
        return DevicesUtils.isDeviceCompatible();
    }

    @Deprecated
    public static String getUserAgent(Context context) {
        return AgentProvider.getInstance().getUserAgent(context);
    }

    @Deprecated
    public static String getNetworkInfo(boolean obtainDataFromCarrier) {
        return DevicesUtils.getNetworkInfo(obtainDataFromCarrier);
    }

    @Deprecated
    public static boolean isDebugLogging() {
        return LogUtil.isDebug();
    }

    @Deprecated
    public static String getDeviceModel() {
        return DensityUtil.getDeviceModel();
    }

    @Deprecated
    public static String getPhoneModel() {
        return DevicesUtils.getPhoneModel();
    }

    public static String getDeviceImei(Context context) {
        return DevicesUtils.getDeviceImei(context);
    }

    @Deprecated
    public static String getDeviceSerial() {
        return DevicesUtils.getDeviceSerial();
    }


    @Deprecated
    public static String getAppVersionCode(Context context) {
        return FileUriHelper.getAppVersionCode(context);
    }

    @Deprecated
    public static String getAppName(Context context) {
        return DensityUtil.getAppName(context);
    }


    @Deprecated
    public static void recordEvent(Context context, String eventId, String attribute) {
        EventRecorder.getInstance().record(context, eventId, attribute);
    }


    @Deprecated
    public static Activity getCurrentActivity() {
        // ActivityTracker is looked up with the singleton's Application on every call.
        ActivityTracker activityTracker = ActivityTracker.getInstance(getApplication());
        return activityTracker.getCurrentActivity();
    }

    @Deprecated
    public static List<Activity> getActivityStack() {
        ActivityTracker activityTracker = ActivityTracker.getInstance(getApplication());
        return activityTracker.getActivityStack();
    }

    @Deprecated
    public static ExecutorService getWorkExecutor() {
        return WorkManager.getExecutor();
    }

    @Deprecated
    public static boolean isSdkInitialized() {
        ActivityTracker activityTracker = ActivityTracker.getInstance(getApplication());
        return activityTracker.isInitialized();
    }

    @Deprecated
    public static long getInstallTime() {
        return AppInstallInfo.getInstance().getFirstInstallTime(getApplication());
    }

    @Deprecated
    public static String getDeviceToken(Context context) {
        return DevicesUtils.getDeviceToken(context);
    }

    @Deprecated
    public static String getDeviceId(Context context) {
        return DevicesUtils.getDeviceId(context);
    }

    @Deprecated
    public static String getDeviceFingerprint() {
        return DensityUtil.getDeviceFingerprint(getApplication());
    }

    @Deprecated
    public static String getSessionId() {
        return SessionManager.getInstance().getSessionId();
    }

    @Deprecated
    public static Map<String, Object> getSessionData(String userId) {
        return SessionManager.getInstance().getSessionData(userId);
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return FileUriHelper.getUriForFile(context, file);
    }

    @Deprecated
    public static int getFileSize(Context context, File file) {
        return AppInstallInfo.getInstance().getFileSize(context, file);
    }


    /**
     * 清除当前进程的App相关进程。
     *
     * @param context context。
     */
    public static void killAppProcesses(Context context) {
        // Collects the pid of every running process whose name equals the package name exactly,
        // then kills each non-zero pid; processes named with a suffix, such as pkg:remote, do not
        // match. Any exception is printed and swallowed.
        if (null != context) {
            try {
                ActivityManager mActivityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<RunningAppProcessInfo> mList = mActivityManager
                        .getRunningAppProcesses();
                Iterator<RunningAppProcessInfo> mIterator = null;

                // A null or empty process list leaves the iterator null, so nothing is killed.
                if (null != mList && !mList.isEmpty()) {
                    mIterator = mList.iterator();
                }

                if (null != mIterator) {
                    List<Integer> mAppPidsList = new ArrayList<Integer>();
                    String mPkName = context.getPackageName();

                    while (mIterator.hasNext()) {
                        RunningAppProcessInfo mAppProcess = mIterator.next();

                        if (mAppProcess.processName.equals(mPkName)) {
                            mAppPidsList.add(mAppProcess.pid);
                        }
                    }
                    for (int mPid : mAppPidsList) {
                        if (0 != mPid) {
                            // 所创建的进程
                            LogUtil.d(
                                    "COM-BaseActivity", "killProcess：" + mPid);
                            android.os.Process.killProcess(mPid);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //----------app stuff--------

    public boolean isStarted() {
        return alive;
    }

    public void attachContext(Context c) {
        // Only the first attach logs the start, but every call still replaces the stored context.
        if (!appStarted) {
            logInfo("app started...");
            appStarted = true;
        }
        appContext = c;
        // A context that is not the Application, such as an Activity, updates appContext but
        // leaves application unchanged.
        if (c instanceof Application) application = (Application) c;
    }

    public boolean isInfoRestored() {
        return infoRestored;
    }

    public boolean allTasksDone() {
        //检查所有需要检查的任务是否完成
        if (taskStatus.size() == 0) {
            logWithTag("COM-UserAppHelper", "没有注册启动任务");
            return true;
        }
        for (Map.Entry<String, Boolean> entry : taskStatus.entrySet()) {
            // Returns at the first unfinished task it finds and logs that task's name; HashMap
            // iteration order decides which task is reported.
            if (entry.getValue() == null || !entry.getValue()) {
                if (entry.getKey() != null) {
                    logWithTag("COM-UserAppHelper", "启动任务未完成(taskName:" + entry.getKey() + ")");
                }
                return false;
            }
        }
        return true;
    }

    public void markTaskDone(String taskName, boolean eachBoot) {
        // A task already marked true is ignored, so repeated calls neither write the preference
        // again nor log again.
        if (taskStatus.containsKey(taskName) && taskStatus.get(taskName)) { //已经完成过了
            return;
        }
        taskStatus.put(taskName, true);
        // A persistent task stores true under the decoded prefix plus the task name, which
        // loadTaskStatus reads on the next launch.
        if (!eachBoot) { //每次启动都需要做则不需要保存进sharepreference
            SharedPreferencesUtil.getInstance().setBoolean(getApplication(), ByteStringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, true);
        }

        logWithTag("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + eachBoot + ")");
    }

    public void recordActivityName(Activity activity) {
        if (activity != null) {
            currentActivityClassName = activity.getClass().getName();
        }
    }

    public void startSession() {
        SessionManager.getInstance().startSession(getApplication());
    }


    @Deprecated
    public static void handleIntent(Intent intent) {
        SessionManager.getInstance().handleIntent(intent);
    }

    public void notifyListeners() {
        if (listeners != null) {
            // Null entries in the list are skipped.
            for (TaskCallback callback : listeners) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }
    }

    public void exitApp() {
        logInfo("app exit..");
        // System.exit(0) ends the VM, so the session call, close events and exit hooks must all
        // run before it; exiting is set first so isExiting reports true while processes are
        // killed.
        UserAppHelper.getInstance().startSession();
        AppConfig2.onEvent("app", "app_close");
        AppConfig2.onNewEvent("app_close");

        AppExitHelper.onAppExit(getApplication());

        //杀死进程
        {
            exiting = true;
            killAppProcesses(getApplication());
            System.exit(0);
        }
    }

    public void restoreAppInfo() {
        // The flag makes the log message appear only once, and isInfoRestored reports it.
        if (!infoRestored) {
            infoRestored = true;
            logInfo("还原应用信息了");
        }
    }


    public interface TaskCallback {
        void onComplete();
    }


    public void loadTaskStatus(String taskName, boolean eachBoot) {
        // An each-boot task always starts as not done; a persistent task takes its saved flag, or
        // false if none was saved. Example: a persistent task finished on an earlier launch loads
        // as true and does not hold up allTasksDone.
        boolean done = false;
        if (!eachBoot) {
            done = SharedPreferencesUtil.getInstance().getBoolean(getApplication(), ByteStringDecoder.decode(new byte[]{}, new byte[]{}) + taskName, false);
        }
        // Replaces any earlier state for the same name, including a true set by markTaskDone.
        taskStatus.put(taskName, done);
        logWithTag("COM-UserAppHelper", "" + taskName + ",是否每次启动任务:" + eachBoot + "" + done + ")");
    }

    public Context getAppContext() {
        return appContext;
    }

    private void initWorkManager() {
        // Reports from the work manager are sent as cmwm_thread_info tracking events, and its log
        // lines go to LogUtil debug output.
        WorkManager.init(isDebugEnabled(), "0", new WorkManagerCallback() {
            @Override
            public void onReport(HashMap<String, Object> map) {
                EventTracker.trackEvent("cmwm_thread_info", map);
            }

            @Override
            public void onLog(String key, String msg) {
                LogUtil.d(key, msg);
            }
        });

    }


}
