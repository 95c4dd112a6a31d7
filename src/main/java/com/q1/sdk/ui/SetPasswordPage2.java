/*
 * Asks for a password twice for the account chosen on the previous page and sends it to the server
 * together with the account type. The input is checked locally first. Once the server accepts,
 * outside the bind flow the account and password are saved locally and all SDK dialogs close. In
 * the bind flow, the page instead logs in with the new credentials using a DialogHideResponse
 * callback. Back reopens the register page in the same flow.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;

import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.DialogHideResponse;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;

import org.json.JSONObject;

public class SetPasswordPage2 extends BasePage {
    private Q1PasswordInput passwordInput;
    private Q1PasswordInput confirmPasswordInput;
    private String accountName;
    /**
     * RegisterAccountPage passes 1 here when its bind box is ticked and 0 otherwise, and the value
     * is sent with the password.
     */
    private int accountType;
    /**
     * Received as change. It decides what happens after the server accepts the password and which
     * mode back reopens.
     */
    private boolean bindFlow;

    SetPasswordPage2(String account, int type, boolean change) {
        accountName = account;
        accountType = type;
        bindFlow = change;
    }

    private void submitPassword() {
        final String password = passwordInput.getText().toString();
        final String passwordConfirm = confirmPasswordInput.getText()
                .toString();

        // The checks run in order: password not empty, password length 6 to 16 inclusive,
        // confirmation not empty, confirmation length, then equality. For example, "abc12" has 5
        // characters and fails with Q1_Tips_PWInfo_Eidt2 before the confirmation is looked at.
        if (TextUtils.isEmpty(password)) {
            AccountUtil.showToast(ResourceUtil
                    .getStringId("Q1_Tips_PWInfo_Eidt"));
            return;
        }
        if (password.length() < 6 || password.length() > 16) {
            AccountUtil.showToast(ResourceUtil
                    .getStringId("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        if (TextUtils.isEmpty(passwordConfirm)) {
            AccountUtil.showToast(ResourceUtil
                    .getStringId("Q1_Tips_PWInfo_Eidt1"));
            return;
        }
        if (passwordConfirm.length() < 6
                || passwordConfirm.length() > 16) {
            AccountUtil.showToast(ResourceUtil
                    .getStringId("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        // Compared only after both entries pass the length check, so a mismatch is reported last.
        if (!password.equals(passwordConfirm)) {
            AccountUtil.showToast(ResourceUtil
                    .getStringId("Q1_Tips_PWInfo_Equals"));
            return;
        }
        HttpRequest.setPassword(accountName, password, accountType,
                new DefaultResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        if (!bindFlow) {
                            AccountManager.getInstance().saveAccount(accountName,
                                    password, false);
                            DialogManager.dismissAll();
                        } else {
                            // In the bind flow nothing is saved locally here. The new credentials
                            // go straight into a login request.
                            HttpRequest.login(
                                    accountName,
                                    password,
                                    new DialogHideResponse(),
                                    getPendingRequest(), true);
                        }

                    }
                }, getPendingRequest());

    }

    @Override
    protected void onBackClick() {
        // showRegisterOrBind pushes a new register page on top of the stack. This page's dialog
        // stays beneath it, hidden.
        DialogManager.showRegisterOrBind(bindFlow);
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_action_setpwd");
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_account_setpwd");
    }

    @Override
    public boolean isCloseVisible() {
        return false;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        passwordInput = root
                .findViewById(ResourceUtil.getViewId("q1register_pwd"));
        confirmPasswordInput = root
                .findViewById(ResourceUtil.getViewId("q1register_pwd1"));
        passwordInput.setHint(ResourceUtil.getStringId("q1_hint_pwd"));
        confirmPasswordInput.setHint(ResourceUtil
                .getStringId("q1_hint_pwd_again"));
        View button = root.findViewById(ResourceUtil
                .getViewId("q1register_confirm"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
    }
}
