/*
 * The constructor reads percentageDiscount as an int and throws JSONException if it is absent or
 * unconvertible.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Zhca_2 {
    Zhca_2(JSONObject json) throws JSONException {
        json.getInt("percentageDiscount");
    }
}
