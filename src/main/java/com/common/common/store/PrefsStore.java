package com.common.common.store;

/**
 * 旧版偏好文件的查找：resolveKey(文件, 键) 得到的键指向以该文件命名的 CMStore 中的值
 */
public class PrefsStore {

    private static final String SEPARATOR = "\n";

    public static String resolveKey(String file, String key) {
        return file + SEPARATOR + key;
    }

    private static CMStore store(String resolvedKey) {
        return CMStore.getStore(resolvedKey.substring(0, resolvedKey.indexOf(SEPARATOR)));
    }

    private static String key(String resolvedKey) {
        return resolvedKey.substring(resolvedKey.indexOf(SEPARATOR) + SEPARATOR.length());
    }

    public static boolean exists(String resolvedKey) {
        return resolvedKey != null && resolvedKey.contains(SEPARATOR) && store(resolvedKey).contains(key(resolvedKey));
    }

    public static int getInt(String resolvedKey, int defValue) {
        return store(resolvedKey).getInt(key(resolvedKey), defValue);
    }

    public static String getString(String resolvedKey, String defValue) {
        return store(resolvedKey).getString(key(resolvedKey), defValue);
    }

    public static boolean getBoolean(String resolvedKey, boolean defValue) {
        return store(resolvedKey).getBoolean(key(resolvedKey), defValue);
    }
}
