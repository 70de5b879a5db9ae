/*
 * Holds the inputs of one mediated ad load. A later s4_2 callback can then pass them to
 * MediationServiceImpl.qwh, along with the callback's own three values.
 */
package com.applovin.impl.mediation;

import com.applovin.impl.c5_2;
import com.applovin.impl.d5;
import com.applovin.impl.s4_2;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

public final class JAigu_2 implements s4_2.b_2 {
    public final MediationServiceImpl service;
    public final long startTime;
    public final h_2 request;
    public final String adUnitId;
    public final d5 adLoader;
    public final MaxAdFormat adFormat;
    public final c5_2.a_2 listener;

    /**
     * Stores every argument as given, with no null or range checks.
     */
    public JAigu_2(final MediationServiceImpl service, final long startTime, final h_2 request, final String adUnitId, final d5 adLoader, final MaxAdFormat adFormat, final c5_2.a_2 listener) {
        this.service = service;
        this.startTime = startTime;
        this.request = request;
        this.adUnitId = adUnitId;
        this.adLoader = adLoader;
        this.adFormat = adFormat;
        this.listener = listener;
    }


    @Override
    public final void a(final boolean b, final Object o, final Object o2) {
        // The casts throw ClassCastException unless o is a String or null and o2 a MaxError or
        // null.
        MediationServiceImpl.qwh(this.service, this.startTime, this.request, this.adUnitId, this.adLoader, this.adFormat, this.listener, b, (String)o, (MaxError) o2);
    }
}
