/*
 * Hosts the web payment page and turns its end into one pay callback. RechargeHelper.startPay
 * stores the callback and order id in static fields and starts this activity with the page url.
 * The page's script closing it reports success, and the back key reports a cancel. The helper also
 * supplies request headers and wires the script bridge.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity of the web payment. It hosts RechargeFragment, and its closing reports to the pay
 * callback.
 */
public class Q1RechargeView extends Activity implements RechargeCloseListener {
    /**
     * Static so startPay can hand them over before the activity exists; a second startPay before
     * closing replaces them.
     */
    private static IQ1SdkPayCallback payCallback;
    private static String payOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the framework restores the fragment itself, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, RechargeFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; onClose finishes the activity and reports the cancel.
        onClose(false);
    }

    /**
     * A page that closed itself has finished the payment; leaving by back cancels it.
     */
    @Override
    public void onClose(boolean closedByPage) {
        finish();
        // Taken and cleared before use so one payment reports only once: a second onClose finds
        // null and only finishes.
        IQ1SdkPayCallback callback = payCallback;
        payCallback = null;
        if (callback == null)
            return;
        if (closedByPage) {
            callback.onPay(payOrderId);
        } else {
            callback.onError(1, "cancelled");
        }
    }

    public static class RechargeHelper {
        public static final String KEY_URL = "q1_recharge_url";

        public static void startPay(Activity activity, String url, String orderId, IQ1SdkPayCallback callback) {
            payCallback = callback;
            payOrderId = orderId;
            activity.startActivity(new Intent(activity, Q1RechargeView.class).putExtra(KEY_URL, url));
        }

        /**
         * A script url, so loading it after the page has loaded does not load the page again.
         */
        public static String getReloadUrl() {
            return "javascript:void(0)";
        }

        public static Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();
            // Sent with the page load so the server sees the app id and the current account's
            // uuid.
            headers.put("appid", AppConfig.getAppId());
            headers.put("uuid", AccountUtil.getUuid());
            return headers;
        }

        /**
         * The page's script reaches the SDK through JsBridge; its close() closes the payment.
         */
        public static void bindWebView(WebView webView, final RechargeCloseListener listener) {
            final Handler handler = new Handler(Looper.getMainLooper());
            webView.addJavascriptInterface(new JsBridge() {
                @JavascriptInterface
                @Override
                public void close() {
                    // Bridge calls arrive on a WebView thread; the handler on the main looper
                    // moves the close onto the UI thread, where the activity is finished.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onClose(true);
                        }
                    });
                }
            }, "Q1JsBridge");
        }

        public static void loadPage(WebView webView, String url) {
            webView.loadUrl(url, getHeaders());
        }
    }
}
