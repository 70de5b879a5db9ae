// Stand-in for the analytics and photo-pick service modules (AppsFlyer, Firebase, FCM, photo picker): logs each call with its parameters.
package router;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.common.common.utils.LogUtil;
import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;
import com.common.route.statistic.af.AppsFlyerProvider;
import com.common.route.statistic.firebase.FCMProvider;
import com.common.route.statistic.firebase.FirebaseProvider;

import java.util.Map;
import java.util.TreeMap;

public class ProviderStandIns implements AppsFlyerProvider, FirebaseProvider, FCMProvider, PhotoPickProvider {

    public static final String TAG = "COM-ProviderStandIn";

    /** Registers one stand-in for every provider interface. */
    public static void register() {
        ProviderStandIns standIn = new ProviderStandIns();
        ProviderRouter router = ProviderRouter.getInstance();
        router.register(AppsFlyerProvider.class, standIn);
        router.register(FirebaseProvider.class, standIn);
        router.register(FCMProvider.class, standIn);
        router.register(PhotoPickProvider.class, standIn);
    }

    private static void log(String call) {
        LogUtil.d(TAG, call);
    }

    private static String text(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        // A TreeMap sorts the keys, so the same bundle always logs in the same order.
        Map<String, Object> values = new TreeMap<>();
        for (String key : bundle.keySet()) {
            values.put(key, bundle.get(key));
        }
        return values.toString();
    }

    @Override
    public void initSDK(Application application, boolean enableDev) {
        log("AppsFlyer initSDK enableDev=" + enableDev);
    }

    @Override
    public void onEventOnLineTimeNum(int level) {
        log("AppsFlyer onEventOnLineTimeNum " + level);
    }

    @Override
    public void onEventNextDayStart(Context context) {
        log("AppsFlyer onEventNextDayStart");
    }

    @Override
    public void onEvent(Context context, String eventName) {
        log("AppsFlyer onEvent " + eventName);
    }

    @Override
    public void onEvent(Context context, String eventName, Map<String, Object> params) {
        log("AppsFlyer onEvent " + eventName + " " + params);
    }

    @Override
    public void manualStartLogSession() {
        log("AppsFlyer manualStartLogSession");
    }

    @Override
    public void initAnalytics(Context context) {
        log("Firebase initAnalytics");
    }

    @Override
    public void checkAndReportInstanceId() {
        log("Firebase checkAndReportInstanceId");
    }

    @Override
    public void onEventMap(String eventName, Map<String, Object> params) {
        log("Firebase onEventMap " + eventName + " " + params);
    }

    @Override
    public void onEventBundle(String eventName, Bundle bundle) {
        log("Firebase onEventBundle " + eventName + " " + text(bundle));
    }

    @Override
    public void setUserProperty(String key, String value) {
        log("Firebase setUserProperty " + key + "=" + value);
    }

    @Override
    public void setDMAConsent() {
        log("Firebase setDMAConsent");
    }

    @Override
    public void fcmInit() {
        log("FCM fcmInit");
    }

    @Override
    public boolean isValidFCMBundle(Bundle data) {
        log("FCM isValidFCMBundle " + text(data));
        // Any non-null bundle with at least one key is accepted; its contents are not inspected.
        return data != null && !data.isEmpty();
    }

    @Override
    public void receiveMessageFromBundle(Bundle data) {
        log("FCM receiveMessageFromBundle " + text(data));
    }

    @Override
    public void pickPicFromCamera(Activity activity, boolean option, PhotoPickCallBack callBack) {
        // callBack is never invoked and nothing is picked; the call is only logged.
        log("PhotoPick pickPicFromCamera " + activity + " " + option);
    }

    @Override
    public void pickPicFromAlbum(Activity activity, boolean option, PhotoPickCallBack callBack) {
        // As with the camera, callBack is never invoked here.
        log("PhotoPick pickPicFromAlbum " + activity + " " + option);
    }

    @Override
    public void registerPickLauncher(Activity activity) {
        log("PhotoPick registerPickLauncher " + activity);
    }

    @Override
    public void unregisterPickLauncher(Activity activity) {
        log("PhotoPick unregisterPickLauncher " + activity);
    }
}
