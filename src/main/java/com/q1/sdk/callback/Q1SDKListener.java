/*
 * Base listener whose default bind-success handler only logs the event.
 */
package com.q1.sdk.callback;

import com.q1.sdk.core.Logger;

public abstract class Q1SDKListener {

    public void onBindSuccess(String openInfo) {
        Logger.log("Q1SDKListener", "Q1SDKListener onBindSuccess");
    }
}
