/*
 * Static pass-throughs to analytics and messaging providers obtained from ProviderRouter.
 * FirebaseProvider is cached after its first non-null lookup, while FCMProvider is looked up again
 * on every call. Each call does nothing when its provider is absent. logAdRevenue and logEvent
 * build a Bundle and funnel it through logEventBundle. logEventMap sends the map directly.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.common.route.statistic.firebase.FCMProvider;
import com.common.route.statistic.firebase.FirebaseProvider;

import java.util.Map;

import router.ProviderRouter;

public class FirebaseBridge {

    /**
     * Shared static cache. While it stays null, getProvider asks the router again.
     */
    private static FirebaseProvider provider;

    private static FirebaseProvider getProvider() {
        if (provider == null) {
            provider = ProviderRouter.getInstance()
                    .getProvider(FirebaseProvider.class);
        }
        return provider;
    }

    public static void initAnalytics(Context context) {
        if (getProvider() != null) {
            provider.initAnalytics(context);
        }
    }

    public static void checkInstanceId() {
        if (getProvider() != null) {
            provider.checkAndReportInstanceId();
        }
    }

    /**
     * revenue is widened from float to double under the key value, so 0.25f is stored as 0.25.
     * adPlatform is sent as text, so 3 becomes "3". precise goes in unchanged as precision_type.
     */
    public static void logAdRevenue(String eventName, float revenue, int adPlatform, String adFormat, String adSource, int precise) {
        Bundle bundle = new Bundle();
        bundle.putDouble("value", revenue);
        bundle.putString("ad_platform", String.valueOf(adPlatform));
        bundle.putString("ad_source", adSource);
        bundle.putString("ad_format", adFormat);
        bundle.putInt("precision_type", precise);
        bundle.putString("currency","");
        logEventBundle(eventName, bundle);
    }

    public static void logEventMap(String eventName, Map<String, Object> params) {
        if (getProvider() != null) {
            provider.onEventMap(eventName, params);
        }
    }

    public static void logEventBundle(String eventName, Bundle bundle) {
        if (getProvider() != null) {
            provider.onEventBundle(eventName, bundle);
        }
    }

    /**
     * Sends an empty Bundle, so the event carries no parameters.
     */
    public static void logEvent(String eventName) {
        logEventBundle(eventName, new Bundle());
    }

    /**
     * The FCM provider is fetched fresh here rather than cached.
     */
    public static void initFcm() {
        FCMProvider fcmProvider = ProviderRouter.getInstance()
                .getProvider(FCMProvider.class);
        if (fcmProvider != null) {
            fcmProvider.fcmInit();
        }
    }

    /**
     * The bundle is forwarded only when the provider accepts it as an FCM bundle. Anything else is
     * ignored silently.
     */
    public static void receiveFcmMessage(Bundle data) {
        FCMProvider fcmProvider = ProviderRouter.getInstance()
                .getProvider(FCMProvider.class);
        if (fcmProvider != null && fcmProvider.isValidFCMBundle(data)) {
            fcmProvider.receiveMessageFromBundle(data);
        }
    }

    public static void setUserProperty(String key, String value) {
        if (getProvider() != null) {
            provider.setUserProperty(key, value);
        }
    }

    public static void setDmaConsent() {
        if (getProvider() != null) {
            provider.setDMAConsent();
        }
    }

}
