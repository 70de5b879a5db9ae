/*
 * Offers one static method that accepts a listener and a view and does nothing with them.
 */
package com.amazon.device.ads;

import android.view.View;

public final class UTjgy_2
{
    public static void UTjgy(final DTBAdListener dtbAdListener, final View adView) {
    }
}
