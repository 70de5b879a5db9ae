/*
 * Works out the app's distribution channel, its numeric ids, channel group and region from
 * manifest meta-data, saved preferences and, in test mode, marker files on external storage. A
 * channel list in meta-data may name several channels, with or without ":weight" suffixes
 * separated by "|". resolveChannel picks one, by weight or uniformly, and saveChannel persists the
 * choice so it stays fixed across later launches. Index 0 and single-channel configs also flip a
 * 0/1 ad A/B value, which may rewrite the name through applyAdsSuffix. init must run first,
 * because most preference reads and writes go through the context it stores. Values are cached in
 * instance fields of the singleton.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.common.common.AppConfig;
import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.ConstantReader;
import com.common.common.UserAppHelper;
import com.common.common.utils.appinfo.PackageInfoLoader;
import decoder.ByteStringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ChannelUtil {

    /**
     * In-memory copy of the resolved channel name. Once it is non-null (even empty),
     * resolveChannel returns it without looking again.
     */
    private String currentChannel;
    private String regionCache;
    private String resolvedChannelId;
    private String rawChannelId;
    private String primaryChannel;
    private String appChannelCache = "";
    private String publishLocalMeta = "";
    private String channelNameCache = "";
    private static volatile ChannelUtil instance;
    /**
     * Position of the channel forced by a test-mode marker file; -1 means no override, otherwise
     * getSavedChannelId returns it.
     */
    private int channelIndex = -1;

    /**
     * One entry of a weighted channel list: its position, raw weight, name, and the [lower, upper]
     * slice of 0..1 it covers for the random pick.
     */
    static class ChannelWeight {
        private int index;
        private int weight;
        private double lowerBound;
        private double upperBound;
        private String channelName;

        public ChannelWeight(int index, int weight, String channelName) {
            this.index = index;
            this.weight = weight;
            this.channelName = channelName;
        }

        public double getLowerBound() {
            return lowerBound;
        }

        public double getUpperBound() {
            return upperBound;
        }

        public int getWeight() {
            return weight;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setUpperBound(double upperBound) {
            this.upperBound = upperBound;
        }

        public int getIndex() {
            return index;
        }

        public void setLowerBound(double lowerBound) {
            this.lowerBound = lowerBound;
        }
    }

    /**
     * Set only by loadTestChannel; when non-empty it takes precedence over every other source in
     * resolveChannel.
     */
    private String overrideChannel;
    @Nullable
    private String channelMetaValue = "";
    private Context appContext;
    private static final String spareKeyOne = ByteStringDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String spareKeyTwo = ByteStringDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String spareKeyThree = ByteStringDecoder.decode(new byte[]{},
            new byte[]{});
    private static final String spareKeyFour = ByteStringDecoder.decode(new byte[]{},
            new byte[]{});
    private static String appChannelKey = ByteStringDecoder.decode(new byte[]{},
            new byte[]{});
    /**
     * Meta-data and preference key for the channel name; the constructor replaces this and the
     * other non-final keys for SDK-type apps.
     */
    private static String channelNameKey = "UMENG_CHANNEL";
    private static String channelIdKey = "UMENG_CHANNEL_ID";
    private static String channelGroupKey = "CHANNEL_GROUP";
    private static String adChannelIdKey = "UMENG_CHANNEL_AD_ID";
    private String channelGroup;
    private static final Pattern emptyPattern = Pattern.compile("");

    private String localRegionCache;
    private String channelGroupMeta;

    private ChannelUtil() {
        // The keys are static but are reassigned here, so they follow the app type seen when the
        // singleton is first built.
        if (AppType.SDK.equals(UserAppHelper.getAppTypeName())) {
            channelNameKey = ByteStringDecoder.decode(new byte[]{},
                    new byte[]{});
            appChannelKey = ByteStringDecoder.decode(new byte[]{},
                    new byte[]{});
            channelIdKey = ByteStringDecoder.decode(new byte[]{},
                    new byte[]{});
            adChannelIdKey = ByteStringDecoder.decode(new byte[]{},
                    new byte[]{});
        }
    }

    private String applyAdsSuffix(String channel) {
        if (AppConfig2.isAdsABTest()) {
            // Only under the ads A/B setting: a trailing "1" becomes "9", and any other name gets
            // "9" appended. For example "abc1" becomes "abc9" and "abc" becomes "abc9".
            if (channel.endsWith("1")) {
                channel =channel.substring(0, channel.length() - 1) + "9";
            } else {
                channel =channel+ "9";
            }
        }
        return channel;
    }

    /**
     * 获取该类的唯一单例对象
     *
     * @return 该类的单例对象
     */
    public static ChannelUtil getInstance() {
        // The instance field is volatile, so under the Java memory model another thread cannot see
        // the reference before the constructor finishes; the second check stops two threads from
        // both constructing.
        if (instance == null) { // 第一次判断
            synchronized (ChannelUtil.class) {
                if (instance == null) { // 第二次判断
                    instance = new ChannelUtil(); // 可能会发生指令重排的创建对象
                }
            }
        }
        return instance;
    }

    private void resolveChannelIds() {
        int channelId = -1;
        int adChannelId = -1;

        channelId = getSavedChannelId();
        adChannelId = getAdChannelId();
        // -1 means either this is not the install version or no ad id was saved; resolving the
        // channel stores both ids, and they are read again.
        if (adChannelId == -1) {
            resolveChannel();
            channelId = getSavedChannelId();
            adChannelId = getAdChannelId();
        }
        int resolvedId = 0;
        // With no usable channel id (-1 for single-channel configs, 0 for the first entry), the ad
        // value decides. Ad value 1 gives 9, anything else gives 0, and a real index such as 2 is
        // kept as is.
        if (channelId == 0 || channelId == -1) {
            if (adChannelId == 1) {
                resolvedId = 9;
            } else {
                resolvedId = 0;
            }
        } else {
            resolvedId = channelId;
        }

        // The resolved id may be 9 while the raw id stays -1 or 0; both are kept as strings for
        // getResolvedChannelId and getRawChannelId.
        resolvedChannelId = "" + resolvedId;
        rawChannelId = "" + channelId;
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", resolvedId);
        SharedPreferencesUtil.getInstance().setInt(UserAppHelper.getApplication(), "", channelId);
    }

    private void loadTestChannel(Context context) {
        String appName;

        // Outside test mode no override is ever set, so channelIndex stays -1 and overrideChannel
        // stays null.
        if(!LogUtil.isTestModel()) {
            return;
        }

        String channels = getChannelMeta();
        String testModelPath = LogUtil.testModelPath;
        if (TextUtils.isEmpty(testModelPath)) {
            appName = DensityUtil.getAppName(
                    AppConfig.appType.name,
                    context);
            // Default marker base path: APP_TOOLS/<app name>_CommonTestModel under external
            // storage. A marker file is that path plus "_" plus a channel or region name.
            testModelPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator
                    + "APP_TOOLS" + File.separator + appName + "_CommonTestModel";
        }

        //如果是多渠道打包
        boolean isMultiChannel = false;
        if (!TextUtils.isEmpty(channels) && channels.contains("|")) {
            isMultiChannel = true;
        }

        if (isMultiChannel) {
            // With channels "a:1|b:2", files ending "_a" then "_b" are checked; the first one
            // found forces that channel and its list position.
            String[] withWeight = channels.split("\\|");
            for (int i = 0; i < withWeight.length; i++) {
                String channel = withWeight[i].split(":")[0];
                final File file = new File(testModelPath + "_" + channel);
                if (file.exists()) {
                    overrideChannel = channel;
                    channelIndex = i;
                    break;
                }

            }
        }

        //应用内置地区
        String localRegionStr = getPublishLocal();
        boolean isMultiRegion = false;
        // Only a comma-separated list is scanned, so a single region entry is never overridden
        // here.
        if (!TextUtils.isEmpty(localRegionStr) && localRegionStr.contains(",")) {
            isMultiRegion = true;
        }
        if (isMultiRegion) {
            String[] localRegions = localRegionStr.split(",");
            for (int i = 0; i < localRegions.length; i++) {
                // Each entry must contain a colon; the text after the first colon names the region
                // and its marker file.
                String localRegion = localRegions[i].split(":")[1];
                Log.e("COM-ChannelUtil", "init: "+localRegion );
                final File fileLocal = new File(testModelPath + "_" + localRegion);
                if (fileLocal.exists()) {
                    // The first existing region marker wins and ends the method, so getLocalRegion
                    // returns this value ahead of stored or derived ones.
                    localRegionCache = localRegion;
                    return;
                }
            }
        }
    }

    public String getAppChannel() {
        // Cached only when non-empty, so an absent entry is re-read from the manifest on each
        // call; any failure leaves the cache as it was.
        if (TextUtils.isEmpty(appChannelCache)) {
            ApplicationInfo appInfo = null;
            try {
                appInfo = PackageInfoLoader.getApplicationInfo(UserAppHelper.getApplication());
                Object msg = appInfo.metaData.get(appChannelKey);
                appChannelCache = AdzTagUtil.metaValueToString(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appChannelCache;
    }

    public String getAppChannelPref() {
        // Preferences win over the manifest. The manifest value, once found, is written to
        // preferences, so later calls stop reading meta-data.
        String channelPref = SharedPreferencesUtil.getInstance().getString(appContext, appChannelKey, "");
        if(!TextUtils.isEmpty(channelPref)) {
            return channelPref;
        }
        try {
            String appChannel2 = getAppChannel();
            LogUtil.debug("COM-ChannelUtil", "getAppChannel2---channel2:" + appChannel2);
            if (!TextUtils.isEmpty(appChannel2)) {
                SharedPreferencesUtil.getInstance().setString(appContext, appChannelKey, appChannel2);
                return appChannel2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("COM-ChannelUtil", ByteStringDecoder.decode(new byte[]{},
                new byte[]{}));
        return "";
    }

    public String getChannelMeta() {
        ApplicationInfo appInfo = null;
        if (TextUtils.isEmpty(channelMetaValue)) {
            try {
                appInfo = PackageInfoLoader.getApplicationInfo(UserAppHelper.getApplication());
                Object channel = appInfo.metaData.get(channelNameKey);
                channelMetaValue = AdzTagUtil.metaValueToString(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channelMetaValue;
    }

    public String getChannelGroup() {
        // The local variable shadows the field, which is why the field is assigned through
        // ChannelUtil.this.
        if (channelGroup == null) {
            String channelGroup = SharedPreferencesUtil.getInstance()
                    .getString(UserAppHelper.getApplication(),
                            "", null);
            // A null read means nothing was ever saved. The meta-data group (never null, possibly
            // empty) is saved, so the first value seen stays in use even if the manifest changes.
            if (channelGroup == null) {
                channelGroup = ChannelUtil.getInstance().getChannelGroupMeta();
                SharedPreferencesUtil.getInstance()
                        .setString(UserAppHelper.getApplication(),
                                "", channelGroup);
            }
            ChannelUtil.this.channelGroup = channelGroup;
        }
        return channelGroup;
    }

    /**
     * 外部如果设置了msg-id，直接进行写入,采用注入的形式进行
     *
     * @param msgId SDK编号id
     */
    public void setChannelIdOverride(int msgId) {
        // Ignored until init has stored a context; the written id is what getSavedChannelId
        // returns unless a test-mode index overrides it.
        if(appContext != null) {
            SharedPreferencesUtil.getInstance().setInt(appContext, channelIdKey, msgId);
            LogUtil.log("外部设置渠道ID为:" + msgId);
        }
    }

    public int getSavedChannelId() {
        // A test-mode marker index overrides anything stored in preferences.
        if (channelIndex != -1) {
            return channelIndex;
        }
        int saveChannelId;
        try {
            saveChannelId = SharedPreferencesUtil.getInstance().getInt(appContext, channelIdKey, -1);
        } catch (Exception e) {
            //有可能之前通过setString方法设置过
            LogUtil.error("获取渠道ID出错:"+e.getMessage());
            try {
                // Fallback for an id saved as text: unparsable text or a second failure gives -1.
                String channelStr = SharedPreferencesUtil.getInstance().getString(appContext, channelIdKey, "-1");
                saveChannelId = AdzTagUtil.parseInt(channelStr, -1);
            } catch (Exception e2) {
                LogUtil.error("获取渠道ID出错2:"+e2.getMessage());
                saveChannelId = -1;
            }
        }

        return saveChannelId;
    }

    public void init(Context context) {
        // Must run before channel resolution, since the preference calls use this context and test
        // overrides are loaded only here.
        appContext = context;
        loadTestChannel(context);
    }

    public String getRawChannelId() {
        if (rawChannelId == null) {
            int cid = SharedPreferencesUtil.getInstance()
                    .getInt(UserAppHelper.getApplication(),
                            "", -9999);
            // -9999 marks a value never stored; resolveChannelIds then computes and sets both id
            // fields, which this method returns.
            if (-9999 == cid) {
                resolveChannelIds();
            } else {
                rawChannelId = "" + cid;
            }
        }
        return rawChannelId;
    }

    /**
     * 解析得到渠道名，如果渠道里面带更多参数，则使用":"分割，取出渠道名
     */
    public String getFirstChannel() {
        String firstChannel = "";
        try {
            String channelResolve = ChannelUtil.getInstance().getChannelMeta();
            if (channelResolve != null && !channelResolve.isEmpty()) {
                // Takes the first "|" entry and drops any weight: "a:3|b:1" gives "a", and an
                // empty or failing read gives "".
                firstChannel = channelResolve.split("\\|")[0];
                if (firstChannel.contains(":")) {
                    firstChannel = firstChannel.substring(0, firstChannel.indexOf(":"));
                }
                LogUtil.log("" + firstChannel);
            } else {
                LogUtil.log("渠道标识为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstChannel;
    }

    public String getPrimaryChannel() {
        if (primaryChannel == null) {
            String channel = SharedPreferencesUtil.getInstance()
                    .getString(UserAppHelper.getApplication(),
                            "", null);
            // Saved once from the first listed channel; later calls keep that stored value.
            if (channel == null) {
                channel = ChannelUtil.getInstance().getFirstChannel();
                SharedPreferencesUtil.getInstance()
                        .setString(UserAppHelper.getApplication(), "", channel);
            }
            primaryChannel = channel;
        }
        return primaryChannel;
    }

    public int getAdChannelId() {
        // Ad ids count only on the version first installed; after an upgrade this is always -1,
        // which makes resolveChannelIds call resolveChannel again.
        if (!AppInstallInfo.getInstance().isInstallVersion(appContext)) {
            return -1;
        }
        int saveChannelId;
        try {
            saveChannelId = SharedPreferencesUtil.getInstance().getInt(appContext, adChannelIdKey, -1);
        } catch (Exception e) {
            //有可能之前通过setString方法设置过
            LogUtil.error("获取渠道ID出错:"+e.getMessage());
            try {
                String channelStr = SharedPreferencesUtil.getInstance().getString(appContext, adChannelIdKey, "-1");
                saveChannelId = AdzTagUtil.parseInt(channelStr, -1);
            } catch (Exception e2) {
                saveChannelId = -1;
                LogUtil.error("获取渠道ID出错2:"+e2.getMessage());
            }
        }

        return saveChannelId;
    }

    public String saveChannel(String channelName, int channelId, int adChannelId) {
        boolean markValue = ConstantReader.getBooleanConstant("channelEndWithLocal", false);
        // Names containing "google", or every name when channelEndWithLocal is set, get "-" plus
        // the local region appended before saving.
        if (channelName.contains("google") || markValue) {
            String region = getLocalRegion();
            channelName = channelName + "-" + region;
        }

        SharedPreferencesUtil.getInstance().setString(appContext, channelNameKey, channelName);
        SharedPreferencesUtil.getInstance().setInt(appContext, channelIdKey, channelId);
        SharedPreferencesUtil.getInstance().setInt(appContext, adChannelIdKey, adChannelId);
        LogUtil.debug("COM-ChannelUtil", "渠道,channel=" + channelName + ", channel id = " + channelId+""+adChannelId);

        // Caching the saved name means later resolveChannel calls in this process return it
        // without reading preferences.
        currentChannel = channelName;

        return channelName;
    }

    public String getRegion() {
        if (regionCache == null) {
            String region = SharedPreferencesUtil.getInstance()
                    .getString(UserAppHelper.getApplication(),
                            "", null);
            // Derived once from getLocalRegion and saved; after that the stored region is used
            // even if the locale changes.
            if (region == null) {
                region = ChannelUtil.getInstance().getLocalRegion();
                SharedPreferencesUtil.getInstance()
                        .setString(UserAppHelper.getApplication(),
                                "", region);
            }
            regionCache = region;
        }
        return regionCache;
    }

    public boolean isMultiChannel() {
        String channel = getChannelMeta();
        if (channel != null) {
            return channel.contains("|");
        } else {
            return false;
        }
    }

    public String getPublishLocal() {
        // Same lazy pattern as getAppChannel: an empty value is re-read from the PUBLISH_LOCAL
        // meta-data each time.
        if (TextUtils.isEmpty(publishLocalMeta)) {
            ApplicationInfo appInfo = null;
            try {
                appInfo = PackageInfoLoader.getApplicationInfo(UserAppHelper.getApplication());
                Object msg = appInfo.metaData.get("PUBLISH_LOCAL");
                publishLocalMeta = AdzTagUtil.metaValueToString(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return publishLocalMeta;
    }

    public String resolveChannel() {

        // Order of sources: test override, in-memory cache, saved name, then a fresh pick from
        // meta-data. The random pick therefore happens only until a name is saved.
        if (!TextUtils.isEmpty(overrideChannel)) {
            return overrideChannel;
        }
        if (currentChannel != null) {
            return currentChannel;
        }

        //直接取出来
        currentChannel = SharedPreferencesUtil.getInstance().getString(appContext, channelNameKey, "");
        if (!TextUtils.isEmpty(currentChannel)) {
            return currentChannel;
        }
        try {
            String channels = getChannelMeta();
            if (TextUtils.isEmpty(channels)) {
                LogUtil.warn("COM-ChannelUtil", "");
                // An empty string is cached in memory but not saved, so the next process tries
                // again.
                currentChannel = "";
                return currentChannel;
            }

            //空 无比例渠道 有比例渠道
            if (channels.contains("|") && !channels.contains(":")) {
                LogUtil.debug("COM-ChannelUtil", "多渠道。没有比例"+channels);
                String[] withoutWeight = channels.split("\\|");
                // Unweighted list: the index comes from DensityUtil.randomInt with bounds 0 and
                // length-1. Only index 0 gets the ad coin flip; other indices save ad id -1.
                int i = DensityUtil.randomInt(0,withoutWeight.length - 1);
                String channel = withoutWeight[i];
                if (i == 0) {
                    int adsABTest = DensityUtil.randomInt(0,1);
                    if (adsABTest == 0){
                        return saveChannel(channel, i, adsABTest);
                    }else{
                        return saveChannel(applyAdsSuffix(channel), i, adsABTest);
                    }
                }else{
                    return saveChannel(channel, i, -1);
                }
            } else if (channels.contains("|") && channels.contains(":")) {
                LogUtil.debug("COM-ChannelUtil", "多渠道。有比例："+channels);
                List<ChannelWeight> channelWeightList = new ArrayList<>();
                String[] withWeight = channels.split("\\|");
                String channel;
                double total = 0;
                int totalWeight = 0;
                int temp = 0;

                for (String s : withWeight) {
                    //按照顺序分离区间，权重值和渠道
                    channel = s.split(":")[0];
                    // Each entry must be "name:weight" with an integer weight; an entry that
                    // breaks this throws, and the outer catch reports it and returns "".
                    int weight = Integer.parseInt(s.split(":")[1]);
                    total += weight;
                    totalWeight = (int) total;

                    channelWeightList.add(new ChannelWeight(temp, weight, channel));
                    temp++;
                }

                // All-zero weights are rejected here, and the outer catch turns the exception into
                // an empty channel.
                if (totalWeight == 0) {
                    throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                }

                //计算概率区间
                double random = Math.random();
                LogUtil.debug("COM-ChannelUtil","渠道随机数："+random );
                int accuWeight = 0;
                double wingLower;
                double wingHigher;
                // Intervals are cumulative. For "a:1|b:3" (total 4), a gets [0, 0.25] and b gets
                // [0.25, 1.0]. Since entries are checked in order with inclusive bounds, a random
                // value of exactly 0.25 picks a.
                for (int i = 0; i < channelWeightList.size(); i++) {
                    ChannelWeight cWeight = channelWeightList.get(i);
                    wingLower = (accuWeight / total);
                    cWeight.setLowerBound(wingLower);
                    accuWeight = cWeight.getWeight() + accuWeight;
                    wingHigher = (accuWeight / total);
                    cWeight.setUpperBound(wingHigher);

                    // accuWeight > 0 skips leading zero-weight entries, whose interval is [0, 0]
                    // and would otherwise match a random value of 0.
                    if (accuWeight > 0 && random >= cWeight.getLowerBound() && random <= cWeight.getUpperBound()) {
                        LogUtil.debug("COM-ChannelUtil", "渠道随机数匹配到的区间："+cWeight.getLowerBound()+""+cWeight.getUpperBound());

                        int index = cWeight.getIndex();
                        LogUtil.debug("COM-ChannelUtil", ""+index);
                        String channelName = cWeight.getChannelName();
                        LogUtil.debug("COM-ChannelUtil", "渠道随机数匹配到的渠道："+channelName);

                        // The first listed channel takes part in the ad A/B split, as in the
                        // unweighted branch.
                        if (index == 0) {
                            int adsABTest = DensityUtil.randomInt(0,1);
                            if (adsABTest == 0){
                                return saveChannel(channelName, index, adsABTest);
                            }else{
                                return saveChannel(applyAdsSuffix(channelName), index, adsABTest);
                            }
                        }else{
                            return saveChannel(channelName, index, -1);
                        }
                    }
                }

            } else {
                LogUtil.debug("COM-ChannelUtil", "只有单一渠道："+channels);
                if (channels.contains(":")) {
                    // A single entry such as "a:5" becomes "a". Its channel id is -1, and the ad
                    // coin flip still applies.
                    channels = channels.substring(0, channels.indexOf(":"));
                }
                int adsABTest = DensityUtil.randomInt(0,1);
                if (adsABTest == 0){
                    return saveChannel(channels, -1, adsABTest);
                }else{
                    return saveChannel(applyAdsSuffix(channels), -1, adsABTest);
                }
            }
        } catch (Exception e) {
            LogUtil.debug("COM-ChannelUtil", "渠道读取异常："+e.getMessage());
            // Every failure while picking ends here, is reported, and leaves an empty channel
            // cached for this process.
            DiagnosticManager.getInstance().report(appContext, "渠道读取异常:"+e.getMessage(), true);
        }
        currentChannel = "";
        return currentChannel;
    }

    public String getLocalRegion() {
        if (!TextUtils.isEmpty(localRegionCache)) {
            return localRegionCache;
        }

        String localRegion = "";

        // A value saved earlier wins over derivation; an empty saved value is ignored, so
        // derivation runs again.
        localRegion = SharedPreferencesUtil.getInstance().getString(appContext, "APPLocal", "");
        if (!TextUtils.isEmpty(localRegion)) {
            LogUtil.debug("COM-ChannelUtil", "" + localRegion);
            return localRegion;
        }

        String locale = DevicesUtils.getLocaleString(appContext);
        String language = LocaleUtils.getInstance().getLanguage(appContext);
        String place = DevicesUtils.getPlace(appContext);
        String localCode = "";
        String publishLocal = ConstantReader.getStringConstant("PublishLocal", "");
        // Only a PublishLocal constant containing a colon is used; otherwise localCode stays empty
        // and no region can match.
        if (publishLocal != null && publishLocal.length() != 0 && publishLocal.contains(":")) {
            localCode = publishLocal;
        }
        // Language and place are only logged; matching uses the locale string alone.
        LogUtil.debug("COM-ChannelUtil", "" + language + "" + place + "" + locale + "" + localCode);

        String[] regionList = localCode.split(",");
        if (regionList != null && regionList.length > 0) {
            for (String item : regionList) {
                String[] regionItem = item.split(":");
                // Items are "suffix:region". With "US:r1,GB:r2" and a locale ending in "US", the
                // result is "r1". The loop does not stop, so a later matching item overrides an
                // earlier one.
                if (regionItem.length == 2 && locale.endsWith(regionItem[0])) {
                    localRegion = regionItem[1];
                }
            }
        }
        LogUtil.debug("COM-ChannelUtil", "首次获取地区:" + localRegion);

        // Saved even when empty, but an empty saved value is skipped on the next read, so
        // derivation repeats until a region is found.
        SharedPreferencesUtil.getInstance().setString(appContext, "APPLocal",
                localRegion);
        return localRegion;
    }

    public boolean isOverseasChannel() {
        String channelName = getChannelName();
        // True only for an exact match; a name that getChannelName has given a region suffix no
        // longer equals these constants.
        if (Channel.GOOGLE.equals(channelName)
                || Channel.SAMSUNG.equals(channelName)
                || Channel.AMAZON.equals(channelName)) {
            return true;
        }
        return false;
    }

    public String getChannelGroupMeta() {
        ApplicationInfo appInfo;
        if (channelGroupMeta == null) {
            try {
                appInfo = PackageInfoLoader.getApplicationInfo(UserAppHelper.getApplication());
                Object channelGroup = appInfo.metaData.get(channelGroupKey);
                channelGroupMeta =AdzTagUtil.metaValueToString(channelGroup);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //避免因为没解析到渠道组而重复解析
            if (channelGroupMeta == null) {
                channelGroupMeta = "";
            }
        }

        return channelGroupMeta;
    }

    public String getResolvedChannelId() {
        if (resolvedChannelId == null) {
            int rid = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.getApplication(), "", -9999);
            // Same never-stored sentinel as getRawChannelId; resolveChannelIds fills
            // resolvedChannelId before it is returned.
            if (-9999 == rid) {
                resolveChannelIds();
            } else {
                resolvedChannelId = "" + rid;
            }
        }
        return resolvedChannelId;
    }

    public String getChannelName() {
        if (!TextUtils.isEmpty(channelNameCache)) {
            return channelNameCache;
        }

        try {
            // Always the first listed channel, not the random pick stored by resolveChannel. The
            // region suffix follows the same rule as saveChannel.
            String channelName = getChannelMeta();
            if (channelName != null && !channelName.isEmpty()) {
                channelName = channelName.split("\\|")[0];
                if (channelName.contains(":")) {
                    // 取出权重前的原始值
                    channelName = channelName.substring(0, channelName.indexOf(":"));
                }
                boolean value = ConstantReader.getBooleanConstant("channelEndWithLocal", false);
                if (channelName.contains("google") || value) {
                    String region = getLocalRegion();
                    channelName = channelName + "-" + region;
                }
                // Cached only when meta-data has a value; otherwise "" is returned and the lookup
                // repeats on the next call.
                channelNameCache = channelName;
            } else {
                LogUtil.debug("COM-ChannelUtil", "友盟渠道为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channelNameCache;
    }
}
