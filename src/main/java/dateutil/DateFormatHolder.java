/*
 * Each call builds a new formatter with an English locale, so no instance is shared across
 * threads.
 */
package dateutil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日志用的日期格式（SimpleDateFormat 非线程安全，每次新建）
 */
public class DateFormatHolder {

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
}
