// Stand-in for AppLovin MAX's segment collection implementation (outside SDK): only the builder mediation.UTjgy_2 creates.
package com.applovin.impl.mediation;

import com.applovin.mediation.MaxSegmentCollection;

public class MaxSegmentCollectionImpl {

    public static class BuilderImpl implements MaxSegmentCollection.Builder {
    }
}
