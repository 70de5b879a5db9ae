/*
 * Uses reflection on android.app.ActivityThread to hold back two named content providers from the
 * app's normal provider install so they can be installed later on demand. hookProviders does this
 * only when LocationUtils.isEeaLocationAllowed() is true and only once per instance. It splits the
 * bound application's provider list, writes otherProviders back, and caches the ActivityThread
 * object and its installContentProviders method in static fields. installYandexProvider then
 * invokes that cached method with the held-back list, so it depends on an earlier successful
 * hookProviders call.
 */
package telmelia;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.util.Log;

import com.common.common.utils.LocationUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TelmeLia {
    private static volatile TelmeLia instance;
    public static List<ProviderInfo> yandexProviders = new ArrayList<>();
    public static List<ProviderInfo> pendingProviders = new ArrayList<>();
    public static List<ProviderInfo> otherProviders = new ArrayList<>();

    public static Object activityThread;
    public static Method installMethod;
    public static Class<?> activityThreadClass;

    /**
     * Set before the reflective work begins, so a failed attempt is not retried on a later call.
     */
    public boolean initialized = false;

    private void logMessage(String s) {
        Log.d("ProviderHookUtils -- ", s);
    }

    public static TelmeLia getInstance() {
        if (instance == null) {
            synchronized (TelmeLia.class) {
                if (instance == null) {
                    instance = new TelmeLia();
                }
            }
        }
        return instance;
    }


    public void installYandexProvider(Context context) throws Exception {
        logMessage(" init Yandex Provider");
        // activityThread and installMethod stay null until hookProviders succeeds. Calling this
        // earlier makes invoke throw, and the exception propagates to the caller.
        installMethod.invoke(activityThread, context, yandexProviders);
    }

    public void hookProviders() {
        if (!LocationUtils.isEeaLocationAllowed()) return;

        logMessage("ProviderHookUtils: init");
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            // hooking start
            activityThreadClass = Class.forName("android.app.ActivityThread");

            final Method activityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread", new Class[0]);
            activityThreadMethod.setAccessible(true);
            activityThread = activityThreadMethod.invoke(null, new Object[0]);

            // 获取 mBoundApplication
            Field mBoundApplicationField = activityThreadClass.getDeclaredField("mBoundApplication");
            mBoundApplicationField.setAccessible(true);
            Object mBoundApplication = mBoundApplicationField.get(activityThread);

            Field providersField = mBoundApplication.getClass().getDeclaredField("providers");
            providersField.setAccessible(true);

            // 获取providers
            List<ProviderInfo> providers = (List<ProviderInfo>) providersField.get(mBoundApplication);
            // An empty list stops the method before the list swap and before installMethod is
            // looked up, which leaves installYandexProvider unable to run.
            if (providers.size() == 0) {
                return;
            }
            logMessage("initProvider providers:" + providers);

            for (ProviderInfo providerInfo : providers) {
                // 筛选出 yandex广告相关的 provider: MobileAdsInitializeProvider 和 io.appmetrica.analytics.internal.PreloadInfoContentProvider
                // 后续交由 installYandexProvider 方法负责安装
                // 其他provider则任其在主线程正常流程中进行安装
                if (providerInfo.toString().contains("MobileAdsInitializeProvider") ||
                        providerInfo.toString().contains("io.appmetrica.analytics.internal.PreloadInfoContentProvider")) {
                    // Matching is a substring test on the provider's string form, so any provider
                    // whose description contains either name is held back.
                    yandexProviders.add(providerInfo);
                    logMessage("find yandex provider");
                } else {
                    otherProviders.add(providerInfo);
                }
            }

            // 暂且将 yandex provider 队列从 mBoundApplication 的 providers 中移除，在主线程正常流程中不初始化
            logMessage("set providers:" + otherProviders);
            providersField.set(mBoundApplication, otherProviders);

            // This lookup runs only after the swap, so an exception at any earlier step leaves
            // installMethod null.
            installMethod = activityThreadClass.getDeclaredMethod("installContentProviders", Context.class, List.class);
            installMethod.setAccessible(true);
            // hooking end

        } catch (Exception e) {
            e.printStackTrace();
            logMessage(" Exception" + e.toString());
        }
    }
}
