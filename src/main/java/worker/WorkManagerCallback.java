/*
 * Host hooks that WorkManager calls with debug log lines and per-task reports.
 */
package worker;

import java.util.HashMap;

/**
 * WorkManager 的宿主回调：线程信息上报与日志
 */
public interface WorkManagerCallback {

    void onReport(HashMap<String, Object> map);

    void onLog(String key, String msg);
}
