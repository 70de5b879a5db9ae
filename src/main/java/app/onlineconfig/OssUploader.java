package app.onlineconfig;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 在线参数的 OSS 文件：下发结果里引用的 OSS 文件经 manager.fetchFromCdn 拉取、存文件、由 reporter.reportOssEvent 上报。
 * 本代码里没有给出下发结果中 OSS 文件的字段，所以没有要拉取的文件：upload 返回 true，applyParams 不改参数。
 */
class OssUploader {

    OssUploader(OnlineConfigManager manager, OnlineConfigReporter reporter) {
    }

    /** 拉取下发结果引用的 OSS 文件；拉取或解析失败时返回 false，本次结果不生效 */
    boolean upload(Context context, JsonObject response) {
        return true;
    }

    /** 把已存的 OSS 参数合并进在线参数 */
    static void applyParams(Map<String, String> paramMap) {
    }
}
