/*
 * Receives a binding's outcome: its open info, or an error.
 */
package com.q1.sdk.callback;

public interface IQ1BindingCallback {
    void onBind(String openInfo);

    void onError(int code, String message);
}
