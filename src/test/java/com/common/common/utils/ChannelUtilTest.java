/*
 * Tests how ChannelUtil picks a channel from the manifest meta-data entry. channelUtil writes the
 * entry into the package info, clears the singleton and runs init, so each call behaves as a fresh
 * start while prefs from earlier calls in the test remain. A weighted list such as a:0|b:100 is
 * expected to pick by weight and keep the chosen index, and a plain name is used as given.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    /** Sets the manifest's UMENG_CHANNEL and starts ChannelUtil afresh, as a new process would. */
    private static ChannelUtil channelUtil(String channels) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("UMENG_CHANNEL", channels);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        Field instance = ChannelUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ChannelUtil.getInstance().init(app);
        return ChannelUtil.getInstance();
    }

    @Test
    public void weightedListPicksByWeightAndKeepsTheChoice() throws Exception {
        // With weights 0 and 100, only b can be chosen.
        assertEquals("b", channelUtil("a:0|b:100").resolveChannel());
        // The second start's weights favour a, yet the saved id stays 1, the index of b, and b is
        // still resolved, so the first choice is kept.
        assertEquals(1, channelUtil("a:100|b:0").getSavedChannelId());
        assertEquals("b", ChannelUtil.getInstance().resolveChannel());
    }

    @Test
    public void plainChannelIsUsedAsItIs() throws Exception {
        assertEquals("samsung", channelUtil("samsung").resolveChannel());
        // A plain channel leaves the saved id at -1.
        assertEquals(-1, ChannelUtil.getInstance().getSavedChannelId());
        Application app = RuntimeEnvironment.getApplication();
        // versionName is changed after startup, and getAppVersion must return the new value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.021";
        assertEquals("4.021", com.common.common.UserAppHelper.getAppVersion());
    }
}
