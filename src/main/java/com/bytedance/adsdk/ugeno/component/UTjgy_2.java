/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.bytedance.adsdk.ugeno.component;

public final class UTjgy_2 {
}
