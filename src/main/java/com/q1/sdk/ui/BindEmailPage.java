/*
 * First step of binding an email: checks the typed address and asks the server to send a code to
 * it. On success it opens the email confirmation dialog for that address and shows a message
 * naming it. Empty or invalid input stops with a tip, and no request is made.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;

import org.json.JSONObject;

class BindEmailPage extends BasePage {

    private EditText emailInput;
    /**
     * Kept as a field rather than a local so the anonymous success callback reads the value set by
     * the latest click. It starts as an empty string.
     */
    String email = "";

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_title_binding_email");
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_bind_email");
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        emailInput = findViewByNameIn(root,"q1bind_email");
        AccountManager.getInstance().refresh();
        findViewByNameIn(root, "q1bind_email_request_captcha").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = emailInput.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PhoneRegister"));
                    return;
                }

                // AccountUtil.isValidEmail decides the format. An address that fails it shows the
                // check tip, and no code is sent.
                if (!AccountUtil.isValidEmail(email)) {
                    AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_binding_email_check"));
                    return;
                }

                // The request reads and trims the field text again, which gives the same value as
                // email at this point.
                HttpRequest.sendEmailCode(emailInput.getText().toString().trim(), new DefaultResponseCallback() {

                    @Override
                    public void onFailure(int errorCode, int messageResId) {
                        super.onFailure(errorCode, messageResId);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        DialogManager.showBindEmailConfirm(email);
                        // The message string takes the address as its format argument.
                        AccountUtil.showMessage(SdkContext.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("Q1_Tips_binding_email_check"),email));
                    }
                }, getPendingRequest());
            }
        });
    }
}
