/*
 * Builds the common fields for APM events from the config's context, build info and the activity
 * monitor's state. The values are a snapshot taken when of is called.
 */
package monitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;

import apm.ActivityMonitorAbility;

import com.common.apm.option.OptionConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 每条 APM 事件都带的公共字段：应用、系统、设备和前后台状态
 */
public final class CommonInfo {

    private final Map<String, Object> fields = new HashMap<>();

    public static CommonInfo of(OptionConfig config) {
        CommonInfo info = new CommonInfo();
        Context context = config.getContext();
        info.fields.put("package_name", context.getPackageName());
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.fields.put("app_version", pkg.versionName);
        } catch (Exception e) {
            // A failed lookup still leaves an app_version key, just blank.
            info.fields.put("app_version", "");
        }
        info.fields.put("os_version", Build.VERSION.RELEASE);
        info.fields.put("device_model", Build.MODEL);
        ActivityMonitorAbility monitor = ActivityMonitorAbility.getInstance();
        info.fields.put("app_foreground", monitor.foreground);
        // Milliseconds since the monitor's startTime on the elapsedRealtime clock, which includes
        // sleep: 90000 minus 30000 gives 60000.
        info.fields.put("app_run_time", SystemClock.elapsedRealtime() - monitor.startTime);
        return info;
    }

    public Map<String, Object> toMap() {
        // Returns the live map rather than a copy, so caller changes show up in this info.
        return fields;
    }
}
