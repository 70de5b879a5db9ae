/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.bytedance.sdk.component.Xw.hGQ.Xw;

public final class UTjgy_2 {
}
