/*
 * Callback interface whose single method receives a non-null u_2 result and a non-null string.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface Snfi_2 {

    void UTjgy(@NonNull
               final u_2 result,
               @NonNull
               final String purchaseOrPurchaseHistoryRecordList);
}
