/*
 * Recovers creative details for an AppLovin MAX ad by reading SafeDK's in-memory creative cache
 * through reflection, then turns them into a report map. The public fetch(String, int) resolves
 * the MaxAd and calls fetch(MaxAd, int, boolean), which runs fetch(MaxAd): get the enum name from
 * the ad's c() method, map it to a package through CreativeInfoManager.q, take that package's
 * discovery from adNetworkDiscoveries, then filter and order the CreativeInfo objects in the
 * discovery's J map. extractFields copies and clips the best match, and buildReportMap turns it,
 * or null, into the upload map. The only shared state is the lazily cached base class in
 * sCiBaseClass.
 */
package com.jh.adapters;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 反射 SafeDK {@code CreativeInfoManager} 内存缓存，为 MAX 广告提取 CreativeInfo 业务字段。
 *
 * <p>流程：
 * <ol>
 *   <li>{@code ad.c()} → SafeDK 内部网络枚举名</li>
 *   <li>{@code CreativeInfoManager.q} → ad_network 包名</li>
 *   <li>{@code adNetworkDiscoveries[pkg]} → discovery（取基类 {@code d.J} Map 中的 CI）</li>
 *   <li>join 过滤：tier0 adUnitId+zone_id ≫ bidmachine/amazon 按 format ≫ zone_id</li>
 *   <li>creative_id 一致者优先，其次取 prefetchTimestamp 最新一条</li>
 *   <li>提取字段：
 *     <ul>
 *       <li>click_url ← ad</li>
 *       <li>creative_id_third ← ac</li>
 *       <li>dsp ← max.dspName，空 → ar</li>
 *       <li>redirect_appid ← clickUrl 提取的 Google Play 包名 → 兜底 M → 兜底 clickUrl host</li>
 *       <li>creative_type ← F</li>
 *       <li>creative_url ← J</li>
 *       <li>ads_click_cnt / backend_count ← 0</li>
 *       <li>redirect_type ← clickUrl 映射；取到包名时为 "1"</li>
 *     </ul>
 *   </li>
 * </ol>
 */
public final class BseFallbackFetcher {

    /**
     * Prefix for the one-argument log overload; collectAndMatch also passes it as the logTag of
     * collectFromBaseJMap.
     */
    private static final String TAG = "MaxCIFetcher";

    // ── SafeDK 类名与基类 CreativeInfo 字段名 ─────────────────────────────────
    private static final String CIM_CLASS = "com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager";
    /**
     * Loaded by ciBaseClass and again directly in collectAndMatch, where failing to load it yields
     * an empty match list.
     */
    private static final String CI_CLASS = "com.safedk.android.analytics.brandsafety.creatives.infos.CreativeInfo";
    /**
     * Each CI_FIELD_ constant is a declared field name that ciStr/ciLong look up on the
     * CreativeInfo base class. A lookup that throws is caught by the callers: matchReason then
     * treats the CI as a miss, and prefetchTimestampOf sorts it as 0.
     */
    private static final String CI_FIELD_DOWNSTREAM = "F";   // downstream_struct
    private static final String CI_FIELD_NETWORK    = "aa";  // network 包名
    private static final String CI_FIELD_BUYER_ID   = "ar";  // 买方 ID
    private static final String CI_FIELD_CREATIVE_ID = "ac"; // 网络级 creative_id
    private static final String CI_FIELD_VIDEO_URL  = "J";   // 视频直链
    private static final String CI_FIELD_CLICK_URL  = "ad";  // 原始点击链接
    private static final String CI_FIELD_PACKAGE    = "M";   // 被导量包名
    private static final String CI_FIELD_ZONE_ID    = "K";   // 子平台广告位 ID
    private static final String CI_FIELD_AD_FORMAT  = "aE";  // 广告格式
    private static final String CI_FIELD_PREFETCH_TS = "ab"; // 预取时间戳
    private static final String CI_FIELD_AD_DOMAIN  = "aX";  // 广告主域名
    /**
     * In matchReason, whether this field is non-empty decides if a CI is judged only by tier0,
     * whatever its network.
     */
    private static final String CI_FIELD_AD_UNIT_ID  = "aU";  // 聚合 ID（仅 AppLovin 自家写）

    // ── 按 format 匹配的网络 ──────────────────────────────────────────────────
    private static final String NETWORK_BIDMACHINE = "io.bidmachine";
    /**
     * matchReason compares the CI's network field against these two values; CIs from either
     * network are matched by format alone, without any zone_id check.
     */
    private static final String NETWORK_AMAZON = "com.amazon.device.ads";

    // ── 日志 ──────────────────────────────────────────────────────────────────
    /** 以 TAG 为前缀输出调试日志。 */
    private static void log(String msg) {
        // Both overloads only add a prefix before handing the text to LogUtil.LogDByDebug.
        com.jh.utils.LogUtil.LogDByDebug(TAG + " | " + msg);
    }

