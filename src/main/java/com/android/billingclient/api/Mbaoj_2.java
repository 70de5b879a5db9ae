/*
 * Declares a deprecated public interface with no members at all.
 */
package com.android.billingclient.api;

@Deprecated
public interface Mbaoj_2 {
}
