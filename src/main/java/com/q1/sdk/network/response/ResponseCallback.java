package com.q1.sdk.network.response;

import org.json.JSONObject;

/**
 * Result of one server command: the answer on success, else its code and message string id.
 */
public interface ResponseCallback {
    void onSuccess(JSONObject json);

    void onFailure(int code, int messageResId);
}
