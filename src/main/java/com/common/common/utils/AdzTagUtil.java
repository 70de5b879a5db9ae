package com.common.common.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 值转换工具：meta-data 值转字符串、字符串转数字、请求参数编码
 */
public class AdzTagUtil {

    /** manifest meta-data 的值可能被解析成数字，统一转成字符串；没有值时为 null */
    public static String metaValueToString(Object metaValue) {
        return metaValue == null ? null : String.valueOf(metaValue);
    }

    public static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int objectToInt(Object value, int defValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? defValue : parseInt(String.valueOf(value), defValue);
    }

    public static String objectToString(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public static String objectToStringOrDefault(Object value, String defValue) {
        return value == null ? defValue : String.valueOf(value);
    }

    /** 请求参数按 URL 编码 */
    public static String encodeParam(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** 本地库的结果：空结果视为失败 */
    public static String decodeNativeResult(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
