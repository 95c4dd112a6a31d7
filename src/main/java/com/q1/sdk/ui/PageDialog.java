package com.q1.sdk.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * The dialog that shows one page: the page's layout is its content, and the page is bound when
 * that content is attached.
 */
class PageDialog extends BaseDialog {

    PageDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    void setPage(Page page) {
        View view = LayoutInflater.from(getContext()).inflate(page.getLayoutRes(), null);
        view.addOnAttachStateChangeListener(page);
        setContentView(view);
    }
}
