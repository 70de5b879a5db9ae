package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪应用的 Activity 栈；第一个页面显示时上报冷启动耗时
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static ActivityTracker instance;
    private final List<Activity> stack = new ArrayList<>();
    private Activity current;
    private final boolean initialized;

    private ActivityTracker(Application application) {
        initialized = application != null;
        if (initialized) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public static synchronized ActivityTracker getInstance(Application application) {
        if (instance == null) {
            instance = new ActivityTracker(application);
        }
        return instance;
    }

    public synchronized Activity getCurrentActivity() {
        return current;
    }

    public synchronized List<Activity> getActivityStack() {
        return new ArrayList<>(stack);
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        stack.add(activity);
        current = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            current = activity;
        }
        LaunchTracker.reportColdLaunch();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        stack.remove(activity);
        if (current == activity) {
            current = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        }
    }
}
