/*
 * Reads public static constants by name through reflection and returns the caller's default
 * whenever the lookup or the cast fails. The general getters share one class that is loaded on
 * first use into configClass. The pay getter loads its own class, named by payConfigClassName.
 * Failures are logged, and a missing pay constant is also sent to DiagnosticManager as a warning
 * that the build must not be released.
 */
package com.common.common;

import com.common.common.utils.DiagnosticManager;
import com.common.common.utils.LogUtil;

import java.lang.reflect.Field;

/**
 * 读取每个包下的一些变量的类
 */
public class ConstantReader {

    static String configClassName = "";
    static String payConfigClassName = "com.pay.PayConstant";
    /**
     * Cached after the first successful Class.forName; if loading throws, it stays null and every
     * later call tries again.
     */
    static Class<?> configClass;
    static Class<?> payConfigClass;

    public static String getStringConstant(String var, String defValue) {
        try {
            if (configClass == null) {
                configClass = Class.forName(configClassName);
            }
            Field field = configClass.getField(var);
            // getField finds only public fields; for a static field reflection ignores the
            // receiver, and a field of another type fails the cast and returns defValue.
            return (String) field.get(configClass);
        } catch (Exception e) {
            LogUtil.e("" + var + "");
            return defValue;
        }
    }

    /**
     * appid takes no part in the lookup.
     */
    public static String getPayStringConstant(String var, String appid, String defValue) {
        try {
            if (payConfigClass == null) {
                payConfigClass = Class.forName(payConfigClassName);
            }
            Field field = payConfigClass.getField(var);
            return (String) field.get(payConfigClass);
        } catch (Exception e) {
            String warnInfo = "警告，PayConstant不存在" + defValue + "变量，此包不能发布！！！";
            DiagnosticManager.getInstance().report(warnInfo);
            LogUtil.e(warnInfo);
            return defValue;
        }
    }

    public static boolean getBooleanConstant(String var, boolean defValue) {
        try {
            if (configClass == null) {
                configClass = Class.forName(configClassName);
            }
            Field field = configClass.getField(var);
            // A null field value throws while being unboxed to boolean, which is caught and
            // returns defValue.
            return (Boolean) field.get(configClass);
        } catch (Exception e) {
            LogUtil.e("" + var + "");
            return defValue;
        }
    }

    public static int getIntConstant(String var, int defValue) {
        try {
            if (configClass == null) {
                configClass = Class.forName(configClassName);
            }
            Field field = configClass.getField(var);
            return (Integer) field.get(configClass);
        } catch (Exception e) {
            // Unlike the other getters, this one logs a miss at debug level.
            LogUtil.d(ConstantReader.class.getName(), "" + var + "");
            return defValue;
        }
    }
}
