/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package androidx.work.impl.background.systemjob;

public final class Snfi_2 {
}
