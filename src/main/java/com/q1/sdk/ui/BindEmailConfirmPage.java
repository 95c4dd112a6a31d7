/*
 * Second step of binding an email: the user enters the code mailed to the address given at
 * construction, plus an ID number where shown, and submits them. On success the account is marked
 * email-bound in AccountManager and the page goes back. The resend button asks for a new code for
 * the same address.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;

import org.json.JSONObject;

class BindEmailConfirmPage extends BasePage {

    private EditText codeInput;
    private EditText idInput;
    private Button resendButton;
    /**
     * Address the code was sent to. It is fixed at construction and used by both resend and
     * submit.
     */
    private String email;

    BindEmailConfirmPage(String email) {
        this.email = email;
    }

    private void sendCode() {
        // Sent with a plain default callback, so a resend changes nothing on this page. Each click
        // sends a new request.
        HttpRequest.sendEmailCode(email, new DefaultResponseCallback(), getPendingRequest());
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_bind_email_confirm");
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_title_binding_email");
    }

    @Override
    public void cancelPending() {
        super.cancelPending();
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        codeInput = findViewByNameIn(root, "q1emailconfirm_code");
        idInput = findViewByNameIn(root, "q1bindemail_idauth_id");
        resendButton = findViewByNameIn(root, "q1bindemailconfirm_resend");

        // The account data is refreshed before the state is read. The ID field is shown only when
        // that state is 0.
        AccountManager.getInstance().refresh();
        int accountState = AccountManager.getInstance().getAccountState();
        if (accountState == 0) {
            idInput.setVisibility(View.VISIBLE);
        } else {
            idInput.setVisibility(View.GONE);
        }

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });

        findViewByNameIn(root, "q1bind_email_request_captcha").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeInput.getText().toString().trim();
                String idNum = idInput.getText().toString().trim();
                //身份证号为非必传，但这里设置如果填写身份证需要不少于15位才可以登录
                if(!TextUtils.isEmpty(idNum)){
                    if (idNum.length() < 15) {
                        AccountUtil.showTip(ResourceUtil.getStringId("q1_Tips_id_card_number_check"));
                        return;
                    }
                }
                // The code is not checked locally, so an empty code is still submitted.
                HttpRequest.submitEmailIdentity(email, code,idNum, new DefaultResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // The flag is set before onBackClick, so it is already updated when the
                        // page is left.
                        AccountManager.getInstance().setEmailBound(true);
                        onBackClick();
                    }
                }, getPendingRequest());
            }
        });
    }
}
