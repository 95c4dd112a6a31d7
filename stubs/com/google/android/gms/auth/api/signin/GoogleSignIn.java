// Stand-in for Google sign-in's entry point (stubs/): makes the client and reads the account from the sign-in screen's result data.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;

public class GoogleSignIn {

    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account the result data carries; without data or an id token, the data's status code, else cancelled. */
    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) throws ApiException {
        if (data == null) {
            throw new ApiException(SIGN_IN_CANCELLED);
        }
        String idToken = data.getStringExtra("idToken");
        if (idToken == null) {
            throw new ApiException(data.getIntExtra("statusCode", SIGN_IN_CANCELLED));
        }
        return new GoogleSignInAccount(idToken, data.getStringExtra("email"), data.getStringExtra("id"));
    }
}
