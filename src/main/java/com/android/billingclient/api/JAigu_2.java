/*
 * Asks the billing client for the purchases of one product type and always reports back to the
 * listener exactly once. First the client must pass a check; otherwise the listener gets a
 * not-ready error. An empty or missing product type gets its own error. Both errors are also
 * passed to c.Dcg. Otherwise the result and purchase list from c.pRo go to the listener. call()
 * always returns null, so the outcome only reaches the listener.
 */
package com.android.billingclient.api;

import android.text.TextUtils;

import com.google.android.gms.internal.play_billing.zzbt;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzie;

import java.util.Objects;
import java.util.concurrent.Callable;

final class JAigu_2 implements Callable {
    final PurchasesResponseListener purchasesListener;
    final String productType;
    final c billingClient;



    JAigu_2(c billingClient, PurchasesResponseListener purchasesListener, String productType, boolean flag) {
        this.purchasesListener = purchasesListener;
        this.productType = productType;
        Objects.requireNonNull(billingClient);
        this.billingClient = billingClient;
    }

    @Override
    public final Object call() throws Exception {
        // If this check on the client fails, the listener gets the fixed not-ready result with an
        // empty list, and no purchase query is made.
        if (!c.YObe(billingClient, 30000L)) {
            zzie errorCode = zzie.SERVICE_CONNECTION_NOT_READY;
            BillingResult result = eyoZi_2.noYiE;
            c.Dcg(billingClient, errorCode, 9, result);
            purchasesListener.onQueryPurchasesResponse(result, zzbt.zzk());
            return null;
        }
        // TextUtils.isEmpty is true for both null and "", so either one takes the error branch.
        if (!TextUtils.isEmpty(productType)) {
            zzcw purchasesResult = c.pRo(billingClient, productType, false, 9);
            // A null purchase list is replaced by an empty one, so the listener never gets null
            // from this branch.
            if (purchasesResult.zzb() != null) {
                purchasesListener.onQueryPurchasesResponse(purchasesResult.zza(), purchasesResult.zzb());
            } else {
                purchasesListener.onQueryPurchasesResponse(purchasesResult.zza(), zzbt.zzk());
            }
        } else {
            // Logs a warning, then reports the same way as the not-ready case, only with the
            // empty-product-type code and result.
            zzc.zzn("BillingClient", "Please provide a valid product type.");
            zzie errorCode = zzie.EMPTY_PRODUCT_TYPE;
            BillingResult result = eyoZi_2.RUM;
            c.Dcg(billingClient, errorCode, 9, result);
            purchasesListener.onQueryPurchasesResponse(result, zzbt.zzk());
        }
        return null;
    }
}
