/*
 * Holds a single purchase token, created through a nested builder that rejects a missing token.
 * Builder.build makes a bare instance with the package-private constructor and then writes the
 * token through the static setPurchaseToken helper. getPurchaseToken therefore returns exactly the
 * string the builder held when build ran. The builder and the constructor each take an argument
 * that is never read, and both callers pass null.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public final class UTjgy_2 {
    private String purchaseToken;

    /**
     * The argument is ignored and the token starts null until setPurchaseToken assigns it.
     */
    UTjgy_2(final eXL_2 ignored) {
    }

    static void setPurchaseToken(final UTjgy_2 purchaseInfo, final String purchaseToken) {
        purchaseInfo.purchaseToken = purchaseToken;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder(null);
    }

    @NonNull
    public String getPurchaseToken() {
        return this.purchaseToken;
    }

    public static final class Builder
    {
        private String purchaseToken;

        Builder(final lYhH_2 ignored) {
        }

        @NonNull
        public UTjgy_2 build() {
            final String purchaseToken = this.purchaseToken;
            // The only check is for null. Calling build before setPurchaseToken, or after setting
            // it to null, throws IllegalArgumentException, and any non-null string is accepted.
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final UTjgy_2 purchaseInfo = new UTjgy_2(null);
            UTjgy_2.setPurchaseToken(purchaseInfo, purchaseToken);
            return purchaseInfo;
        }

        @NonNull
        public Builder setPurchaseToken(@NonNull final String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }
    }
}
