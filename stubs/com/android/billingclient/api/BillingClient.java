// Stand-in for com.android.billingclient.api.BillingClient (Play Billing Library 1.x, not served).
// There is no store here, so it answers unpaid: it connects, owns no purchases, offers the SKUs it
// is asked about, and every purchase flow ends without a purchase (USER_CANCELED through the
// PurchasesUpdatedListener); consuming answers ITEM_NOT_OWNED. Only a test's own call of
// setTestPurchases(list) makes it answer paid. Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";

    /** null: unpaid (the default); otherwise the purchases a test made the store own. */
    private static List<Purchase> testPurchases;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * Test-only switch. With a list (may be empty) the stand-in answers paid: queryPurchases owns
     * these purchases, a purchase flow for an SKU not owned ends with OK and a new purchase that is
     * then owned, a flow for an owned SKU answers ITEM_ALREADY_OWNED, and consuming an owned
     * purchase's token removes it. With null it answers unpaid again.
     */
    public static synchronized void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases == null ? null : new ArrayList<>(purchases);
    }

    private static synchronized List<Purchase> ownedPurchases() {
        return testPurchases == null ? Collections.<Purchase>emptyList() : new ArrayList<>(testPurchases);
    }

    public static Builder newBuilder(Context context) {
        // The context is not used here, while the Play Billing builder keeps it to bind to the
        // Play Store service.
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        // Nothing here ever calls onBillingServiceDisconnected, while the Play Billing client
        // calls it when its connection to the Play Store service is lost.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /**
     * No method here checks ready, so they all answer before startConnection has finished; the
     * Play Billing client answers SERVICE_DISCONNECTED while it is not ready.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = SkuType.INAPP.equals(skuType) ? ownedPurchases() : Collections.<Purchase>emptyList();
        Log.i(TAG, "queryPurchases " + skuType + ": " + owned);
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    /** The stand-in's store offers every SKU it is asked about. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject()
                        .put("productId", sku).put("type", params.getSkuType()).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.i(TAG, "querySkuDetailsAsync " + params.getSkusList());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    /**
     * The activity is not used and no purchase screen appears; the outcome follows from
     * testPurchases alone.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSku();
        final int responseCode;
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            if (testPurchases == null) {
                responseCode = BillingResponse.USER_CANCELED;
                purchases = null;
            } else {
                for (Purchase owned : testPurchases) {
                    if (owned.getSku().equals(sku)) {
                        Log.i(TAG, "launchBillingFlow " + sku + ": already owned");
                        return BillingResponse.ITEM_ALREADY_OWNED;
                    }
                }
                try {
                    Purchase purchase = new Purchase(new JSONObject().put("productId", sku)
                            .put("purchaseToken", "test." + sku + "." + System.currentTimeMillis())
                            .put("purchaseTime", System.currentTimeMillis()).toString(), "");
                    testPurchases.add(purchase);
                    responseCode = BillingResponse.OK;
                    purchases = Collections.singletonList(purchase);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Log.i(TAG, "launchBillingFlow " + sku + ": flow ends with " + responseCode);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            if (testPurchases != null) {
                for (Purchase owned : testPurchases) {
                    if (owned.getPurchaseToken().equals(purchaseToken)) {
                        testPurchases.remove(owned);
                        code = BillingResponse.OK;
                        break;
                    }
                }
            }
        }
        final int responseCode = code;
        Log.i(TAG, "consumeAsync " + purchaseToken + ": " + responseCode);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build() accepts a null listener here, while the Play Billing builder throws
         * IllegalArgumentException when none was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
