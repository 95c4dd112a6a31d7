/*
 * Receives a share's outcome: its post id, or an error.
 */
package com.q1.sdk.callback;

public interface IQ1SdkShareCallback {
    void onShare(String postId);

    void onError(int code, String message);
}
