// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing): the store can't be reached here, so it connects and answers unpaid - no owned purchases, "remove_ads" on offer, and every billing flow ends as USER_CANCELED. Only a test's setOwnedPurchaseForTest registers an owned purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** The one product the store offers, as the app's remove-ads purchase names it. */
    static final String OFFERED_PRODUCT_ID = "remove_ads";

    /** The purchase the store reports as owned; only setOwnedPurchaseForTest sets it. */
    static Purchase ownedPurchase;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without enablePendingPurchases or a listener; the real builder throws in either
         * case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    final PurchasesUpdatedListener purchasesUpdatedListener;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored; the real client needs it to bind to the store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: makes the store report an owned purchase of productId in the given
     * Purchase.PurchaseState (unacknowledged); a null productId clears it.
     */
    public static void setOwnedPurchaseForTest(String productId, int purchaseState) {
        ownedPurchase = productId == null ? null : new Purchase(productId, purchaseState, System.currentTimeMillis(), "test-token-" + productId);
    }

    /**
     * Always OK, and onBillingServiceDisconnected never comes; the real client can fail or lose
     * the connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>();
        if (ownedPurchase != null && ProductType.INAPP.equals(params.productType)) {
            purchases.add(ownedPurchase);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    /** Answers with details for the requested products that the store offers. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (OFFERED_PRODUCT_ID.equals(product.productId) && ProductType.INAPP.equals(product.productType)) {
                details.add(new ProductDetails(product.productId));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /** The flow opens (OK), and the user always leaves it without paying (USER_CANCELED). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow."), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        if (ownedPurchase != null && ownedPurchase.getPurchaseToken().equals(params.purchaseToken)) {
            ownedPurchase.acknowledged = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }
}
