/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package androidx.webkit.internal;

public final class Snfi_2 {
}
