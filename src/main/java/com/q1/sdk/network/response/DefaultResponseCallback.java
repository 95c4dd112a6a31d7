package com.q1.sdk.network.response;

import com.q1.sdk.core.AccountUtil;

import org.json.JSONObject;

/**
 * Does nothing more on success; a failure shows its message.
 */
public class DefaultResponseCallback implements ResponseCallback {
    @Override
    public void onSuccess(JSONObject json) {
    }

    @Override
    public void onFailure(int code, int messageResId) {
        AccountUtil.showTip(messageResId);
    }
}
