/*
 * Static attach and detach hooks for an image creative callback; neither method body runs any
 * code.
 */
package com.alsatro.sdk.ads.ui.creative.image;

public final class ImgCreativeHandlerUtils {

    public static void attach(ImgCreativeHandlerCallback callback) {
    }

    public static void detach(ImgCreativeHandlerCallback callback) {
    }
}
