package com.common.common;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各服务的业务名(bizName)。setHost(bizName, "http://127.0.0.1:port") 把该业务的请求改发到给定地址(替换协议、主机与端口，保留路径与参数)
 */
public enum HostConstants {
    REMOTECFG,
    PAY,
    DADS,
    CDN;

    private static final Map<String, String> HOSTS = new ConcurrentHashMap<>();

    public String getBizName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** baseUrl 为 null 时取消改发 */
    public static void setHost(String bizName, String baseUrl) {
        if (baseUrl == null) {
            HOSTS.remove(bizName);
        } else {
            HOSTS.put(bizName, baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl);
        }
    }

    /** 该业务设置了地址（setHost，或系统属性 host.<bizName>）时返回改发后的 url，否则原样返回 */
    public static String route(String bizName, String url) {
        String base = bizName == null ? null : HOSTS.getOrDefault(bizName, System.getProperty("host." + bizName));
        int scheme = url.indexOf("://");
        if (base == null || scheme < 0) {
            return url;
        }
        int end = scheme + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return base + url.substring(end);
    }
}