    /** 以指定前缀输出调试日志。 */
    private static void log(String pTAG, String msg) {
        com.jh.utils.LogUtil.LogDByDebug(pTAG + " | " + msg);
    }

    // ── 入口 ───────────────────────────────────────────────────────────────────
    private BseFallbackFetcher() {}

    /** 缓存的 {@code com.safedk.android.analytics.brandsafety.creatives.infos.CreativeInfo}（基类）类对象。 */
    private static volatile Class<?> sCiBaseClass;

    /**
     * 反射取 {@code CreativeInfo} 基类；失败返 null（调用方走继承链模式）。
     */
    private static Class<?> ciBaseClass() {
        // Reads the volatile field once into a local, so the null check and the return see the
        // same value.
        Class<?> c = sCiBaseClass;
        if (c == null) {
            try {
                // A failed load stores null, so every later call tries Class.forName again instead
                // of caching the failure; concurrent first calls may each load it, and they store
                // the same Class object.
                c = Class.forName(CI_CLASS);
            } catch (Throwable t) {
                c = null;
            }
            sCiBaseClass = c;
        }
        return c;
    }

    /** 优先从 {@code CreativeInfo} 基类读字段；基类不可用时退回沿继承链反射。 */
    private static long ciLong(Object ci, String name) {
        Class<?> base = ciBaseClass();
        // With the base class loaded, the read is pinned to fields declared on CreativeInfo
        // itself, so a subclass field with the same short name cannot shadow it; otherwise the
        // name is searched along the instance's own class chain.
        return base != null ? BseUtils.readLongFieldFromBase(ci, base, name) : BseUtils.readLongFieldChain(ci, name);
    }

    /** 同 {@link #ciLong}：基类可用优先读基类，不可用走继承链。 */
    private static String ciStr(Object ci, String name) {
        Class<?> base = ciBaseClass();
        // Same choice as ciLong, for String fields.
        return base != null ? BseUtils.readStringFieldFromBase(ci, base, name) : BseUtils.readStringFieldChain(ci, name);
    }

    /**
     * 根据 {@link MaxAd} 反射 SafeDK 缓存组装上报字段；CI 未命中且允许兜底时走
     * {@link MaxBseFetcher#fetch(MaxAd, int, boolean)}。
     */
    @NonNull
    static HashMap<String, Object> fetch(@NonNull MaxAd max, int upType, boolean allowFallback) {
        // Three outcomes: matched fields become the map, a miss with allowFallback true goes to
        // MaxBseFetcher with allowFallback=false, and a miss without fallback yields the map built
        // from null.
        log(">>> >>> >>> [CI fetch(ad, upType)] upType = " + upType + " <<< <<< <<<");
        CiBusinessFields fields = null;
        try {
            // fetch(MaxAd) already catches Throwable and returns null; this catch additionally
            // stops anything thrown outside that block from escaping.
            fields = fetch(max);
        } catch (Throwable t) {
            // fetch 内部已 log；这里不再重复
        }

        // The next lines reach MaxBseFetcher only on a miss, and pass false so that path cannot
        // ask for another fallback.
        if (fields != null) {
            // CI 反射命中：直接按 upType 组装
            return buildReportMap(fields, upType);
        }

        // CI 反射未命中
        if (allowFallback) {
            // 兜底走 MaxBseFetcher，且不再回退
            return MaxBseFetcher.fetch(max, upType, /*allowFallback=*/false);
        }
        // 已经在 fallback 路径里、再失败：给默认值 map
        return buildReportMap(null, upType);
    }

    /**
     * 按聚合 ID 反查 {@code MaxAd} 后委托 {@link #fetch(MaxAd, int, boolean)}。MaxAd 未注册 → 直接给默认值 map。
     */
    @NonNull
    public static HashMap<String, Object> fetch(@Nullable String adUnitName, int upType) {
        // An unknown or null adUnitName gives no MaxAd, so the default map is returned without any
        // reflection or fallback.
        MaxAd max = BseUtils.getMaxAd(adUnitName);
        if (max == null) {
            log(">>> [CI fetch(unitId, upType)] 聚合ID=" + adUnitName + " 未注册 MaxAd，回传默认值");
            return buildReportMap(null, upType);
        }
        // MaxAd 已注册：CI 未命中时允许兜底
        return fetch(max, upType, /*allowFallback=*/true);
    }

    // ── 取数 API ───────────────────────────────────────────────────────────────

