/*
 * Captures an ad object, an ad unit id and an error, and implements MaxFullscreenAdImpl.e by
 * forwarding. The no-argument a() passes the three captured values to
 * MaxFullscreenAdImpl.c_2.UTjgy. a(MaxError) hands this object and the new error to amAC_2.UTjgy.
 */
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxError;

public final class Snfi_2 implements MaxFullscreenAdImpl.e
{
    public final MaxFullscreenAdImpl.c_2 adImpl;
    public final String adUnitId;
    public final MaxError error;
    
    public Snfi_2(final MaxFullscreenAdImpl.c_2 adImpl, final String adUnitId, final MaxError error) {
        this.adImpl = adImpl;
        this.adUnitId = adUnitId;
        this.error = error;
    }
    
    @Override
    public final void a() {
        MaxFullscreenAdImpl.c_2.UTjgy(this.adImpl, this.adUnitId, this.error);
    }
    
    @Override
    public void a(final MaxError maxError) {
        amAC_2.UTjgy(this, maxError);
    }
}
