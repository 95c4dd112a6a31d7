/*
 * Dialog page that offers a quick start or an SMS login for the phone number it was built with.
 * The quick-start button either registers through HttpRequest.quickRegister or closes every
 * dialog, depending on the allowQuickStart flag. The other button asks for an SMS code for the
 * number, and once that succeeds it opens the login-with-name page with the same number and flag.
 * Both requests are given the page's pending request, so cancelPending can stop them.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.Button;

import org.json.JSONObject;

import com.q1.sdk.core.DialogDismissResponse;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;

public class NoRegisterPage extends BasePage {

    private Button quickStartButton;
    private Button cancelButton;
    private String phoneNumber;
    private boolean allowQuickStart;

    NoRegisterPage(String phoneNumber, boolean allowQuickStart) {
        this.phoneNumber = phoneNumber;
        this.allowQuickStart = allowQuickStart;
    }

    private void submitRegister() {
        HttpRequest.quickRegister("", "", new DialogDismissResponse(), getPendingRequest(), false);
    }

    @Override
    public void cancelPending() {
        // Cancels the shared pending request that the SMS and register calls were given, without
        // calling the base version.
        getPendingRequest().cancel();
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_no_register");
    }

    @Override
    public void bindViews(final View parent) {
        super.bindViews(parent);
        quickStartButton = parent.findViewById(ResourceUtil.getViewId("q1noregister_quickstart"));
        cancelButton = parent.findViewById(ResourceUtil.getViewId("q1noregister_cancel"));
        quickStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without quick start the button only closes all dialogs and sends no request.
                if (allowQuickStart) {
                    submitRegister();
                } else {
                    DialogManager.dismissAll();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequest.sendSmsCode(phoneNumber, new DefaultResponseCallback() {
                    @Override
                    public void onFailure(int code, int messageResId) {
                        super.onFailure(code, messageResId);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);
                        DialogManager.showLoginWithName(phoneNumber, allowQuickStart);
                    }
                }, getPendingRequest());
            }
        });
    }
}