    /**
     * 直接取 CI 反射后的字段抽取结果（null 表示未匹配到 CI 或反射失败）。
     */
    @Nullable
    public static CiBusinessFields fetch(@NonNull MaxAd max) {
    	try {
    		// dumpTs appears only in the header log, tagging dump log names for this one call.
    		final long dumpTs = System.currentTimeMillis();
    		log("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 [fetch CIM for MaxAd | phase=" + max + "] \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    		log("║  ad_unit_id      = " + max.getAdUnitId());
    		log("║  creative_id     = " + max.getCreativeId() + "  (MAX 级)");
    		log("║  network         = " + max.getNetworkName());
    		log("║  network_pid     = " + max.getNetworkPlacement());
    		log("║  MaxAdFormat     = " + max.getFormat());
    		log("║  dump_ts         = " + dumpTs + "   ← dump 结构日志 TAG=MaxCIDumpSimple-"+dumpTs+"，原始字段 TAG=MaxCIDump-"+dumpTs);
    		log("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    		// ── Step 1: ad.c() → SafeDK 内部 Network 枚举名 ──
    		String safedkNetworkEnumName = getSafedkInternalName(max);
    		log("║  ▶ Step 1: ad.c() = " + safedkNetworkEnumName);
    		// getSafedkInternalName returns null when method c is absent, throws, or returns a
    		// non-String, so every such case stops here.
    		if (null == safedkNetworkEnumName) {
    			log("║  ✗ Step 1 失败(不是 mediation 路径或 MAX SDK 版本不兼容)");
    			return null;
    		}
    		// For the custom-network marker the enum name is derived from the MAX network name
    		// instead; if that mapping yields null or empty, translateToPackage returns null and
    		// Step 2 fails.
    		if (TextUtils.equals("CUSTOM_NETWORK_SDK", safedkNetworkEnumName)) {
    			safedkNetworkEnumName = BseUtils.networkNameToSafedkEnum(max.getNetworkName());
    			log("║  ▶ Step 1: CUSTOM_NETWORK_SDK = " + safedkNetworkEnumName);
    		}

    		// ── Step 2: 取 CIM.q 映射表 → ad_network 包名 ──
    		String adNetworkPkg = translateToPackage(safedkNetworkEnumName);
    		log("║  ▶ Step 2: q.get(\"" + safedkNetworkEnumName + "\") = " + adNetworkPkg);
    		// A null package means q has no entry for this name, or q could not be read as a Map.
    		if (null == adNetworkPkg) {
    			log("║  ✗ Step 2 失败(CIM.q 未注册此网络类型)");
    			return null;
    		}
    		// ── Step 3: 取 discovery ──
    		Object discovery = getDiscovery(adNetworkPkg);
    		log("║  ▶ Step 3: CIM.i(\"" + adNetworkPkg + "\") = "
    				+ (discovery == null ? "null" : discovery.getClass().getName()));
    		// The discovery is looked up by package name, so it is null when the package is not a
    		// key of adNetworkDiscoveries or the map cannot be read.
    		if (null == discovery) {
    			log("║  ✗ Step 3 失败(SafeDK 未 init 或此 SDK 未装)");
    			return null;
    		}
    		// Step 4 含反射、join 过滤
    		List<Object> matches = collectAndMatch(discovery, max);
    		// The list arrives already sorted: creative_id matches first, then newer prefetch
    		// timestamps first.
    		log("║  ▶ Step 4: 命中 CI = " + matches.size() + " 条(按 prefetchTimestamp 降序)");
    		if (matches.isEmpty()) {
    			log("║  ✗ 无 CI 命中(cid / zone_id+format 都不匹配)");
    			return null;
    		}

    		// 排序后的第一条
    		Object best = matches.get(0);
    		// Only the first entry is used; the other matches are reflected only in the count
    		// logged above.
    		log("║  ★ 最佳 CI = " + best.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(best)));
    		return extractFields(best, max);
    	}catch (Throwable t) {
    		// Any exception in the four steps ends as null, which the callers treat the same as a
    		// miss.
    		log("✗ fetch FAILED: " + t.getClass().getSimpleName() + ": " + t.getMessage());
    		return null;
    	}
    }

    // ── Step 实现 ───────────────────────────────────────────────────────────────

    /** Step 1：反射 {@code ad.c()} 取 SafeDK 内部网络枚举名。 */
    @Nullable
    private static String getSafedkInternalName(@NonNull MaxAd max) {
        try {
            // getMethod finds only public methods, including inherited ones; a missing method
            // throws NoSuchMethodException, caught below.
            Method c = max.getClass().getMethod("c");
            Object result = c.invoke(max);
            // A non-String result throws ClassCastException, also caught and turned into null.
            return (String) result;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Step 2：取 {@code CreativeInfoManager.q}（Map: SDK 名 → ad_network 包名）。 */
    @Nullable
    private static String translateToPackage(String sdkName) {
        // Skips the reflective lookup for null or empty names, such as a failed custom-network
        // mapping.
        if (TextUtils.isEmpty(sdkName)) return null;
        try {
            Class<?> cls = Class.forName(CIM_CLASS);
            Field f = cls.getDeclaredField("q");
            f.setAccessible(true);
            // q is read as a static field (receiver null); a value that is not a Map, or a key
            // with no entry, yields null.
            Object val = f.get(null);
            if (!(val instanceof Map)) return null;
            Object pkg = ((Map<?, ?>) val).get(sdkName);
            // Non-String values are converted with toString so any key type in q still produces a
            // package string.
            return pkg == null ? null : pkg.toString();
        } catch (Throwable t) {
        	return null;
        }
    }

    /** Step 3：反射 adNetworkDiscoveries Map 取 discovery。 */
    @Nullable
    private static Object getDiscovery(@NonNull String adNetworkPkg) {
        try {
            Class<?> cls = Class.forName(CIM_CLASS);
            Field f = cls.getDeclaredField("adNetworkDiscoveries");
            f.setAccessible(true);
            // adNetworkDiscoveries is also static and keyed by the package name from Step 2.
            Object map = f.get(null);
            if (!(map instanceof Map)) return null;
            return ((Map<?, ?>) map).get(adNetworkPkg);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Step 4：只取基类 {@code d.J} 中的 CI，按 join 条件过滤，再排序（creative_id 一致者优先，其次 prefetchTimestamp 降序）。
     */
    @NonNull
    private static List<Object> collectAndMatch(@NonNull Object discovery, @NonNull final MaxAd max) {
        Class<?> ciClass;
        try {
            ciClass = Class.forName(CI_CLASS);
        } catch (Throwable t) {
            // Without the CreativeInfo class no candidate can be checked with isInstance, so the
            // result is empty.
            return new ArrayList<>();
        }
        log("║   ──── Step 4a: 只取基类 d.J (protected Map<String, CreativeInfo> J) ────");

        // 同一 CI 实例可能以多个 key 登记，按对象身份去重
        LinkedHashMap<Integer, Object> candidates = new LinkedHashMap<>();
        // Keys are identity hashes, so one CI registered under several ad_id keys is kept once;
        // LinkedHashMap keeps each key at its first position, and a later put only replaces the
        // value.
        for (Object ci : collectFromBaseJMap(discovery, ciClass, discovery.getClass().getSimpleName(), TAG).values()) {
            candidates.put(System.identityHashCode(ci), ci);
        }

        log("║   ──── 候选 CI (来自 d.J) 总数 = " + candidates.size() + " ────");

        // ── 4b. join 过滤 ──
        final String adUnitId  = max.getAdUnitId();// 聚合 ID
		final String creativeId   = max.getCreativeId();// max 级 creative_id
		final String zoneId     = max.getNetworkPlacement();// 网络级广告位 ID
		// A null MaxAd format leaves maxFormat null, and formatEquals then never matches, so
		// format-only rules cannot hit.
		final String maxFormat  = max.getFormat() != null ? max.getFormat().getLabel() : null;// MAX 级广告格式
		log("║   ──── Step 4b: join 过滤 (adUnitId="+adUnitId+" adCid="+creativeId+" adPid="+zoneId
				+" adFormat="+ maxFormat+") ────");

        List<Object> matches = new ArrayList<>();
        for (Object ci : candidates.values()) {
            // A non-null reason means a hit; the reason string is used only in the log line.
            String matchReason = matchReason(ci, adUnitId, creativeId, zoneId, maxFormat);
            if (matchReason != null) {
                matches.add(ci);
                log("║     ✓ HIT    by="+matchReason);
            } else {
                log("║     ✗ SKIP ");
            }
        }
        // creative_id 一致者优先，其余按 prefetchTimestamp 降序
        Collections.sort(matches, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
				// The comparator re-reads the creative_id field reflectively on every comparison;
				// with an empty MAX creativeId both flags are false and only timestamps decide.
				boolean ac = !TextUtils.isEmpty(creativeId) && creativeId.equals(ciStr(a, CI_FIELD_CREATIVE_ID));
				boolean bc = !TextUtils.isEmpty(creativeId) && creativeId.equals(ciStr(b, CI_FIELD_CREATIVE_ID));
				if (ac != bc) return ac ? -1 : 1;
				// Arguments are swapped for descending order. Example: creativeId "abc", CI A has
				// cid "abc" and ts 100, CI B has cid "x" and ts 500; A sorts first, and among two
				// non-matching CIs ts 500 precedes ts 100.
				return Long.compare(prefetchTimestampOf(b), prefetchTimestampOf(a));
			}
        });
        return matches;
    }

    /**
     * 反射 discovery 的基类 {@code d} 字段 {@code J}（Map&lt;String, CreativeInfo&gt;，key=ad_id），
     * 只收 {@code ciClass} 的实例。discovery 不是 {@code d} 的子类、字段不存在或不是 Map 时返回空 map。
     */
    @NonNull
    private static LinkedHashMap<Object, Object> collectFromBaseJMap(@NonNull Object discovery,
                                                                     @NonNull Class<?> ciClass,
                                                                     @Nullable Object label,
                                                                     @NonNull String logTag) {
        LinkedHashMap<Object, Object> result = new LinkedHashMap<>();
        Class<?> dCls;
        try {
            // The base class d is resolved on every call; if it is not loaded, an empty map is
            // returned and no CI can match.
            dCls = Class.forName("com.safedk.android.analytics.brandsafety.creatives.discoveries.d");
        } catch (Throwable t1) {
            log(logTag, "║   ┃    · 反射 " + label + " @ d.J 跳过：基类 d 未加载(" + t1.getClass().getSimpleName() + ")");
            return result;
        }
        // Discoveries that do not extend d have no J field to read, so they give no candidates
        // rather than an error.
        if (!dCls.isInstance(discovery)) {
            log(logTag, "║   ┃    · 反射 " + label + " @ d.J 跳过：" + discovery.getClass().getSimpleName() + " 非 d 子类(无 J)");
            return result;
        }
        try {
            // The field is looked up on d and read from the discovery instance, which works for
            // any subclass of d.
            Field fJ = dCls.getDeclaredField("J");
            fJ.setAccessible(true);
            Object jVal = fJ.get(discovery);
            if (!(jVal instanceof Map)) {
                log(logTag, "║   ┃    · 反射 " + label + " @ d.J：J 非 Map(实际 "
                        + (jVal == null ? "null" : jVal.getClass().getSimpleName()) + ")");
                return result;
            }
            Map<?, ?> m = (Map<?, ?>) jVal;
            int ciInMap = 0;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Object v = e.getValue();
                // Non-CreativeInfo values and nulls are skipped; kept entries retain their
                // original ad_id keys.
                if (ciClass.isInstance(v)) {
                    result.put(e.getKey(), v);
                    ciInMap++;
                }
            }
            log(logTag, "║   ┃    · 反射 " + label + " @ d.J "
                    + "(getDeclaredField(\"J\")→get(discovery))  size=" + m.size()
                    + "  ci_in_map=" + ciInMap + "  (key=ad_id, 已按 ad_id 去重+最新覆盖)");
        } catch (NoSuchFieldException nsfe) {
            // Handled separately so a missing J is logged apart from other reflection failures;
            // both still return whatever was collected.
            log(logTag, "║   ┃    · 反射 " + label + " @ d.J 失败：字段 J 不存在(R8 可能改名)");
        } catch (Throwable t) {
            log(logTag, "║   ┃    · 反射 " + label + " @ d.J 失败：" + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
        return result;
    }

    /**
     * 命中原因：
     * <ol>
     *   <li><b>tier0</b>：CI 持有 adUnitId → adUnitId 与 zone_id 都一致才命中，否则不命中。</li>
     *   <li><b>BidMachine/Amazon</b>：仅按 {@code CI.format == MAX.format} 匹配。</li>
     *   <li><b>其他 SDK</b>：要求 {@code zone_id == adPid}，再按 cid / format 细分命中原因；
     *       CI 无 format 时仅凭 zone_id 命中。</li>
     * </ol>
     *
     * <p>无命中或反射异常 → 返 {@code null}。
     */
    @Nullable
    private static String matchReason(Object ci, String adUnitId, String creativeId, String zoneId, String maxFormat) {
        try {
            // The three fields read here decide which rule applies: adUnitId first, then network,
            // then zone_id.
            String ciUid     = ciStr(ci, CI_FIELD_AD_UNIT_ID);
            String ciZone  = ciStr(ci, CI_FIELD_ZONE_ID);
            String ciNet   = ciStr(ci, CI_FIELD_NETWORK);

            // ── tier0：adUnitId + zone_id 双键一致 ──
            if (!TextUtils.isEmpty(ciUid)) {
                if (!TextUtils.isEmpty(adUnitId) && adUnitId.equals(ciUid)
                        && !TextUtils.isEmpty(zoneId) && zoneId.equals(ciZone)) {
                    return "tier0 adUnitId+zone_id";
                }
                return null;
            }
            // ── adUnitId 在 CI 缺失：BidMachine / Amazon 按 format ──
            if (NETWORK_BIDMACHINE.equals(ciNet) || NETWORK_AMAZON.equals(ciNet) ) {
                // For these two networks only the format is compared, so every CI with a matching
                // format is a hit, and the sort then picks among them.
                boolean formatOk  = formatEquals(ciStr(ci, CI_FIELD_AD_FORMAT), maxFormat);
                if (formatOk) {
                    final boolean isAmazon = NETWORK_AMAZON.equals(ciNet);
                    return	(isAmazon?"amazon":"bidmachine") +" "+ CI_FIELD_AD_FORMAT+"+format";
                }
                return null;
            }
            // ── 其他 SDK：zone_id == adPid ──
            if (!TextUtils.isEmpty(zoneId) && zoneId.equals(ciZone)) {
            	String ciFormat = ciStr(ci, CI_FIELD_AD_FORMAT);
            	if (TextUtils.isEmpty(ciFormat)) {
                    return "zone_id (CI无format)";
                }
                // cid / format 校验
                boolean cidOk     = !TextUtils.isEmpty(creativeId) && creativeId.equals(ciStr(ci, CI_FIELD_CREATIVE_ID));
                boolean formatOk  = formatEquals(ciFormat, maxFormat);
                if (cidOk && formatOk) return "zone_id+cid+format";
                if (cidOk)             return "zone_id+cid";
                if (formatOk)          return "zone_id+format";
            }
            return null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /** 两个格式规范化后忽略大小写比较；任一为 null 返 false。 */
    private static boolean formatEquals(String a, String b) {
        // Both values must be present; two nulls do not count as equal.
        if (a != null && b != null) {
            return canonFormat(a).equalsIgnoreCase(canonFormat(b));
        }
        return false;
    }

    /**
     * 格式规范化：{@code REWARDED} → {@code REWARD}，{@code LEADER} → {@code BANNER}，其他原样。
     */
    private static String canonFormat(String fmt) {
        // Only these two aliases are rewritten, case-insensitively. Example: "Rewarded" vs
        // "reward" gives "REWARD" vs "reward", equal ignoring case; "LEADER" vs "banner" gives
        // "BANNER" vs "banner", also equal.
        if ("REWARDED".equalsIgnoreCase(fmt)) return "REWARD";
        if ("LEADER".equalsIgnoreCase(fmt))   return "BANNER";
        return fmt;
    }

    /** 读 CI 的 prefetchTimestamp；失败返 0。 */
    private static long prefetchTimestampOf(Object ci) {
        try {
            // Any read failure returns 0, so such a CI sorts after CIs with real timestamps in the
            // same creative_id group.
            return ciLong(ci, CI_FIELD_PREFETCH_TS);
        } catch (Throwable t) {
            return 0L;
        }
    }

    /** CI 所属网络：子类名去掉 "CreativeInfo" 后缀；基类实例则读 network 字段。 */
    @NonNull
    private static String networkOfCi(@NonNull Object ci) {
        String simpleName = ci.getClass().getSimpleName();
        // 12 is the length of "CreativeInfo"; "FooCreativeInfo" yields "Foo", while the plain base
        // class name fails the length test and falls back to the network field.
        if (simpleName.endsWith("CreativeInfo") && simpleName.length() > 12) {
            return simpleName.substring(0, simpleName.length() - 12);
        }
        String net = ciStr(ci, CI_FIELD_NETWORK);
        return TextUtils.isEmpty(net) ? "未知(基类CreativeInfo)" : net;
    }

    /** 基类 CreativeInfo 字段名 → 说明（仅用于字段 DUMP 日志）。 */
    @NonNull
    private static String ciBaseFieldLabel(@NonNull String name) {
        // Labels are used only in dump text; the default empty string makes
        // dumpCreativeInfoAllFields omit the parenthesized label.
        switch (name) {
            case "E":
                return "广告类型 AdType(BANNER/INTERSTITIAL/REWARD…)";
            case "F":
                return "downstream_struct 素材结构 → creative_type ★提取";
            case "J":
                return "video_url 素材视频直链 → creative_url ★提取";
            case "K":
                return "zone_id 子平台广告位ID ★匹配";
            case "M":
                return "app_package_name 被导量包名 → redirect_appid 兜底 ★提取";
            case "N":
                return "追踪/上报事件URL集合(VAST: impression/click/complete/quartile 等；或 rtb iurl)";
            case "P":
                return "素材资源/资产集合(图片/JS/CSS URL + native 文本资产 text:标题/副标题/CTA，HashSet)";
            case "Q":
                return "投放 SDK 版本号";
            case "R":
                return "过期时间 expirationTimestamp(java.sql.Timestamp，getter ab())";
            case "Y":
                return "ad_id SafeDK内部素材ID = 本条在 J 表的 key(getter L())";
            case "aB":
                return "视频贴片类型/位置(如 preroll；仅视频素材)";
            case "aD":
                return "event_id 本次曝光事件ID";
            case "aE":
                return "ad_format_type 广告格式 ★匹配";
            case "aU":
                return "adUnitId 聚合ID(仅 AppLovin 自家写) ★匹配 tier0";
            case "aV":
                return "渲染对象短 hash(与 ai 里 o=…;hash 一致)";
            case "aW":
                return "渲染对象类名(com.inmobi.media.Ya/J7 等)";
            case "aX":
                return "ad_domain 广告主域名 ☆隐性映射(当前未启用)";
            case "aY":
                return "HashSet(6.12.8 起；6.8.0 这里曾是 adUnitId)";
            case "aZ":
                return "lastAccessTime 最近访问时间(long，getter ac())";
            case "aa":
                return "network/SDK 包名 ★匹配(BidMachine/Amazon 判定)";
            case "ab":
                return "prefetchTimestamp 预取时间戳(long) ★排序";
            case "ac":
                return "网络级 creative_id → creative_id_third ★提取+匹配";
            case "ad":
                return "click_url 点击链接 ★提取";
            case "ae":
                return "contentHashCode 内容哈希(getter S())";
            case "ah":
                return "匹配方式(exact_resource/exact_ad_object 等)";
            case "ai":
                return "匹配/调试串(记录匹配来源、时间、渲染对象)";
            case "ar":
                return "buyer_id 买方ID → dsp 兜底 ★提取";
            case "az":
                return "关联的广告 View(transient，预取期为 null)";
            case "bb":
                return "内部 bool(6.12.8 起；6.8.0 这里曾是 ad_domain String)";
            case "bf":
                return "预取标记+时间(尾部 |pre 表示预取)";
            default:
                return "";
        }
    }

    /** 沿继承链输出 CI 全部非静态字段（值超过 300 字符截断）。 */
    private static void dumpCreativeInfoAllFields(@Nullable Object key, @Nullable Object ci, @NonNull String logTag) {
        try {
            if (ci == null) {
                log(logTag, "║   ┃    · [字段DUMP] key(ad_id)=" + key + "  ci=null");
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("║   ┃    · [字段DUMP] key(ad_id)=");
            sb.append(key);
            sb.append("  网络=");
            sb.append(networkOfCi(ci));
            sb.append("  类=");
            sb.append(ci.getClass().getSimpleName());
            // Walks from the runtime class up to, but not including, Object, so fields declared on
            // both the subclass and the base class appear.
            for (Class<?> cls = ci.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
                for (Field field : cls.getDeclaredFields()) {
                    // Static and synthetic fields are skipped so the dump shows only per-instance
                    // state.
                    if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                        continue;
                    }
                    String value;
                    try {
                        field.setAccessible(true);
                        // Each field read has its own try, so one unreadable field becomes a
                        // placeholder instead of aborting the dump.
                        Object v = field.get(ci);
                        value = v == null ? "null" : String.valueOf(v);
                        // Example: a 450-character value is logged as its first 300 characters
                        // plus "…(len=450)".
                        if (value.length() > 300) {
                            value = value.substring(0, 300) + "…(len=" + value.length() + ")";
                        }
                    } catch (Throwable t) {
                        value = "<读取失败:" + t.getClass().getSimpleName() + ">";
                    }
                    String clsName = cls.getSimpleName();
                    String label;
                    // Base-class fields get the description from ciBaseFieldLabel, subclass fields
                    // get a fixed note, and fields of any other class get no label.
                    if ("CreativeInfo".equals(clsName)) {
                        label = ciBaseFieldLabel(field.getName());
                    } else if (clsName.endsWith("CreativeInfo")) {
                        label = "子类自有字段(我们读基类,不读此)";
                    } else {
                        label = "";
                    }
                    sb.append("\n║   ┃        ");
                    sb.append(clsName);
                    sb.append('.');
                    sb.append(field.getName());
                    if (!label.isEmpty()) {
                        sb.append('（');
                        sb.append(label);
                        sb.append('）');
                    }
                    sb.append(" = ");
                    sb.append(value);
                }
            }
            // All fields go out in one log call, so they stay together in the output.
            log(logTag, sb.toString());
        } catch (Throwable t) {
            log(logTag, "║   ┃    · [字段DUMP] 失败：" + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    @NonNull
    private static CiBusinessFields extractFields(@NonNull Object ci, @NonNull MaxAd max) {
        CiBusinessFields f = new CiBusinessFields();

        // Six fields are read from the base class; each read goes through ciStr and may be null.
        final String clickUrlRaw   = ciStr(ci, CI_FIELD_CLICK_URL);   // ad
        final String videoUrlRaw   = ciStr(ci, CI_FIELD_VIDEO_URL);   // J
        final String creativeTypeRaw = ciStr(ci, CI_FIELD_DOWNSTREAM); // F
        final String buyerId       = ciStr(ci, CI_FIELD_BUYER_ID);    // ar
        final String appPackage    = ciStr(ci, CI_FIELD_PACKAGE);     // M
        final String creativeIdRaw = ciStr(ci, CI_FIELD_CREATIVE_ID); // ac

        // ── 原始 CI 字段日志 ──
        log("║");
        log("║  ── 原始字段(CI 字段反射) ──");
        log("║    ad  (click_url)         = " + clickUrlRaw);
        log("║    J   (video_url)         = " + videoUrlRaw);
        log("║    F   (downstream_struct) = " + creativeTypeRaw);
        log("║    ar  (buyer_id)          = " + buyerId);
        log("║    M   (app_package_name)  = " + appPackage);
        log("║    ac  (creative_id)       = " + creativeIdRaw);

        f.clickUrl         = clickUrlRaw;
        f.creativeIdThird  = creativeIdRaw;                                  // ac — 网络级 creative_id
        // The MAX DSP name wins when non-empty; otherwise the CI buyer id is used, and if both are
        // empty dsp stays null.
        if(!TextUtils.isEmpty(max.getDspName()))  f.dsp = max.getDspName();  // 优先 max.dspName
        else if(!TextUtils.isEmpty(buyerId))  f.dsp = buyerId;  // 兜底用 CI 买方 ID

        // The package extracted from the click URL has priority; the CI package field is used only
        // when extraction gives nothing.
        String redirectAppId = BseUtils.extractPlayStorePackage(clickUrlRaw);// 从点击链接提取 Google Play 包名
        f.redirectAppid    = !TextUtils.isEmpty(redirectAppId)? redirectAppId : appPackage;  // 取不到时兜底 M
        f.creativeType     = creativeTypeRaw;   // F   — downstream_struct
        f.creativeUrl      = videoUrlRaw;                                     // J   — 视频直链
        // Both counters are always 0 on this path, matching the default values buildReportMap uses
        // for a null result.
        f.adsClickCnt      = 0;
        f.backendCount     = 0;
        // redirectType is first mapped from the click URL; the following lines force it to "1"
        // whenever a package was found, and keep the mapped value when the URL host is used
        // instead.
        f.redirectType	   = BseUtils.mapRedirectType(clickUrlRaw);
        // 仍无包名时用点击链接 host 兜底；取到包名时 redirect_type 固定为 "1"
        if(TextUtils.isEmpty(f.redirectAppid)) f.redirectAppid = BseUtils.getHttpHost(clickUrlRaw);
        else f.redirectType = "1";

        // Every string field is passed through BseUtils.clip before return, including
        // creativeIdThird, which callers of the public fetch(MaxAd) can read but buildReportMap
        // does not emit.
        f.clickUrl = BseUtils.clip(f.clickUrl);
        f.creativeIdThird = BseUtils.clip(f.creativeIdThird);
        f.dsp = BseUtils.clip(f.dsp);
        f.redirectAppid = BseUtils.clip(f.redirectAppid);
        f.creativeUrl = BseUtils.clip(f.creativeUrl);
        f.redirectType = BseUtils.clip(f.redirectType);
        f.creativeType = BseUtils.clip(f.creativeType);
        return f;
    }

    // ── 上报 map（f 为 null 时填默认值）─────────────────────────────────────
    /**
     * 拼装上报 HashMap：字符串字段经 {@link BseUtils#nullSafeStr} 处理；
     * upType == 13 时额外带 ads_click_cnt / backend_count（f 为 null 时为 0）。
     */
    @NonNull
    private static HashMap<String, Object> buildReportMap(@Nullable CiBusinessFields f , int upType) {
    	// With f null every string key gets nullSafeStr(null), so the map always has the same six
    	// string keys whatever the outcome.
    	final boolean hasFields = f != null;
        HashMap<String, Object> params = new HashMap<>();

        params.put("click_url",      BseUtils.nullSafeStr(hasFields ? f.clickUrl : null));
        params.put("creative_url",   BseUtils.nullSafeStr(hasFields ? f.creativeUrl  : null));
        params.put("redirect_appid", BseUtils.nullSafeStr(hasFields ? f.redirectAppid: null));
        params.put("creative_type", BseUtils.nullSafeStr(hasFields ? f.creativeType : null));
        params.put("dsp",			 BseUtils.nullSafeStr(hasFields ? f.dsp : null));
        params.put("redirect_type",  BseUtils.nullSafeStr(hasFields ? f.redirectType : null));
        // Only upType 13 adds the two counters. Example: upType 13 with f null gives six strings
        // plus ads_click_cnt=0 and backend_count=0; any other upType gives just the six strings.
        if(upType == 13) {
        	params.put("ads_click_cnt",  hasFields ? f.adsClickCnt  : 0);
        	params.put("backend_count",  hasFields ? f.backendCount : 0);
        }
        // The full map is logged on every call, including the default-value case.
        log(params.toString());
        return params;
    }

    /** 从 SafeDK CreativeInfo 抽取的业务字段。 */
    public static final class CiBusinessFields {
        /**
         * Public mutable fields, filled only by extractFields; null means the CI field was empty
         * or unreadable.
         */
        public @Nullable String clickUrl;
        public @Nullable String creativeIdThird;
        public @Nullable String dsp;
        public @Nullable String redirectAppid;

        public @Nullable String creativeType;
        public @Nullable String creativeUrl;
        /**
         * Counters default to 0 and extractFields sets them to 0 explicitly.
         */
        public int             adsClickCnt;
        public int             backendCount;

        /**
         * Either the mapping of the click URL or "1" when a package name was found.
         */
        public @Nullable String redirectType;


        /**
         * Uses the report key names so the log lines match the keys in buildReportMap's map.
         */
        @Override public String toString() {
            return  "CiBusinessFields{"+"click_url=" + clickUrl +", creative_id_third=" + creativeIdThird +", dsp=" + dsp +
                    ", redirect_appid=" + redirectAppid +", creative_type=" + creativeType + ", creative_url=" + creativeUrl +
                    ", ads_click_cnt=" + adsClickCnt +", backend_count=" + backendCount + ", redirect_type=" + redirectType
                    + '}';
        }
    }


}
