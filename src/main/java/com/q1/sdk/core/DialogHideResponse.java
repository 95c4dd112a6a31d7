/*
 * Response callback that runs the default success handling and then calls
 * DialogManager.dismissAll, the same as DialogDismissResponse.
 */
package com.q1.sdk.core;

import com.q1.sdk.ui.DialogManager;

import org.json.JSONObject;

import com.q1.sdk.network.response.DefaultResponseCallback;

public class DialogHideResponse extends DefaultResponseCallback {
    @Override
    public void onSuccess(JSONObject json) {
        super.onSuccess(json);
        DialogManager.dismissAll();
    }
}
