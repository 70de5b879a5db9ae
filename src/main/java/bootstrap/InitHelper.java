/*
 * Starts cold-launch timing, creates the ActivityTracker singleton for the application and records
 * this launch, in that order.
 */
package bootstrap;

import android.app.Application;

import com.common.common.utils.ActivityTracker;
import com.common.common.utils.LaunchRecorder;
import com.common.common.utils.LaunchTracker;

/**
 * 启动时的初始化：开始冷启动计时、跟踪 Activity、记录本次启动
 */
public class InitHelper {

    public static void init(Application application) {
        LaunchTracker.markLaunchStart();
        ActivityTracker.getInstance(application);
        LaunchRecorder.getInstance().recordLaunch(application);
    }
}
