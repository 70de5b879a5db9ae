/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package androidx.vectordrawable.graphics.drawable;

public final class UTjgy_2 {
}
