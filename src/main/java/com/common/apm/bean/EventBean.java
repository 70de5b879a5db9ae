package com.common.apm.bean;

import event.EventType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * APM 事件：事件名加一组上报字段
 */
public abstract class EventBean {

    public String eventName;
    public EventType eventType;
    public final Map<String, Object> uploadFields = new HashMap<>();

    public void put(String key, Object value) {
        uploadFields.put(key, value);
    }

    public void putAll(Map<String, ?> fields) {
        uploadFields.putAll(fields);
    }

    public JSONObject fieldsToJson() {
        return new JSONObject(uploadFields);
    }

    public String getCrashFilePath() {
        return null;
    }

    public String getEventId() {
        return null;
    }
}
