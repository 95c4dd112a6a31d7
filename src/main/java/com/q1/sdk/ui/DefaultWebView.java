/*
 * A web view that page script can close through the q1sdk interface; a subclass decides what
 * closing does by overriding doClose.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.q1.sdk.core.AccountUtil;

/**
 * A WebView whose page script can close it: q1sdk.doClose() runs doClose() on the main thread.
 */
public class DefaultWebView extends WebView {

    public DefaultWebView(Context context) {
        super(context);
        AccountUtil.setupWebView(this);
        setWebViewClient(new NetworkErrorWebViewClient());
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void doClose() {
                // Script interface calls arrive off the main thread, so the close is posted to the
                // view's thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        DefaultWebView.this.doClose();
                    }
                });
            }
        }, "q1sdk");
    }

    /**
     * Empty unless a subclass overrides it.
     */
    protected void doClose() {
    }
}
