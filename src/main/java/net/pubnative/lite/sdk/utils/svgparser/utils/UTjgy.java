/*
 * Declares an empty final class beside Snfi, with no members inside.
 */
package net.pubnative.lite.sdk.utils.svgparser.utils;

public final class UTjgy {}
