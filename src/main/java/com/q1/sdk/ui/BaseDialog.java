/*
 * Base for SDK dialogs that can't be cancelled by back or by an outside touch unless a subclass
 * turns that back on, and whose show() does nothing when the context is not an Activity or that
 * Activity is finishing.
 */
package com.q1.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    private void initWindow(Context context) {
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private boolean isActivityFinishing() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing();
        }
        // A context that is not an Activity counts as finishing, so such a dialog is never shown.
        return true;
    }

    @Override
    public void show() {
        if (isActivityFinishing())
            return;
        super.show();
    }

    public BaseDialog(Context context) {
        super(context);
        initWindow(context);
    }

}
