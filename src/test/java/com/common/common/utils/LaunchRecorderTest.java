/*
 * Checks LaunchRecorder's two counts: getLauncherDays rises with every recordLaunch, while
 * getLaunchDays counts distinct days. The APP_PARAM prefs and the singleton are cleared first. A
 * day passing is simulated by moving user_firstPlayTime back 86400 seconds.
 */
package com.common.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.common.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LaunchRecorderTest {

    @Test
    public void launchesOnTwoDaysCountTwoLaunchDays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.getInstance().clearWithTag("APP_PARAM");
        Field instance = LaunchRecorder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LaunchRecorder recorder = LaunchRecorder.getInstance();

        recorder.recordLaunch(app);
        assertEquals(1, recorder.getLaunchDays(app));
        // a day later
        UserAppHelper.setPrefInt("user_firstPlayTime", UserAppHelper.getPrefInt("user_firstPlayTime", 0) - 86400);
        recorder.recordLaunch(app);
        assertEquals(2, recorder.getLauncherDays());
        assertEquals(2, recorder.getLaunchDays(app));
        // again the same day
        recorder.recordLaunch(app);
        // The third launch raises the launch count to 3, but the day count stays 2.
        assertEquals(3, recorder.getLauncherDays());
        assertEquals(2, recorder.getLaunchDays(app));
    }
}
