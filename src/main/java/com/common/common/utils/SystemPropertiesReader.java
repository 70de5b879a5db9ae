/*
 * Reads integer Android system properties by reflection on android.os.SystemProperties. It
 * resolves the class and its get and getInt methods once and caches them in static fields for
 * later calls.
 */
package com.common.common.utils;

import java.lang.reflect.Method;

public class SystemPropertiesReader {

    private static Class<?> systemPropertiesClass;
    private static Method getMethod;
    private static Method getIntMethod;

    public static int getSystemPropertyInt(String key, int def) {
        initReflection();

        int result = def;

        try {
            // getInt is static, so the class object passed as receiver is ignored. Any reflection
            // failure, including an unresolved method, is caught and def is returned.
            result = (int) getIntMethod.invoke(systemPropertiesClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private static void initReflection() {
        try {
            Class localClass = systemPropertiesClass;
            // Lookup runs only while the cached class is null.
            if (localClass == null) {
                localClass = Class.forName("android.os.SystemProperties");
                systemPropertiesClass = localClass;
                getMethod = localClass.getDeclaredMethod("get", String.class);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, Integer.TYPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
