// Stand-in for Google Play Billing's purchase listener (stubs/): told the outcome of a purchase screen.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
