package com.q1.sdk.ui;

import android.view.View;

/**
 * A page shown in a PageDialog: its layout and title, bound when its view is attached.
 */
interface Page extends View.OnAttachStateChangeListener {
    int getLayoutRes();

    int getTitleRes();
}
