/*
 * Two static helpers ignore their argument: one always returns true, the other always returns
 * null.
 */
package com.applovin.impl;

public final class Snfi_2 {
    public static boolean UTjgy(ae adResponse) {
        return true;
    }
    public static fo tkMP(ae adResponse) {
        return null;
    }
}
