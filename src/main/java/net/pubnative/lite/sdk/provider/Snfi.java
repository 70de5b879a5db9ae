/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package net.pubnative.lite.sdk.provider;

public final class Snfi {}
