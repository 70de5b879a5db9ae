/*
 * Static start, stop, pause and seek hooks that each take a video creative callback; every method
 * body is empty, so calls do nothing.
 */
package com.alsatro.sdk.ads.ui.creative.video;

public final class CreativeHandlerControls {

    public static void start(CreativeHandlerCallback callback) {
    }

    public static void stop(CreativeHandlerCallback callback) {
    }

    public static void setPaused(CreativeHandlerCallback callback, boolean pause) {
    }

    public static void seekTo(CreativeHandlerCallback callback, int positionMs) {
    }
}
