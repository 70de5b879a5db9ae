package com.applovin.impl.mediation;

import com.applovin.impl.c5_2;
import com.applovin.impl.d5;
import com.applovin.impl.s4_2;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

/**
 * Forwards the callback, together with the values captured at construction, to
 * MediationServiceImpl.qwh.
 */
public final class JAigu_2 implements s4_2.b_2 {
    public final MediationServiceImpl W;
    public final long c;
    public final h_2 CE;
    public final String JAigu;
    public final d5 RUM;
    public final MaxAdFormat qwh;
    public final c5_2.a_2 YyeRf;

    public JAigu_2(final MediationServiceImpl service, final long startTime, final h_2 request, final String adUnitId, final d5 adLoader, final MaxAdFormat adFormat, final c5_2.a_2 listener) {
        this.W = service;
        this.c = startTime;
        this.CE = request;
        this.JAigu = adUnitId;
        this.RUM = adLoader;
        this.qwh = adFormat;
        this.YyeRf = listener;
    }


    @Override
    public final void a(final boolean b, final Object o, final Object o2) {
        // The casts throw ClassCastException unless o is a String and o2 is a MaxError; null
        // passes through either cast.
        MediationServiceImpl.qwh(this.W, this.c, this.CE, this.JAigu, this.RUM, this.qwh, this.YyeRf, b, (String)o, (MaxError) o2);
    }
}
