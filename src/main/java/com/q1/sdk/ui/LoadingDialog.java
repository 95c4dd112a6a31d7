/*
 * Loading dialog with a transparent, untitled window that shows a message from a string resource.
 * Unlike BaseDialog it can be cancelled with back, and cancelling also cancels the DialogCallback
 * set through setCancelCallback, if there is one.
 */
package com.q1.sdk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.callback.DialogCallback;

public class LoadingDialog extends BaseDialog implements DialogInterface.OnCancelListener {
    private DialogCallback cancelCallback;
    private TextView titleView;

    public LoadingDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView adds content, which is why the
        // window is set up first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(ResourceUtil.getLayoutId("q1_loading"));
        titleView = findViewById(ResourceUtil.getViewId("q1_loading"));
        setCancelable(true);
        setOnCancelListener(this);
    }

    public void showMessage(int messageId) {
        // The title view is looked up in the constructor, so this works at any time after
        // construction.
        titleView.setText(messageId);
        show();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (cancelCallback != null)
            cancelCallback.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        super.show();
    }

    public void setCancelCallback(DialogCallback callback) {
        this.cancelCallback = callback;
    }
}
