/*
 * Assembles the request parameters for an online-config sync once and then keeps reusing the same
 * map object. The first buildParams call gathers package, device, install-time, channel, locale
 * and version data, flags, user attributes and uatt attributes. Later calls only refresh
 * cache_code, re-merge user attributes and update user_day on the cached map. clearCache drops the
 * map so that the next call rebuilds everything. Because the cached map is returned and changed in
 * place, callers holding an earlier result see later updates.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import analytics.UserProperties;
import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.UserAppHelper;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.AppInstallInfo;
import com.common.common.utils.LaunchRecorder;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.UnionIdUtils;
import com.common.common.utils.ChannelUtil;

import device.DeviceIdSwitch;
import uatt.UattStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 上报参数构建器
 * 负责构建在线参数同步请求的公共参数
 *
 * <p>公共参数包括：包名、设备信息、安装时间、版本、渠道、语言、用户属性等。
 * 构建结果会被缓存，后续调用直接复用。
 */
class ReportParamsBuilder {

    /** 公共参数缓存 */
    private Map<String, Object> cachedParams;

    /**
     * 构建在线参数同步的公共参数
     * 构建后会缓存结果，后续调用直接返回缓存对象
     *
     * @param context     上下文
     * @param requestHash 上次下发结果的哈希（cache_code）
     * @return 参数Map
     */
    public Map<String, Object> buildParams(Context context, String requestHash) {
        // Cached path: is_new, the device and channel fields and the uatt data are not recomputed
        // here.
        if (cachedParams != null) {
            if (requestHash != null) {
                cachedParams.put("cache_code", requestHash);
            }
            // 用户属性可能已更新，重新合并
            cachedParams.putAll(UserProperties.getUserAttributes());
            putUserDay(cachedParams, context);
            return cachedParams;
        }

        Map<String, Object> map = null;
        // If a call throws before the map is created, null is cached and returned, so the next
        // call attempts the full build again. If a call throws afterwards, the partly filled map
        // is cached and reused.
        try {
            String buildInfo = UserAppHelper.getBuildInfo();
            String userAgent = UserAppHelper.getUserAgent(context);
            String appVersion = UserAppHelper.getAppVersion();

            AppType appType = UserAppHelper.getAppTypeName();
            // For the SDK app type, build info is replaced by the app key.
            if (AppType.SDK.equals(appType)) {
                buildInfo = UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication());
            }

            // The install time is always formatted in Asia/Shanghai, whatever the device zone; for
            // example, timestamp 0 becomes "1970-01-01 08:00:00".
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long installTimestamp = UserAppHelper.getInstallTime();
            dateFormat.setTimeZone(timeZone);
            String installTime = dateFormat.format(new Date(installTimestamp));

            // Any nonzero debug value counts as a test build.
            boolean isTest = 0 != AppConfig2.getAppDebugStatic();

            map = new HashMap<>();
            map.put("_pkg", UserAppHelper.getAppName(context));
            String manufacturer = android.os.Build.MANUFACTURER;
            // Null build fields are sent as "UNKNOWN" so the key is always present.
            map.put("_manufacturer", manufacturer == null ? "UNKNOWN" : manufacturer);
            String brand = android.os.Build.BRAND;
            map.put("_brand", brand == null ? "UNKNOWN" : brand);
            map.put("zone", UserAppHelper.getDeviceId(context));
            map.put("", AppConfig2.getAdzConfigAppId());
            String devModel = android.os.Build.MODEL;
            map.put("_dev_model", devModel != null ? devModel : "UNKNOWN");
            map.put("_inst_time", installTime);
            map.put("", AppInstallInfo.getInstance().getInstallVersion(context));
            map.put("", UserAppHelper.getChannelName());
            map.put("_os_version", android.os.Build.VERSION.SDK_INT);
            map.put("", ChannelUtil.getInstance().getPrimaryChannel());
            map.put("", ChannelUtil.getInstance().getAppChannelPref());
            map.put("_chnl_country", ChannelUtil.getInstance().getRegion());
            map.put("", ChannelUtil.getInstance().getResolvedChannelId());
            map.put("", ChannelUtil.getInstance().getRawChannelId());
            map.put("", buildInfo);
            // When the switch is off, _dev_id is still sent, as an empty string.
            map.put("_dev_id", DeviceIdSwitch.isEnabled() ? UserAppHelper.getNetworkInfo(false) : "");
            map.put("", appVersion);
            map.put("lang", LocaleUtils.getInstance().getLanguage(context));
            map.put("_app_version", userAgent);

            // True when fewer than 2 days have passed since first play, that is 0 or 1. It is set
            // only on the first build.
            map.put("is_new", isNewUser());//新用户
            map.put("_region", DevicesUtils.getRegionCode(context));
            putUserDay(map, context);

            map.put("client_callback", true);

            // When no hash is known, cache_code is left out of the request entirely.
            if (requestHash != null) {
                map.put("cache_code", requestHash);
            }
            if (isTest) {
                map.put("is_test", true);
            }

            if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
                map.put("proxy", "1");
            }
            if (!TextUtils.isEmpty(UnionIdUtils.getCompanyId())) {
                map.put("_company_name", UnionIdUtils.getCompanyId());
            }
            // User attributes are added after the fixed fields, so an attribute with the same name
            // overrides them. The uatt entries merged next override both.
            map.put("", 1.2);
            // 上送用户设置的用户属性
            Map<String, Object> defineAttributes = UserProperties.getUserAttributes();
            if (defineAttributes == null) {
                OnlineConfigUtils.log("注意，用户设置的用户属性获取不到");
            } else {
                OnlineConfigUtils.log("用户设置的用户属性为 = " + defineAttributes.toString());
                for (String key : defineAttributes.keySet()) {
                    map.put(key, defineAttributes.get(key));
                }
            }

            // uatt属性，添加到参数中
            String uattStr = UattStore.getUatt();
            Map<String, Object> uattMap = OnlineConfigUtils.parseJsonMap(uattStr);
            // parseJsonMap yields an empty map for missing or bad uatt text, and that case is only
            // logged.
            if (uattMap == null || uattMap.isEmpty()) {
                OnlineConfigUtils.log("注意，uatt属性获取不到");
            } else {
                map.putAll(uattMap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        cachedParams = map;
        return map;
    }

    /**
     * 清除参数缓存
     */
    public void clearCache() {
        cachedParams = null;
    }

    /** 添加用户天数 */
    private void putUserDay(Map<String, Object> params, Context context) {
        // -1 means the launch-day count is unavailable. In that case user_day is not written, so
        // on the cached path any earlier user_day value stays.
        int userDay = LaunchRecorder.getInstance().getLaunchDays(context);
        if (userDay != -1) {
            params.put("user_day", userDay);
        }
    }

    private boolean isNewUser() {
        return LaunchRecorder.getInstance().getDaysSinceFirstPlay(UserAppHelper.getApplication()) < 2;
    }
}
