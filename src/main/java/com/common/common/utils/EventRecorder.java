package com.common.common.utils;

import android.content.Context;

import com.common.common.AppConfig2;

/**
 * 记录一个带属性的统计事件
 */
public class EventRecorder {

    private static final EventRecorder instance = new EventRecorder();

    public static EventRecorder getInstance() {
        return instance;
    }

    public void record(Context context, String eventId, String attribute) {
        AppConfig2.onEvent(eventId, attribute);
    }
}
