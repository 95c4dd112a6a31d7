/*
 * Receives a purchase's outcome: its order id, or an error.
 */
package com.q1.sdk.callback;

public interface IQ1GooglePayCallback {
    void onPay(String orderId);

    void onError(int code, String message);
}
