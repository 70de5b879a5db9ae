/*
 * Exposes the custom user properties held by the EventStatistics singleton through one static
 * getter.
 */
package analytics;

import app.analytics.EventStatistics;

import java.util.Map;

/**
 * 用户属性：游戏设置的自定义属性（EventStatistics.setProperties），从不为 null
 */
public class UserProperties {

    public static Map<String, Object> getUserAttributes() {
        return EventStatistics.getInstance().getProperties();
    }
}
