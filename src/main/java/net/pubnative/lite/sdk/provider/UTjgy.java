/*
 * Declares a final class in this package with no members at all.
 */
package net.pubnative.lite.sdk.provider;

public final class UTjgy {}
