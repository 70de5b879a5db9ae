// Stand-in for a Play Billing result type (Google's billing library, not on Maven Central); Snfi_2 takes it as a type only.
package com.android.billingclient.api;

public final class u_2 {
}
