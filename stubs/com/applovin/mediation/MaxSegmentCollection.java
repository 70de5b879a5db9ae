// Stand-in for AppLovin MAX's segment collection (outside SDK): only its Builder type, which mediation.UTjgy_2 returns.
package com.applovin.mediation;

public interface MaxSegmentCollection {

    interface Builder {
    }
}
