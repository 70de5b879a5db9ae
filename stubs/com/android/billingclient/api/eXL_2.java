// Stand-in for a Play Billing constructor marker type (Google's billing library, not on Maven Central); always passed as null.
package com.android.billingclient.api;

final class eXL_2 {
}
