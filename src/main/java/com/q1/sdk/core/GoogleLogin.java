/*
 * Runs Google sign-in through the account chooser activity and reports the result to one pending
 * LoginCallback. init builds sign-in options that ask for an ID token for the config's
 * googleClientId, plus the email. login uses those options, so init must run before it;
 * SdkContext.signInWithGoogle calls init each time. login starts the chooser with a fixed request
 * code, and onActivityResult acts only on that code. It clears the pending callback before calling
 * it, so each login reports once as success, cancel or error.
 */
package com.q1.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Google sign-in. The account chooser's result comes back through the activity result.
 */
public class GoogleLogin {
    /**
     * Request code used to match the result; results with other codes pass through untouched.
     */
    private static final int REQUEST_SIGN_IN = 9001;
    /**
     * Google's status code of a sign-in the user cancelled.
     */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final GoogleLogin instance = new GoogleLogin();

    private GoogleSignInOptions options;
    private LoginCallback callback;

    public interface LoginCallback {
        void onSuccess(String token, String email, String openid);

        void onFailure();

        void onError(int code);
    }

    public static GoogleLogin getInstance() {
        return instance;
    }

    public void init() {
        options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(AppConfig.get().optString("googleClientId"))
                .requestEmail()
                .build();
    }

    public void login(Context context, LoginCallback callback) {
        this.callback = callback;
        Activity activity = SdkContext.getInstance().getActivity();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), REQUEST_SIGN_IN);
    }

    /**
     * A cancelled sign-in is a failure; any other refusal an error with Google's status code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SIGN_IN || callback == null)
            return;
        // Cleared before dispatch, so a second result for the same request finds no callback and
        // is ignored.
        LoginCallback callback = this.callback;
        this.callback = null;
        try {
            // Throws ApiException when sign-in did not succeed; status 12501 goes to onFailure,
            // and any other status code goes unchanged to onError.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data);
            callback.onSuccess(account.getIdToken(), account.getEmail(), account.getId());
        } catch (ApiException e) {
            if (e.getStatusCode() == SIGN_IN_CANCELLED) {
                callback.onFailure();
            } else {
                callback.onError(e.getStatusCode());
            }
        }
    }
}
