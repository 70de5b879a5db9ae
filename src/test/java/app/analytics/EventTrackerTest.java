/*
 * Tests EventTracker and FirebaseBridge under Robolectric, judging delivery only by log lines
 * written under ProviderStandIns.TAG, which providerGot searches by prefix. The game_start test
 * checks that repeated events at the same level carry a total_count that rises by one. It also
 * checks that a later level_gaming event shares that count and that the mode level ends up in
 * EventStatistics. The ui_open test rewrites the cached online params and clears the OnlineConfig
 * singleton so the next read loads the new ratio. Log lines build up within a test, so each check
 * sees everything logged before it.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.onlineconfig.OnlineConfig;
import com.common.common.UserAppHelper;
import com.common.common.utils.AesCryptoUtil;
import com.common.common.utils.SharedPreferencesUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import router.ProviderStandIns;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    /**
     * True when any log line under the provider tag starts with the given text, so a call matches
     * whatever parameters follow its event name; lines from earlier calls in the same test also
     * count.
     */
    static boolean providerGot(String call) {
        return ShadowLog.getLogsForTag(ProviderStandIns.TAG).stream().anyMatch(l -> l.msg.startsWith(call));
    }

    /**
     * A fresh mutable map per call is needed because trackEvent writes total_count into the map it
     * is given, and the test reads it back from there.
     */
    private static HashMap<String, Object> level(int level) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_name", "sort");
        params.put("mode_name", "classic");
        params.put("mode_level", level);
        return params;
    }

    @Test
    public void gameStartCountsUpItsLevelAndReachesProviders() {
        RuntimeEnvironment.getApplication();
        HashMap<String, Object> first = level(3);
        HashMap<String, Object> second = level(3);
        HashMap<String, Object> playing = level(3);
        EventTracker.trackEvent("game_start", first, 1);
        EventTracker.trackEvent("game_start", second, 1);
        EventTracker.trackEvent("level_gaming", playing);
        // Only the difference is checked, so the test holds whatever count the first event gets:
        // if first gets 4, second must get 5.
        assertEquals((int) first.get("total_count") + 1, second.get("total_count"));
        // level_gaming carries the count set by the last game_start rather than a new one.
        assertEquals(second.get("total_count"), playing.get("total_count"));
        assertEquals(3, EventStatistics.getInstance().getModeLevel());
        assertTrue(providerGot("Firebase onEventMap game_start"));
        assertTrue(providerGot("AppsFlyer onEvent game_start"));
    }

    @Test
    public void uiOpenIsKeptOnlyWithinTheOnlineRatio() throws Exception {
        RuntimeEnvironment.getApplication();
        // With a user ratio of 40, a limit of 39 must drop the event and a limit of 40 must keep
        // it.
        int ratio = EventStatistics.getInstance().getUserRatio();
        setOnlineParam("UIAndElementRatio", ratio - 1);
        EventTracker.trackEvent("ui_open", new HashMap<>());
        // This check must come before the second send, because once the line is logged it stays
        // and would satisfy the check.
        assertFalse(providerGot("Firebase onEventMap ui_open"));
        setOnlineParam("UIAndElementRatio", ratio);
        EventTracker.trackEvent("ui_open", new HashMap<>());
        assertTrue(providerGot("Firebase onEventMap ui_open"));
    }

    /** The params as a sync leaves them (encrypted in the cache), read by a fresh OnlineConfig */
    private static void setOnlineParam(String key, int value) throws Exception {
        // Writes build info followed by the encrypted JSON, such as {"UIAndElementRatio":"39"},
        // with the number as a string value.
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "onlineJson2", UserAppHelper.getBuildInfo()
                + AesCryptoUtil.aesEncryptToBase64Default("{\"" + key + "\":\"" + value + "\"}", ""));
        // Clearing the private static instance makes the next getInstance build a new OnlineConfig
        // that reads the prefs just written.
        Field instance = OnlineConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void adRevenueReachesFirebaseWithItsBundle() {
        RuntimeEnvironment.getApplication();
        // The full logged bundle is matched with keys in alphabetical order, so 2 must land in
        // ad_platform, "max" in ad_source and 1 in precision_type.
        FirebaseBridge.logAdRevenue("ads_revenue", 0.25f, 2, "inters", "max", 1);
        assertTrue(providerGot("Firebase onEventBundle ads_revenue {ad_format=inters, ad_platform=2, ad_source=max,"
                + " currency=, precision_type=1, value=0.25}"));
    }
}
