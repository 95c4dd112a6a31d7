/*
 * On a load error, replaces the WebView's content with a small HTML page whose link reloads the
 * failed URL when tapped; every other callback defers to WebViewClient.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NetworkErrorWebViewClient extends WebViewClient {

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// retry link pointing back to the page that failed
		view.loadDataWithBaseURL(null,
				"<br><br><br><br><center><h2><a href='"
						+ TextUtils.htmlEncode(String.valueOf(failingUrl))
						+ "'>你的网络不给力啊，轻击重试！</a></h2></center>",
				"text/html", "UTF-8", null);
	}

}
