/*
 * Receives a login's outcome: the user info, or an error.
 */
package com.q1.sdk.callback;

public interface IQ1SdkLoginCallback {
    void onLogin(Q1UserInfo user);

    void onError(int code, String message);
}
