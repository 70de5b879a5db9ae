/*
 * Factory that returns a new MaxSegmentCollectionImpl.BuilderImpl, typed as the public
 * MaxSegmentCollection.Builder.
 */
package com.applovin.mediation;

import com.applovin.impl.mediation.MaxSegmentCollectionImpl;

public final class UTjgy_2 {
    public static MaxSegmentCollection.Builder builder() {
        return new MaxSegmentCollectionImpl.BuilderImpl();
    }
}
