/*
 * Runs one Google Play purchase through to the pay callback. startPurchase stores the order's
 * fields in the shared singleton, builds a new billing client and connects; on a good connection
 * it opens the purchase flow for the product. Each purchase returned to the listener goes to
 * confirm, which sends the order fields, receipt and signature to the callback url, consumes the
 * item once the server agrees, then tells the callback the order id. A failure in setup, flow,
 * connection or confirmation goes to failed and the callback's onError.
 */
package com.q1.sdk.pay.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.q1.sdk.callback.IQ1GooglePayCallback;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.core.callback.DialogCallback;
import com.q1.sdk.network.response.HttpRequest;
import com.q1.sdk.network.response.ResponseCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * Google Play purchases. A bought item is confirmed at the order's callback url, then consumed,
 * and the pay callback hears the outcome.
 */
public class GooglePay {
    /**
     * One shared instance, so the fields below always hold the purchase most recently started.
     */
    private static final GooglePay instance = new GooglePay();

    private IQ1GooglePayCallback callback;
    private BillingClient client;
    private String orderId;
    private String productId;
    private String price;
    private String callbackUrl;
    private String dataSign;
    private String secureSign;

    public static GooglePay getInstance() {
        return instance;
    }

    public void setCallback(IQ1GooglePayCallback callback) {
        this.callback = callback;
    }

    public void startPurchase(final Activity activity, String orderId, String productId, String price,
                              String currency, String callbackUrl, String dataSign, String secureSign) {
        this.orderId = orderId;
        this.productId = productId;
        this.price = price;
        this.callbackUrl = callbackUrl;
        this.dataSign = dataSign;
        this.secureSign = secureSign;
        // Each purchase builds a fresh client into this field, and the later consume step reads
        // the field.
        client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // An OK code with a null list still counts as a failure; an OK list with several
                // purchases confirms each one in turn.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        confirm(purchase);
                    }
                } else {
                    failed(result.getResponseCode(), result.getDebugMessage());
                }
            }
        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Without a working connection no flow is launched; the library's code and debug
                // text go to the callback.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    failed(result.getResponseCode(), result.getDebugMessage());
                    return;
                }
                // Product and order are read from the fields set above, and the order id travels
                // with the flow as its account id.
                client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSku(GooglePay.this.productId)
                        .setObfuscatedAccountId(GooglePay.this.orderId)
                        .build());
            }

            @Override
            public void onBillingServiceDisconnected() {
                failed(BillingClient.BillingResponseCode.ERROR, "disconnected");
            }
        });
    }

    private void confirm(final Purchase purchase) {
        // Copied now so the success report names the order this purchase was confirmed for,
        // whatever the field holds later.
        final String paidOrder = orderId;
        HttpRequest.confirmGooglePay(callbackUrl, paidOrder, productId, price, purchase.getOriginalJson(),
                purchase.getSignature(), dataSign, secureSign, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The item is consumed only after the server accepts it, so a purchase the
                        // server refuses stays unconsumed; the pay callback hears the order once
                        // Google Play answers the consume request.
                        client.consumeAsync(ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                if (callback != null)
                                    callback.onPay(paidOrder);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, int messageResId) {
                        // Turns the server's message string id into text for the error callback.
                        failed(code, SdkContext.getInstance().getString(messageResId));
                    }
                }, new DialogCallback());
    }

    /**
     * Does nothing when no callback is set.
     */
    private void failed(int code, String message) {
        if (callback != null)
            callback.onError(code, message);
    }
}
