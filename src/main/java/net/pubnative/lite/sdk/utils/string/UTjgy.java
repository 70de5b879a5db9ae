/*
 * Declares a final class here that has no fields or methods.
 */
package net.pubnative.lite.sdk.utils.string;

public final class UTjgy {}
