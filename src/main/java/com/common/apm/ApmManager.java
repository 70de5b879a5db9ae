/*
 * Wires the APM abilities at startup and serves as their report sink. init builds one OptionConfig
 * with a new ApmManager as reporter and hands it to the error, page-monitor, big-image and crash
 * abilities. The crash ability becomes the default uncaught-exception handler and keeps the
 * previous one. eventDataReport copies an event's JSON fields into a map for EventTracker;
 * eventLogReport reads a record file into the log and returns whether that worked.
 */
package com.common.apm;

import android.app.Application;
import android.util.Log;

import app.analytics.EventTracker;

import apm.ActivityMonitorAbility;
import apm.BigImageAbility;
import apm.CrashReportAbility;
import apm.ErrorReportAbility;

import com.common.apm.bean.EventBean;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import util.ApmLogger;

/**
 * APM 的启动和上报出口：应用启动时给各能力配置、注册页面监控和大图检查、装上崩溃处理；
 * 事件交给统计上报，记录文件写进日志
 */
public final class ApmManager implements EventDataReportInterface {

    public static void init(Application app) {
        OptionConfig config = new OptionConfig(app, new ApmManager(), 100, 100, -1, 0);
        ErrorReportAbility.getInstance().config = config;
        ActivityMonitorAbility.getInstance().register(config);
        BigImageAbility.getInstance().init(config);
        // Reuses an existing crash ability, so a repeated init updates its config instead of
        // creating another.
        CrashReportAbility crash = CrashReportAbility.instance != null ? CrashReportAbility.instance : new CrashReportAbility();
        crash.config = config;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // On a repeated init the crash ability is already the default handler; skipping it here
        // keeps it from chaining to itself.
        if (previous != crash) {
            crash.defaultHandler = previous;
            Thread.setDefaultUncaughtExceptionHandler(crash);
        }
        // Published only after its config and previous handler are set.
        CrashReportAbility.instance = crash;
    }

    @Override
    public void eventDataReport(EventBean eventBean, boolean sync) {
        JSONObject json = eventBean.fieldsToJson();
        HashMap<String, Object> params = new HashMap<>();
        // Copies every top-level key; opt returns the raw value, so nested objects and arrays stay
        // JSON types in the map.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.opt(key));
        }
        // Sent with no operation flags, through the same enabled switch and filter as any other
        // event.
        EventTracker.trackEvent(eventBean.eventName, params);
    }

    @Override
    public boolean eventLogReport(String filePath, String eventId) {
        if (filePath == null) {
            return false;
        }
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            // Reads the whole file into memory in one call.
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            String record = new String(data, StandardCharsets.UTF_8);
            ApmLogger.log("ApmManager", "record " + eventId + "\n" + record, Log.INFO);
            return true;
        } catch (Exception e) {
            ApmLogger.log("ApmManager", "record " + eventId + " unreadable: " + e, Log.WARN);
            return false;
        }
    }
}
