// Stand-in for the OneStore store app's billing service (stubs/): keeps the purchases it makes until consumed; answer() plays the purchase screen, unpaid unless setPaid(true).
package onestore.iap.billing.service;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Purchases live in one static map shared by every instance and outlive any binding, and every
 * service call ignores apiVersion and packageName.
 */
public class StandInBillingService extends BillingService.Stub {

    /** Purchase data not yet consumed, with its signature, in the order made. */
    private static final Map<String, String> purchases = new LinkedHashMap<>();
    private static int orderCount = 0;
    private static volatile boolean paid = false;

    /** A test's own call only: true makes the purchase screen pay, false restores unpaid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** The purchase screen's result data for this purchase intent. */
    public static Intent answer(Intent purchaseIntent) {
        if (!paid) {
            return new Intent().putExtra("responseCode", 1);
        }
        Map<String, Object> purchase = new HashMap<>();
        synchronized (purchases) {
            purchase.put("orderId", "ONESTORE-" + (++orderCount));
        }
        purchase.put("productId", purchaseIntent.getStringExtra("productId"));
        purchase.put("developerPayload", purchaseIntent.getStringExtra("developerPayload"));
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        String purchaseData = new JSONObject(purchase).toString();
        // A hex hash code of the data, whereas the real store signs purchase data with its private
        // key.
        String signature = Integer.toHexString(purchaseData.hashCode());
        synchronized (purchases) {
            purchases.put(purchaseData, signature);
        }
        return new Intent()
                .putExtra("responseCode", 0)
                .putExtra("purchaseData", purchaseData)
                .putExtra("purchaseSignature", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName) {
        return 0;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String productType, String continuationKey) {
        // Returns all unconsumed purchases in one page, whatever the product type or continuation
        // key.
        Bundle response = new Bundle();
        synchronized (purchases) {
            response.putStringArrayList("purchaseDetailList", new ArrayList<>(purchases.keySet()));
            response.putStringArrayList("purchaseSignatureList", new ArrayList<>(purchases.values()));
        }
        response.putInt("responseCode", 0);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String productId, String productName,
                               String productType, String developerPayload) {
        Intent purchaseIntent = new Intent("onestore.iap.PURCHASE")
                .putExtra("productId", productId)
                .putExtra("developerPayload", developerPayload);
        Bundle response = new Bundle();
        response.putInt("responseCode", 0);
        response.putParcelable("purchaseIntent", purchaseIntent);
        return response;
    }

    @Override
    public Bundle consumePurchase(int apiVersion, String packageName, String purchaseData) {
        Bundle response = new Bundle();
        synchronized (purchases) {
            response.putInt("responseCode", purchases.remove(purchaseData) != null ? 0 : 8);
        }
        return response;
    }

    @Override
    public Bundle getLoginIntent(int apiVersion, String packageName) {
        Bundle response = new Bundle();
        response.putInt("responseCode", 0);
        response.putParcelable("loginIntent", new Intent("onestore.iap.LOGIN"));
        return response;
    }
}
