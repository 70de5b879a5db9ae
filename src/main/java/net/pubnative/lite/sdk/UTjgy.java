/*
 * Declares an empty final class here, with no fields or methods.
 */
package net.pubnative.lite.sdk;

public final class UTjgy {}
