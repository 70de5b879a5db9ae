package config;

import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 在线参数读取：从本地保存的在线参数（onlineSp2 / onlineJson2）里按 key 取值，没有时返回 ""
 */
public class OnlineParams {

    public static String getString(String key) {
        String json = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "onlineJson2", "");
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JsonObject params = JsonParser.parseString(json).getAsJsonObject();
            JsonElement value = params.get(key);
            if (value == null || value.isJsonNull()) {
                return "";
            }
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
