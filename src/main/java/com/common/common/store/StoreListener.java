package com.common.common.store;

import android.content.Context;

/**
 * CMStore 的宿主回调：提供 Context、调试开关与日志输出
 */
public interface StoreListener {

    Context getContext();

    boolean isDebug();

    void log(String tag, String msg);
}
