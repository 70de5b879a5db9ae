/*
 * Declares an empty final class with no fields or methods.
 */
package com.mbridge.msdk.thrid.okhttp.internal.platform;

public final class UTjgy_2 {
}
