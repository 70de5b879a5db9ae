/*
 * Returns fixed values for any handler, which is never read: type "video", supported true and
 * duration 0 ms.
 */
package com.alsatro.sdk.ads.ui.creative.video;

public final class VideoCreativeHandlerUtils {

    public static String getCreativeType(CreativeHandler handler) {
        return "video";
    }

    public static boolean isSupported(CreativeHandler handler) {
        return true;
    }

    public static long getDurationMs(CreativeHandler handler) {
        return 0L;
    }
}
