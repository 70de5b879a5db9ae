/*
 * Finds the current process name and whether it is the app's main process. getProcessName tries
 * Application.getProcessName on API 28 and above, then ActivityThread.currentProcessName through
 * reflection, then a pid match in ActivityManager's running processes. It stops at the first
 * non-empty name and caches it in a static field.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtils {

    public static String getProcessNameReflect() {
        String processName = null;
        try {
            // Passing false loads ActivityThread without initialising it. The static method is
            // invoked with a null receiver, and any Throwable leads to a null return.
            Class activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = activityThread.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);

            Object result = method.invoke(null);

            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return processName;
    }

    @Nullable
    public static String getProcessNameFromApplication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }

        return null;
    }

    private static String cachedProcessName;

    public static boolean isMainProcess(@NonNull Context context) {
        String packageName = DensityUtil.getPackageName(context);

        String processName = ProcessUtils.getProcessName(context);

        // The main process is the one named after the package. Example: "pkg" matches, but
        // "pkg:remote" does not.
        return TextUtils.equals(packageName, processName);
    }

    @Nullable
    public static String getProcessName(@NonNull Context context) {
        // Only a non-empty name is served from the cache. A null or empty result is looked up
        // again on the next call.
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        cachedProcessName = ProcessUtils.getProcessNameFromApplication();

        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        cachedProcessName = ProcessUtils.getProcessNameReflect();

        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        cachedProcessName = ProcessUtils.getProcessNameFromActivityManager(context);

        return cachedProcessName;
    }

    public static String getProcessNameFromActivityManager(Context context) {
        if (context == null) {
            return null;
        }

        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();

            if (processInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                    // The first entry whose pid equals this process's pid supplies the name. If
                    // none matches, or the list is null, the method returns null.
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }

        }

        return null;
    }
}
