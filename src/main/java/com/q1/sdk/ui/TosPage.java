/*
 * Terms page that loads the given URL into a WebView when bound. It has no back button, and its
 * close button calls DialogManager.popDialog instead of the base class's dismissAll.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.q1.sdk.core.ResourceUtil;

/**
 * 协议界面
 */
public class TosPage extends BasePage {
    private final String url;

    public TosPage(String url) {
        this.url = url;
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_tos_title");
    }

    @Override
    protected void onCloseClick() {
        DialogManager.popDialog();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        WebView webView = findViewByName("q1_wv_content");
        // An empty or null URL leaves the WebView blank.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_tos");
    }

    @Override
    public boolean isBackVisible() {
        return false;
    }
}
