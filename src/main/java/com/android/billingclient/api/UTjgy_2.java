package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Holds a single purchase token, set once when the builder builds the instance.
 */
public final class UTjgy_2 {
    private String UTjgy;

    /**
     * The argument is ignored and the token starts null until aCQ assigns it.
     */
    UTjgy_2(final eXL_2 ignored) {
    }

    /**
     * Static setter so the nested builder can fill the private field after construction.
     */
    static void aCQ(final UTjgy_2 purchaseInfo, final String purchaseToken) {
        purchaseInfo.UTjgy = purchaseToken;
    }

    /**
     * Each call returns a new builder with no token set.
     */
    @NonNull
    public static UTjgy_3 tkMP() {
        return new UTjgy_3(null);
    }

    /**
     * Non-null for instances made by the builder, since it rejects a missing token.
     */
    @NonNull
    public String UTjgy() {
        return this.UTjgy;
    }

    /**
     * Builder whose only required value is the purchase token.
     */
    public static final class UTjgy_3
    {
        private String UTjgy;

        UTjgy_3(final lYhH_2 ignored) {
        }

        /**
         * Throws IllegalArgumentException when no token was set; an empty string is still
         * accepted.
         */
        @NonNull
        public UTjgy_2 UTjgy() {
            final String purchaseToken = this.UTjgy;
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            final UTjgy_2 purchaseInfo = new UTjgy_2(null);
            aCQ(purchaseInfo, purchaseToken);
            return purchaseInfo;
        }

        /**
         * Overwrites any earlier token and returns this builder for chaining.
         */
        @NonNull
        public UTjgy_3 tkMP(@NonNull final String purchaseToken) {
            this.UTjgy = purchaseToken;
            return this;
        }
    }
}
