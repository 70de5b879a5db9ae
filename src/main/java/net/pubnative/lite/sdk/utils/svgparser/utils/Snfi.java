/*
 * Exposes one static factory that forwards its nine arguments unchanged to Android's
 * RadialGradient constructor.
 */
package net.pubnative.lite.sdk.utils.svgparser.utils;

import android.graphics.RadialGradient;
import android.graphics.Shader;

public final class Snfi {

    // Builds a two-circle radial gradient from 64-bit color values.
    public static RadialGradient createRadialGradient(float centerX, float centerY, float radius,
                                                      float fx, float fy, float cr,
                                                      long[] colors, float[] stops,
                                                      Shader.TileMode tileMode) {
        // Android reads the first three floats as the start circle and the next three as the end
        // circle.
        return new RadialGradient(centerX, centerY, radius, fx, fy, cr, colors, stops, tileMode);
    }
}
