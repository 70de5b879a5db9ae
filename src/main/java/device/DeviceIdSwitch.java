/*
 * Reads the stored consent flag under the module_gdpr_ump tag, and falls back to true when nothing
 * is stored.
 */
package device;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * 是否上报设备 ID：跟随用户的 GDPR 同意状态（未询问时为同意）
 */
public class DeviceIdSwitch {

    public static boolean isEnabled() {
        return SharedPreferencesUtil.getInstance().getBooleanWithTag("module_gdpr_ump", "ump_user_consent", true);
    }
}
