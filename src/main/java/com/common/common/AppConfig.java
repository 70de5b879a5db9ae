package com.common.common;

/**
 * APP配置类，保存 AppType、调试开关与渠道信息
 */
public class AppConfig {

    public static boolean debugEnabled = false;
    public static AppType appType = AppType.C_GAME_APP;
    public static final String[] storePackageNames = {
            "app.aligame.cn", // 阿里游戏
            "",
            "com.baidu.appsearch", // 百度 (手机助手)
            "com.aspire.mm", // 移动 (MM)
            "com.egame", // 电信
            "com.infinit.wostore.ui", // 联通 (沃商店)
            "com.gionee.aora.market", // 金立 (金立商城)
            "com.android.vending", // Google (GP)
            "com.hiapk.marketpho", // 安智
            "",
            "",
            "com.lenovo.leos.appstore", // 联想 (乐商店)
            "com.letv.app.appstore", // 乐视
            "com.market2345", // 2345
            "",
            "com.m4399.gamecenter", // 4399
            "",
            "com.mumayi.market.ui", // 木蚂蚁
            "cn.ninegame.gamemanager.yz", // 九游
            "com.oppo.market", // OPPO
            "com.sec.android.app.samsungapps", // 三星(SAMSUNG)
            "com.sogou.androidtool", // 搜狗（搜狗手机助手）
            "com.tencent.android.qqdownloader", // 应用宝
            "",
            "com.wandoujia.phoenix2", // 豌豆荚
            "",
            "com.yingyonghui.market", // 应用汇
            "com.joinme.maindaemon",
            "com.amazon.venezia", // 亚马逊
            "",
            "com.taptap",       //TapTap
            "com.hihonor.appmarket"         //荣耀
    };

    public static final String[] channelNames = {
            "",
            "",
            "baidu", // 百度
            "yidong", // 移动
            "tianyi", // 电信
            "liantong", // 联通
            "jinli", // 金立
            "google", // Google
            "",
            "",
            "",
            "lianxiang", // 联想
            "letv", // 乐视
            "2345", // 2345
            "360", // 360
            "4399", // 4399
            "",
            "mumayi", // 木蚂蚁
            "",
            "oppo", // OPPO
            "samsung", // 三星(SAMSUNG)
            "sougou", // 搜狗
            "tencent", // 应用宝
            "vivo", // vivo
            "wandoujia", // 豌豆荚
            "",
            "yingyonghui", // 应用汇
            "",
            "amazon", // 亚马逊
            "",
            "",
            "honor"             // 荣耀
    };

    public static final String[] channelKeys = {
            "oppo", // OPPO
            "vivo", //vivo
            "",
            "360", // 360
            "",
            "",
            "",
            "wandoujia", // 豌豆荚
            "",
            "",
            "4399", // 4399
            "amazon",   //亚马逊
            "bilibili", //哔哩
            "honor",    //荣耀
            "tencent",
            "",
            "tencent_pay"
    };

    public static final String[] reservedSlots = {"", "", "", "", "", "", "", ""};

}
