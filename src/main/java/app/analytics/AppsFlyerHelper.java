/*
 * Forwards analytics events, session starts and SDK setup to an AppsFlyerProvider that is looked
 * up lazily through ProviderRouter and cached in a static field. Every event method checks the
 * initialized flag first, and only init sets it. Events raised before init are logged and dropped,
 * not queued. When the router yields no provider, each call does nothing. Even then, init still
 * marks the helper initialized. Both static fields are shared by all callers without
 * synchronization.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtil;
import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

import router.ProviderRouter;

public class AppsFlyerHelper {

    /**
     * Cached after the first non-null lookup; while it stays null, the router is asked again on
     * each call.
     */
    private static AppsFlyerProvider provider;

    /**
     * Set to true by init and never reset, so it gates every event method for the rest of the
     * process.
     */
    private static boolean initialized;

    /**
     * Callers test the returned value and then call through the field. This works because a
     * non-null result has already been stored in the field.
     */
    private static AppsFlyerProvider getProvider() {
        if (provider == null) {
            provider = ProviderRouter.getInstance()
                    .getProvider(AppsFlyerProvider.class);
        }
        return provider;
    }

    /**
     * The level is passed through unchanged. Nothing here checks its range.
     */
    public static void onOnlineTimeLevel(int level) {
        if (!isInitialized()) {
            logDebug("Appsflyer 未初始化，不入库事件");
            return;
        }
        logDebug("上报在线时长等级 level:" + level);
        if (getProvider() != null) {
            provider.onEventOnLineTimeNum(level);
        }
    }

    public static void onNextDayStart(Context context) {
        if (!isInitialized()) {
            logDebug("Appsflyer 未初始化，不入库事件");
            return;
        }
        logDebug("");
        if (getProvider() != null) {
            provider.onEventNextDayStart(context);
        }
    }

    public static void logEvent(String eventName) {
        if (!isInitialized()) {
            logDebug("Appsflyer 未初始化，不入库事件");
            return;
        }
        logDebug(eventName + "");
        if (getProvider() != null) {
            // Uses the application object from UserAppHelper rather than a caller-supplied
            // context.
            provider.onEvent(UserAppHelper.getApplication(), eventName);
        }
    }

    public static void logEventMap(String eventName, Map<String, Object> params) {
        if (!isInitialized()) {
            logDebug("Appsflyer 未初始化，不入库事件");
            return;
        }
        // params must not be null, because toString runs before the provider check.
        logDebug(eventName + "" + " map:" + params.toString());
        if (getProvider() != null) {
            provider.onEvent(UserAppHelper.getApplication(), eventName, params);
        }
    }

    public static void startLogSession() {
        if (!isInitialized()) {
            logDebug("Appsflyer 未初始化，manualStartLogSession事件不通知");
            return;
        }
        if (getProvider() != null) {
            provider.manualStartLogSession();
        }
    }


    /**
     * initSDK runs before the flag is set, and the flag is set whether or not a provider was
     * found. Calling init again calls initSDK again.
     */
    public static void init(Application application, boolean enableDev) {
        logDebug("initSDK");
        if (getProvider() != null) {
            provider.initSDK(application, enableDev);
        }
        initialized = true;
    }

    private static boolean isInitialized() {
        return initialized;
    }

    protected static void logDebug(String msg) {
        LogUtil.log("COM-AppsFlyerProvider", msg);
    }
}
