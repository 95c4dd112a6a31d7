/*
 * Exposes four methods to page JavaScript through @JavascriptInterface; each one ignores its
 * argument, the int-returning ones return 1, and close does nothing.
 */
package com.q1.sdk.ui;

import android.webkit.JavascriptInterface;

public class JsBridge {
    @JavascriptInterface
 public int loginCallback (String resultData) {
        return 1;
 }

    @JavascriptInterface
    public int remberUserName (String value) {
        return 1;
    }

    @JavascriptInterface
    public void close () {

    }

    @JavascriptInterface
    public int uppay (String data) {
        return 1;
    }
}
