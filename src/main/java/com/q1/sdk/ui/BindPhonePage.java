/*
 * First step of binding a phone number: checks the typed number and asks the server to send a
 * verification code to it. On success it opens the phone-bind confirmation dialog with that
 * number. Failures use the default callback handling.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;

import org.json.JSONObject;

class BindPhonePage extends BasePage {

    private EditText phoneInput;

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_title_binding_phone");
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_bind_phone");
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        phoneInput = findViewByNameIn(root,"q1bind_mobile");
        AccountManager.getInstance().refresh();
        findViewByNameIn(root, "q1bind_phone_request_captcha").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PhoneRegister"));
                    return;
                }
                // The length is taken from the raw text before trimming, so 11 characters
                // including spaces pass. A 10-digit number gets the length tip.
                if (phoneInput.getText().length() < 11) {
                    AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PhoneRegister_len"));
                    return;
                }

                // Declared final so the success callback can pass it on. The request gets the
                // trimmed value, while showPhoneBind gets the text as typed.
                final String phone = phoneInput.getText().toString();
                HttpRequest.sendVerifyCode(phone.trim(), new DefaultResponseCallback() {

                    // Overridden only to call the default, so failure behavior is the default
                    // callback's.
                    @Override
                    public void onFailure(int errorCode, int messageResId) {
                        super.onFailure(errorCode, messageResId);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        DialogManager.showPhoneBind(phone);
                    }
                }, getPendingRequest());
            }
        });
    }
}
