/*
 * Page that shows one fixed text in its content view. The flag given at construction decides
 * whether getTitleRes returns the hint string id or 0 in place of an id.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.TextView;

import com.q1.sdk.core.ResourceUtil;

/**
 * Shows a text, with or without the page title.
 */
class TitledContentPage extends BasePage {
    private final String content;
    private final boolean hasTitle;

    TitledContentPage(String content, boolean hasTitle) {
        this.content = content;
        this.hasTitle = hasTitle;
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_titled_content");
    }

    @Override
    public int getTitleRes() {
        return hasTitle ? ResourceUtil.getStringId("Q1_Hint") : 0;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        TextView contentView = findViewByName("q1titled_content");
        contentView.setText(content);
    }
}
