/*
 * Reports install and launch facts for this app and checks whether other packages are on the
 * device. Install and update times come from the PackageManager record for the app's own package.
 * First-launch state and its timestamp are stored under the AppLaunchPref tag of
 * SharedPreferencesUtil and cached in static fields for the rest of the process. isInstallVersion
 * compares the version recorded by getInstallVersion with the current version code.
 * getFirstLaunchTime calls isFirstLaunch first, so the launch timestamp is written before it is
 * read.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.common.common.AppType;
import com.common.common.UserAppHelper;

import java.io.File;
import java.util.List;

public class AppInstallInfo {

    private static AppInstallInfo instance;
    /**
     * Both launch caches stay null until first computed, and from then on hold their value for the
     * life of the process.
     */
    private static Long firstLaunchTimeCache;
    private static Boolean firstLaunchCache;
    /**
     * Probed in this order by isWeiboSdkInstalled; the first package that matches ends the search.
     */
    private static final String[] weiboPackages = new String[]{"com.sina.weibo", "com.sina.weibog3"};
    private AppInstallInfo() {
    }

    public static AppInstallInfo getInstance() {
        if (instance == null) {
            instance = new AppInstallInfo();
        }
        return instance;
    }

    public int getFileSize(Context context, File file) {
        return 0;
    }

    public long getLastUpdateTime(Context context) {
        // Stays 0 when the package lookup throws, so callers must treat 0 as unknown.
        long lastUpdateTime = 0;
        try {
            PackageManager mPackageManager = context.getPackageManager(); // 获得mPackageManager对象
            // 获得PackageInfo对象
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            lastUpdateTime = mPackageInfo.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastUpdateTime;
    }

    public long getFirstInstallTime(Context context) {
        // Same lookup as getLastUpdateTime; 0 means the record could not be read.
        long firstInstallTime = 0;
        try {
            PackageManager mPackageManager = context.getPackageManager(); // 获得mPackageManager对象
            // 获得PackageInfo对象
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = mPackageInfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return firstInstallTime;
    }

    public boolean isInstallVersion(Context context) {
        String install = null;
        String current = null;
        if (context != null) {
            install = getInstallVersion(context);
            current = UserAppHelper.getAppVersionCode(context);
        }

        // A null context leaves install null, so the result is false. An empty recorded version
        // also gives false, even if the current code is empty.
        boolean isInstallVersion = install != null && install.length() > 0
                && install.equals(current);
        return isInstallVersion;
    }

    public long getFirstLaunchTime(Context context) {
        // Computed once per process; later calls return the cached value even if the preferences
        // change.
        if (firstLaunchTimeCache == null) {
            // On the very first launch this writes FirstLaunchTime, so the read below finds the
            // fresh timestamp instead of 0.
            isFirstLaunch(context);
            long firstLanchTime = SharedPreferencesUtil.getInstance()
                    .getLongWithTag("AppLaunchPref", "FirstLaunchTime", 0);
            // No stored launch time, for example after preferences were cleared without resetting
            // FirstLaunch, falls back to the package's first install time (itself 0 if
            // unreadable).
            if (firstLanchTime == 0) {
                firstLanchTime = getFirstInstallTime(context);
            }
            firstLaunchTimeCache = firstLanchTime;
        }
        return firstLaunchTimeCache;
    }

    public String getInstallVersion(Context context) {
        String install = "";
        if (context != null) {
            // Game apps keep the install version in PrefsCache; all other app types use
            // UserAppHelper preferences.
            if (AppType.C_GAME_APP.equals(UserAppHelper.getAppTypeName())) {
                int firstPlayTime = PrefsCache.getInstance(context).getInt(
                        "user_firstPlayTime", 0);
                // With no first play time recorded yet, the current version code is returned but
                // not stored, so isInstallVersion is true until play starts.
                if (firstPlayTime == 0) {
                    install = UserAppHelper.getAppVersionCode(context);
                    return install;
                }
                install = PrefsCache.getInstance(context).getString(
                        "user_installVersion", "");
            } else {
                String versionCode = UserAppHelper.getAppVersionCode(context);
                install = UserAppHelper.getPrefString("user_installVersion", "");
                // The first call on a non-game app records the current version code. After an
                // upgrade the stored value no longer matches, and isInstallVersion turns false.
                if (TextUtils.isEmpty(install)) {
                    install = versionCode;
                    UserAppHelper.setPrefString("user_installVersion", install);
                }
            }
        }
        return install;
    }

    public boolean isFirstLaunch(Context context) {
        // The flag defaults to true. On that first read it is flipped to false and the current
        // time is stored, so only one process ever sees true.
        if (firstLaunchCache == null) {
            boolean isFirstLanch = SharedPreferencesUtil
                    .getInstance().getBooleanWithTag("AppLaunchPref",
                            "FirstLaunch", true);
            if (isFirstLanch) {
                SharedPreferencesUtil.getInstance().setBooleanWithTag(
                        "AppLaunchPref", "FirstLaunch", false);
                SharedPreferencesUtil.getInstance().setLongWithTag(
                        "AppLaunchPref", "FirstLaunchTime",
                        System.currentTimeMillis());
            }
            // The cache keeps true for the whole first process, even though the stored flag is
            // already false.
            firstLaunchCache = isFirstLanch;
        }
        return firstLaunchCache;
    }

    public boolean isPackageInstalled(Context ctx, String packageName) {
        boolean applicationInstalled = false;
        final PackageManager pm = ctx.getPackageManager();
        try {
            // Only the lookup's success matters; NameNotFoundException means not installed, and
            // other exceptions are not caught here.
            pm.getPackageInfo(packageName, 0);
            applicationInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInstalled;
    }

    public boolean isWeiboSdkInstalled(Context context) {
        if (context == null) {
            return false;
        }

        for (String pkg : weiboPackages) {
            // A package counts only if it exports a service for this action with the default
            // category.
            Intent intent = new Intent("com.sina.weibo.action.sdkidentity");
            intent.setPackage(pkg);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // queryIntentServices with flags 0 lists the matching services on the device; any
            // non-empty result for a package returns true at once.
            List services = context.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
