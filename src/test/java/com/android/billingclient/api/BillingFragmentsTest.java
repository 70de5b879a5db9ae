/*
 * Checks the input rules of UTjgy_2 and Zhca_2: the UTjgy_2 builder refuses to build without a
 * purchase token and returns the one it was given, and Zhca_2 accepts JSON only with an integer
 * percentageDiscount.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingFragmentsTest {

    @Test
    public void purchaseTokenBuilderRefusesMissingTokenAndKeepsSetOne() {
        assertThrows(IllegalArgumentException.class, () -> UTjgy_2.newBuilder().build());
        assertEquals("token-1", UTjgy_2.newBuilder().setPurchaseToken("token-1").build().getPurchaseToken());
    }

    @Test
    public void discountNeedsIntegerPercentage() throws JSONException {
        // A missing key and a non-numeric string both throw JSONException; the last line passes as
        // long as constructing with 10 throws nothing.
        assertThrows(JSONException.class, () -> new Zhca_2(new JSONObject("{}")));
        assertThrows(JSONException.class, () -> new Zhca_2(new JSONObject("{\"percentageDiscount\":\"ten\"}")));
        new Zhca_2(new JSONObject("{\"percentageDiscount\":10}"));
    }
}
