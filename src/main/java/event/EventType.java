/*
 * Several types share one business type, such as CRASH_JAVA and OOM under crash.
 */
package event;

import java.util.Locale;

/**
 * APM 事件类型：name 用于记录文件名，businessType 随事件上报
 */
public enum EventType {
    CRASH_JAVA("crash"),
    OOM("crash"),
    EXCEPTION_JAVA("error"),
    ERROR_U3D("error"),
    BIG_IMAGE("performance");

    public final String name;
    public final String businessType;

    EventType(String businessType) {
        // name() is the constant's own name, so BIG_IMAGE gives big_image.
        this.name = name().toLowerCase(Locale.US);
        this.businessType = businessType;
    }
}
