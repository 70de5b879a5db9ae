/*
 * Static helpers that take a video player and a surface texture; both bodies are empty, so calls
 * change neither the player nor the texture.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.graphics.SurfaceTexture;

public final class SurfaceHelper {

    public static void setSurfaceSize(
            VideoPlayer videoPlayer,
            SurfaceTexture surfaceTexture,
            int width,
            int height) {
        // Intentionally empty.
    }

    public static void releaseSurface(VideoPlayer videoPlayer, SurfaceTexture oldSurfaceTexture) {
        // Intentionally empty.
    }
}
