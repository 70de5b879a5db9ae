/*
 * Holds one process-wide session in an eagerly created singleton: an id, a start time, a default
 * user id and the fields parsed from the last launch intent. startSession replaces the id and time
 * and clears those fields, so handleIntent must follow it for the source to appear in the new
 * session. Each method that reads or writes this state is synchronized on the instance.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 会话：startSession() 开始新会话；handleIntent() 记下本次打开来源
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();
    private String sessionId = UUID.randomUUID().toString();
    private long startTime = System.currentTimeMillis();
    private String userId = "";
    private Map<String, String> openSource;

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized Map<String, Object> getSessionData(String userId) {
        Map<String, Object> data = new HashMap<>();
        data.put("session_id", sessionId);
        data.put("session_start", startTime);
        // A null argument falls back to the id stored by setUserId.
        data.put("user_id", userId != null ? userId : this.userId);
        if (openSource != null) {
            // Merged last, so an open-source key named session_id, session_start or user_id would
            // replace that value.
            data.putAll(openSource);
        }
        return data;
    }

    public synchronized void startSession(Application application) {
        sessionId = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
        openSource = null;
        LogUtil.d("COM-SessionManager", "session " + sessionId);
    }

    public synchronized void handleIntent(Intent intent) {
        OpenSourceParser.parseIntentData(intent);
        openSource = OpenSourceParser.parseOpenSource(intent);
    }
}
