/*
 * Checks that SharedPreferencesUtil keeps values per tag and that untagged values and
 * UserAppHelper prefs share the app's APP_PARAM file. It also checks that a value stored as one
 * type reads as the caller's default when fetched as another.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.common.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void valuesGoToTheAppsPreferencesPerTag() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance();
        spu.setStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "abc");
        UserAppHelper.setPrefInt("user_playTimes", 3);

        assertEquals("abc", spu.getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", ""));
        assertEquals(3, spu.getInt("user_playTimes", 0));
        // The same key under another tag is not found, so the default -1 comes back.
        assertEquals(-1, spu.getIntWithTag("onlineSp2", "user_playTimes", -1));
        assertEquals(3, app.getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE).getInt("user_playTimes", 0));
    }

    @Test
    public void aValueOfAnotherTypeReadsAsTheDefault() {
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance();
        spu.setLong("launch", 5L);
        // Reading a long with getInt gives the default instead of throwing.
        assertEquals(-1, spu.getInt("launch", -1));
        assertEquals(5L, spu.getLong("launch", 0L));
    }
}
