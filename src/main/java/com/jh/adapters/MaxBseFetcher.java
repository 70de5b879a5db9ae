/*
 * Reads per-ad business fields for an AppLovin MAX ad by reaching into a SafeDK statistics
 * collector through reflection. It finds the collector's queued events map and picks the newest
 * brand-safety event whose ad unit and third-party placement match the ad. From that event and its
 * companion Bundle it reads the click URL, DSP name, impression log and creative data.
 * fetch(MaxAd) runs getStatsCollector, findEventsMap, filterAndMatch and extractFields in that
 * order, returning null at the first step that yields nothing. The two upType entry points turn
 * the result into a string-keyed report map, handing off to BseFallbackFetcher or returning
 * defaults when nothing was found. No static state is kept between calls, so every fetch reads the
 * SDK afresh.
 */
package com.jh.adapters;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.jh.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class MaxBseFetcher {

    /**
     * Mutable holder filled only by extractFields; toString uses the same snake_case keys that
     * buildReportMap writes into the report.
     */
    public static final class BseBusinessFields {
        @Nullable public String clickUrl;
        @Nullable public String creativeIdThird;
        @Nullable public String dsp;
        @Nullable public String redirectAppid;
        public String creativeType;
        @Nullable public String creativeUrl;
        /**
         * Counts of "mck" and "bgr" records in the event's impression log; buildReportMap reports
         * them only when upType is 13.
         */
        public int adsClickCnt;
        public int backendCount;
        public String redirectType;

        @Override
        public String toString() {
            return "BseBusinessFields{"
                    + "click_url=" + clickUrl
                    + ", creative_id_third=" + creativeIdThird
                    + ", dsp=" + dsp
                    + ", redirect_appid=" + redirectAppid
                    + ", creative_type=" + creativeType
                    + ", creative_url=" + creativeUrl
                    + ", ads_click_cnt=" + adsClickCnt
                    + ", backend_count=" + backendCount
                    + ", redirect_type=" + redirectType
                    + '}';
        }
    }

    /**
     * Pairs a MaxAd with the matched event object and that event's Bundle. filterAndMatch only
     * builds one with a non-null Bundle, and extractFields relies on this because it reads
     * seg.bundle without a null check.
     */
    public static final class BseHookEntity {
        @Nullable private MaxAd maxAd;
        @Nullable private Bundle bundle;
        @Nullable private Object bse;

        private BseHookEntity() {}

        public BseHookEntity(@Nullable MaxAd maxAd, @Nullable Bundle bundle, @Nullable Object bse) {
            this.maxAd = maxAd;
            this.bundle = bundle;
            this.bse = bse;
        }

        @Nullable public Object getBse() {
            return bse;
        }

        @Nullable public Bundle getBundle() {
            return bundle;
        }

        @Nullable public MaxAd getMaxAd() {
            return maxAd;
        }

        public void setBse(@Nullable Object bse) {
            this.bse = bse;
        }

        public void setBundle(@Nullable Bundle bundle) {
            this.bundle = bundle;
        }

        public void setMaxAd(@Nullable MaxAd maxAd) {
            this.maxAd = maxAd;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("BseHookEntity{");
            sb.append("maxAd=")
                    .append(maxAd == null ? "null" : "{unit=" + maxAd.getAdUnitId()
                            + ", net=" + maxAd.getNetworkName()
                            + ", pid=" + maxAd.getNetworkPlacement()
                            + ", cid=" + maxAd.getCreativeId() + '}');
            sb.append(", bundle=")
                    .append(bundle == null ? "null" : "size=" + bundle.size() + ":" + bundle);
            sb.append(", bse=")
                    .append(bse == null ? "null" : bse.getClass().getSimpleName()
                            + "@" + Integer.toHexString(System.identityHashCode(bse)));
            sb.append('}');
            return sb.toString();
        }
    }

    private MaxBseFetcher() {}
    /**
     * The SafeDK class names and the short reflected field names must match the declared names in
     * the SafeDK build on the classpath. Each constant's name records what that field is taken to
     * hold.
     */
    private static final String BSE_CLASS = "com.safedk.android.analytics.events.BrandSafetyEvent";
    private static final String FIELD_AD_UNIT_ID = "S";
    private static final String FIELD_CI_BUNDLE = "O";
    private static final String FIELD_CLICK_URL = "M";
    private static final String FIELD_DSP_NAME = "aC";
    private static final String FIELD_IMPRESSION_LOG = "bj";
    private static final String FIELD_MAX_CREATIVE_ID = "aB";
    private static final String FIELD_NETWORK_NAME = "aA";
    private static final String FIELD_REDIRECT_DATA = "bm";
    private static final String FIELD_REDIRECT_REQ = "n";
    private static final String FIELD_REDIRECT_TYPE = "o";
    private static final String FIELD_REDIRECT_URL = "m";
    private static final String FIELD_SLOT_NUMBER = "L";
    private static final String FIELD_THIRD_PARTY_PID = "U";
    private static final String FIELD_TIMESTAMP = "G";
    private static final String SC_CLASS = "com.safedk.android.analytics.StatsCollector";
    private static final String TAG = "MaxBseFetcher";

    /**
     * Always puts the same six string keys, each passed through nullSafeStr. A null f gives a
     * defaults map of the same shape. For upType 13 two integer counts are added, so upType 13
     * yields 8 entries and any other value yields 6.
     */
    @NonNull
    private static HashMap<String, Object> buildReportMap(@Nullable BseBusinessFields f, int upType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("click_url",        BseUtils.nullSafeStr(f == null ? null : f.clickUrl));
        map.put("creative_url",     BseUtils.nullSafeStr(f == null ? null : f.creativeUrl));
        map.put("creative_type",    BseUtils.nullSafeStr(f == null ? null : f.creativeType));
        map.put("redirect_appid",   BseUtils.nullSafeStr(f == null ? null : f.redirectAppid));
        map.put("dsp",              BseUtils.nullSafeStr(f == null ? null : f.dsp));
        map.put("redirect_type",    BseUtils.nullSafeStr(f == null ? null : f.redirectType));
        if (upType == 13) {
            map.put("ads_click_cnt", f == null ? 0 : f.adsClickCnt);
            map.put("backend_count", f == null ? 0 : f.backendCount);
        }
        log(map.toString());
        return map;
    }

    @NonNull
    private static BseBusinessFields extractFields(@NonNull BseHookEntity seg,
                                                   @NonNull MaxAd maxAd) {
        // Event fields are read from seg.bse through BseUtils. The Bundle keys supply the creative
        // URL, the fallback app package and the creative type.
        String bseDspName    = BseUtils.readStringFieldChain(seg.bse, FIELD_DSP_NAME);
        String bseClickUrl   = BseUtils.readStringFieldChain(seg.bse, FIELD_CLICK_URL);
        String impressionLog = BseUtils.readStringFieldChain(seg.bse, FIELD_IMPRESSION_LOG);
        String bundleVideoUrl  = seg.bundle.getString("video_url");
        String bundleAppPkg    = seg.bundle.getString("app_package_name");
        String bundleDownStruct = seg.bundle.getString("downstream_struct");

        // 统计 impressionLog 中各记录第二段类型为 mck / bgr 的条数
        int mckCount = 0, bgrCount = 0;
        if (!TextUtils.isEmpty(impressionLog)) {
            String[] recs = impressionLog.split("\\|\\|", -1);
            for (String r : recs) {
                int p1 = r.indexOf('|');
                if (p1 < 0) continue;
                int p2 = r.indexOf('|', p1 + 1);
                String type;
                if (p2 < 0) type = r.substring(p1 + 1);
                else type = r.substring(p1 + 1, p2);
                if ("mck".equals(type)) mckCount++;
                else if ("bgr".equals(type)) bgrCount++;
            }
        }

        log("║");
        log("║  ── 原始字段(BSE 反射 + Bundle 读取) ──");
        log("║    M  (clickUrl)            = " + bseClickUrl);
        log("║    aC (dspName)             = " + bseDspName);
        log("║    bj (impressionLog)       = " + impressionLog);
        log("║    Bundle.video_url         = " + bundleVideoUrl);
        log("║    Bundle.app_package_name  = " + bundleAppPkg);
        log("║    Bundle.downstream_struct = " + bundleDownStruct);
        log("║    impressionLog.mck count  = " + mckCount);
        log("║    impressionLog.bgr count  = " + bgrCount);

        BseBusinessFields f = new BseBusinessFields();
        f.clickUrl = bseClickUrl;
        // The DSP name from MaxAd wins over the event's own DSP field. If both are empty, dsp
        // stays null.
        if (!TextUtils.isEmpty(maxAd.getDspName())) f.dsp = maxAd.getDspName();
        else if (!TextUtils.isEmpty(bseDspName))     f.dsp = bseDspName;
        // The app id comes from a Play Store package found in the click URL, or else from the
        // Bundle's app_package_name.
        String pkgFromUrl = BseUtils.extractPlayStorePackage(bseClickUrl);
        f.redirectAppid   = !TextUtils.isEmpty(pkgFromUrl) ? pkgFromUrl : bundleAppPkg;
        f.creativeType    = bundleDownStruct;
        f.creativeUrl     = bundleVideoUrl;
        f.adsClickCnt     = mckCount;
        f.backendCount    = bgrCount;
        // redirectType is first derived from the click URL. It is then overwritten with "1"
        // whenever an app id was found. If no app id was found, the click URL's host fills
        // redirectAppid instead. This check must run after both package sources have been tried.
        f.redirectType    = BseUtils.mapRedirectType(bseClickUrl);
        if (TextUtils.isEmpty(f.redirectAppid)) {
            f.redirectAppid = BseUtils.getHttpHost(bseClickUrl);
        } else {
            f.redirectType = "1";
        }
        // The creative id comes from the MaxAd, not from the event.
        f.creativeIdThird  = maxAd.getCreativeId();

        // Clipping runs after every value has been chosen, so the log below shows exactly what is
        // returned.
        f.clickUrl        = BseUtils.clip(f.clickUrl);
        f.creativeIdThird = BseUtils.clip(f.creativeIdThird);
        f.dsp             = BseUtils.clip(f.dsp);
        f.redirectAppid   = BseUtils.clip(f.redirectAppid);
        f.creativeUrl     = BseUtils.clip(f.creativeUrl);
        f.redirectType    = BseUtils.clip(f.redirectType);
        f.creativeType    = BseUtils.clip(f.creativeType);

        log("║");
        log("║  ── 业务字段(最终输出) ──");
        log("║    click_url        = " + f.clickUrl);
        log("║    dsp              = " + f.dsp);
        log("║    redirect_appid   = " + f.redirectAppid);
        log("║    creative_type    = " + f.creativeType);
        log("║    creative_url     = " + f.creativeUrl);
        log("║    ads_click_cnt    = " + f.adsClickCnt);
        log("║    backend_count    = " + f.backendCount);
        log("║    redirect_type    = " + f.redirectType);
        return f;
    }

    @Nullable
    public static BseBusinessFields fetch(@NonNull MaxAd maxAd) {
        try {
            log("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 [fetch BSE for MaxAd | phase="
                    + maxAd
                    + "] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
            log("║  ad_unit_id      = " + maxAd.getAdUnitId());
            log("║  creative_id     = " + maxAd.getCreativeId() + "  (MAX 级)");
            log("║  network         = " + maxAd.getNetworkName());
            log("║  network_pid     = " + maxAd.getNetworkPlacement());
            log("║  MaxAdFormat     = " + maxAd.getFormat());
            log("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");

            Object stats = getStatsCollector();
            log("║  ▶ Step 1: StatsCollector = " + (stats == null ? "null" : stats.getClass().getSimpleName()));
            if (stats == null) {
                log("║  ✗ SafeDK 未启动或单例拿不到");
                return null;
            }

            // An empty map is treated like a missing one: neither can contain a match for the ad.
            Map<?, ?> events = findEventsMap(stats);
            log("║  ▶ Step 2: events Map size = " + (events == null ? "(null)" : String.valueOf(events.size())));
            if (events == null || events.isEmpty()) {
                log("║  ✗ 队列为空(BSE 未入队或已 flush)");
                return null;
            }

            BseHookEntity seg = filterAndMatch(events, maxAd);
            if (seg == null) {
                log("║  ✗ 未匹配到当前 MaxAd 对应的 BSE ");
                return null;
            }

            return extractFields(seg, maxAd);
        } catch (Throwable t) {
            log("✗ fetch FAILED: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        }
    }

    /**
     * Returns the newest matching event with a readable Bundle, or null. Any exception, including
     * a missing event class, also gives null.
     */
    @Nullable
    private static BseHookEntity filterAndMatch(@NonNull Map<?, ?> events,
                                                @NonNull MaxAd maxAd) {
        BseHookEntity result = null;
        try {
            Class<?> bseCls = Class.forName(BSE_CLASS);
            String   wantUnit = maxAd.getAdUnitId();
            String   wantNetPid  = maxAd.getNetworkPlacement();

            // Matching needs an ad unit id. A placement id is also needed unless the network is
            // exempt, in which case only the ad unit is compared.
            if (TextUtils.isEmpty(wantUnit) || (TextUtils.isEmpty(wantNetPid) && !isNoThirdPartyPidNetwork(maxAd))) {
                log("║   ✗ 跳过匹配: MaxAd.adUnitId(" + wantUnit + ") / networkPlacement("
                        + wantNetPid + ") 任一未配置");
                return null;
            }

            log("║   ──── Step 3: 遍历 " + events.size() + " 条事件 ────");
            log("║   ──── 强匹配规则: BSE." + FIELD_AD_UNIT_ID + "==[" + wantUnit
                    + "] AND BSE." + FIELD_THIRD_PARTY_PID + "==[" + wantNetPid + "] ────");

            // 同一 unit 与 pid 命中多条时，取时间戳 G 最大的一条
            BseHookEntity best = null;
            long bestTs = Long.MIN_VALUE;
            for (Map.Entry<?, ?> e : events.entrySet()) {
                Object evt = e.getValue();
                // Values of other types in the shared events map are skipped, which is why the
                // event class is loaded first.
                if (!bseCls.isInstance(evt)) {
                    log("║     · skip non-BSE: "
                            + (evt == null ? "null" : evt.getClass().getSimpleName()));
                    continue;
                }
                String evUnit = BseUtils.readStringFieldChain(evt, FIELD_AD_UNIT_ID);
                String evNetPid  = BseUtils.readStringFieldChain(evt, FIELD_THIRD_PARTY_PID);
                long   evTs   = BseUtils.readLongFieldChain(evt, FIELD_TIMESTAMP);

                // The unit must match exactly. The placement is compared with TextUtils.equals, so
                // two nulls count as equal, and the comparison is skipped entirely for exempt
                // networks.
                if (!wantUnit.equals(evUnit)
                        || (!isNoThirdPartyPidNetwork(maxAd) && !TextUtils.equals(wantNetPid, evNetPid))) {
                    continue;
                }
                Bundle b = BseUtils.readBundleField(evt, FIELD_CI_BUNDLE);
                // An event that matches on unit and placement but has no Bundle is dropped rather
                // than returned half-filled, because extractFields needs the Bundle.
                if (b == null) {
                    log("║     ⚠ S/U 命中但 BSE." + FIELD_CI_BUNDLE
                            + " 为空, 视为 hook 失败, 跳过本条 evUnitId " + evUnit
                            + " evNetPid " + evNetPid + " evTs " + evTs);
                    continue;
                }
                // The comparison is strict, so among events with equal timestamps the first one in
                // the map's iteration order is kept.
                if (evTs > bestTs) {
                    bestTs = evTs;
                    best = new BseHookEntity(maxAd, b, evt);
                }
            }

            if (best != null) {
                result = best;
                log("║   ──── ✓ 按 G 取最新 ts=" + bestTs + ") ──── " + result);
            } else {
                log("║   ──── ✗ 无 BSE 满足强匹配规则 ────");
            }
        } catch (Throwable t) {
            log("║   ✗ filterAndMatch FAILED: " + t.getMessage());
            return null;
        }
        return result;
    }

    @Nullable
    private static Map<?, ?> findEventsMap(@NonNull Object stats) {
        Class<?> statsCls = stats.getClass();
        Map<?, ?> firstMap = null;
        for (Class<?> cls = statsCls; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field f : cls.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    Object v = f.get(stats);
                    if (v instanceof Map<?, ?>) {
                        Map<?, ?> m = (Map<?, ?>) v;
                        if ("f".equals(f.getName())) return m;
                        if (firstMap == null) firstMap = m;
                    }
                } catch (Throwable ignored) {}
            }
        }
        return firstMap;
    }

    @Nullable
    private static Object getStatsCollector() {
        try {
            Class<?> cls = Class.forName(SC_CLASS);
            Field f = cls.getDeclaredField("e");
            f.setAccessible(true);
            return f.get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A network is exempt when its name is exactly "BidMachine" (case-sensitive) or contains
     * "amazon" in any letter case. A null name is never exempt.
     */
    private static boolean isNoThirdPartyPidNetwork(@NonNull MaxAd maxAd) {
        String networkName = maxAd.getNetworkName();
        return TextUtils.equals(networkName, "BidMachine")
                || networkName != null && networkName.toLowerCase().contains("amazon");
    }

    /** 加上 "MaxBseFetcher | " 前缀后交给 LogUtil 输出调试日志。 */
    private static void log(String msg) {
        LogUtil.LogDByDebug("MaxBseFetcher | " + msg);
    }

    @NonNull
    public static HashMap<String, Object> fetch(@Nullable String adUnitId, int upType) {
        MaxAd maxAd = BseUtils.getMaxAd(adUnitId);
        if (maxAd == null) {
            log(">>> [BSE fetch(unitId, upType)] 聚合ID=" + adUnitId + " 未注册 MaxAd，回传默认值");
            return buildReportMap(null, upType);
        }
        return fetch(maxAd, upType, true);
    }

    @NonNull
    static HashMap<String, Object> fetch(@NonNull MaxAd maxAd, int upType, boolean isFallback) {
        log(">>> >>> >>> [BSE fetch(ad, upType)] upType = " + upType + " <<< <<< <<<");
        BseBusinessFields f = null;
        try {
            f = fetch(maxAd);
        } catch (Throwable ignored) {}
        if (f == null) {
            if (isFallback) {
                return BseFallbackFetcher.fetch(maxAd, upType, false);
            } else {
                return buildReportMap(null, upType);
            }
        }
        return buildReportMap(f, upType);
    }

}
