package com.q1.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tappable row of the user center.
 */
public class AccountDialogTextView extends TextView {
    public AccountDialogTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
