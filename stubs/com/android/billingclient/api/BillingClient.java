// Stand-in for Google Play Billing's client (stubs/): launchBillingFlow plays the purchase screen, unpaid unless setPaid(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Purchase tokens made and not yet consumed. */
    private static final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    private static int orderCount = 0;
    private static volatile boolean paid = false;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A test's own call only: true makes the purchase screen pay, false restores unpaid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports OK at once on the calling thread, and onBillingServiceDisconnected is never
        // called. Play Billing instead connects to the Play Store service and answers
        // asynchronously.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /** The purchase screen: its outcome reaches the listener on the main looper. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean isPaid = paid;
        final Purchase purchase = isPaid ? makePurchase(params) : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isPaid) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                            Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                            "User canceled"), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        final BillingResult result = tokens.remove(token)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ERROR, "Unknown purchase token");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, token);
            }
        });
    }

    private static Purchase makePurchase(BillingFlowParams params) {
        Map<String, Object> json = new HashMap<>();
        synchronized (tokens) {
            json.put("orderId", "GPA." + (++orderCount));
        }
        json.put("productId", params.getSku());
        json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
        String token = UUID.randomUUID().toString();
        json.put("purchaseToken", token);
        tokens.add(token);
        String originalJson = new JSONObject(json).toString();
        // The signature is the JSON's hash in hex rather than a Play-signed signature, so it will
        // not verify against a Play public key.
        return new Purchase(originalJson, Integer.toHexString(originalJson.hashCode()));
    }
}
