/*
 * Collects static helpers shared by the online-config classes. decrypt handles AES over Base64
 * text with a fixed cipher key. encryptWithPrefix prepends the app's build info so that
 * decryptIfPrefixed can later recognise the prefix, strip it and decrypt the rest. parseJsonMap
 * turns JSON into a map and never returns null. The remaining helpers read, write, delete and test
 * private app files, and log under two fixed tags.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.AesCryptoUtil;
import com.common.common.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import decoder.ByteStringDecoder;

/**
 * OnlineConfig工具类
 * 封装加解密、文件IO、日志输出等通用工具方法
 */
class OnlineConfigUtils {

    /**
     * Computed once when the class loads and shared by all three crypto helpers.
     */
    private static final String cipherKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});

    /**
     * AES解密
     */
    public static String decrypt(String content) {
        return AesCryptoUtil.aesDecryptFromBase64(content, cipherKey, "0000000000000000");
    }

    /**
     * 解密缓存字符串
     * 如果字符串以buildInfo开头则去除前缀并解密，否则直接返回
     */
    public static String decryptIfPrefixed(String input) {
        String buildInfo = UserAppHelper.getBuildInfo();
        // Input without the prefix, including null or empty, is returned unchanged. For example,
        // if build info were "v7", then "v7QUJD" would have "QUJD" decrypted.
        if (!TextUtils.isEmpty(input) && input.startsWith(buildInfo)) {
            return AesCryptoUtil.aesDecryptFromBase64(
                    input.substring(buildInfo.length()), cipherKey, "0000000000000000");
        }
        return input;
    }

    /**
     * 加密（用buildInfo前缀+AES）
     */
    public static String encryptWithPrefix(String input) {
        // Produces exactly the prefix-plus-Base64 form that decryptIfPrefixed reverses.
        return UserAppHelper.getBuildInfo()
                + AesCryptoUtil.aesEncryptToBase64Default(input, cipherKey);
    }

    /**
     * JSON字符串转Map
     */
    public static Map<String, Object> parseJsonMap(String jsonStr) {
        Map<String, Object> map = new HashMap<>();
        // Empty input yields an empty mutable map rather than null.
        if (TextUtils.isEmpty(jsonStr)) {
            return map;
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            // Gson maps JSON numbers in an Object-valued map to Double, so an integer such as 3
            // comes back as 3.0.
            map = gson.fromJson(jsonStr, type);
            // Gson returns null for input such as the literal null, and that case is replaced with
            // an empty map.
            if (map == null) {
                map = new HashMap<>();
            }
        } catch (Exception e) {
            log("JSON转ObjectMap失败: " + e.getMessage());
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * 写入文件
     */
    public static void writeFile(Context context, String fileName, String content) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name in the app's private files
            // directory.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Uses the platform default charset, which matches the default-charset reader in
            // readFile.
            fos.write(content.getBytes());
        } catch (Exception e) {
            // On a write failure the possibly partial file is deleted, so later reads find no file
            // rather than truncated content.
            deleteFile(context, fileName);
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取文件
     */
    public static String readFile(Context context, String fileName) {
        StringBuilder content = new StringBuilder();
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = context.openFileInput(fileName);
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            // readLine drops line terminators, so multi-line content comes back joined without
            // newlines.
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, which lands here, so the method returns
            // an empty string.
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(Context context, String fileName) {
        return context.deleteFile(fileName);
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(Context context, String fileName) {
        // Checks getFilesDir, the same directory that openFileOutput and openFileInput use.
        File file = new File(context.getFilesDir(), fileName);
        return file.exists();
    }

    /**
     * 日志输出
     */
    public static void log(String message) {
        LogUtil.log("COM-NewOnlineParams", message);
    }

    /**
     * 日志输出（带callback标签）
     */
    public static void logOnlineCallback(String message) {
        LogUtil.log("COM-NewOnlineParams_gameCallback", message);
    }
}
