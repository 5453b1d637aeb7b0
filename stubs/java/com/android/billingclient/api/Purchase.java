// Stand-in for Google Play Billing's Purchase: an owned purchase, which the stand-in store only reports after a test's BillingClient.setOwnedPurchaseForTest.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String productId;
    final int purchaseState;
    final long purchaseTime;
    final String purchaseToken;
    /**
     * Set in place by this stub's acknowledgePurchase; a Play Billing Purchase keeps its parsed
     * value.
     */
    boolean acknowledged;

    Purchase(String productId, int purchaseState, long purchaseTime, String purchaseToken) {
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** The purchase as the store's JSON, with the fields the app may read from it. */
    public String getOriginalJson() {
        try {
            // Built from the fields, unlike Play Billing, which returns the JSON it was given.
            return new JSONObject()
                    .put("productId", productId)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", purchaseState)
                    .put("purchaseToken", purchaseToken)
                    .put("acknowledged", acknowledged)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
