/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package androidx.privacysandbox.ads.adservices.appsetid;

public final class UTjgy_2 {
}
