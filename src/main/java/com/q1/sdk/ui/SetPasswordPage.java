/*
 * Page where the user types a new password twice and submits it for the account, token and type
 * given at construction. submitPassword checks the first field fully before the second, then sends
 * the request with the page's pending holder. On success, a non-reset flow saves the account and
 * password and closes all dialogs, while a reset flow logs in with the new password. isReset also
 * picks the back route.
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

/**
 * 设置密码界面
 */
public class SetPasswordPage extends BasePage {
    private Q1PasswordInput pwdInput;
    private Q1PasswordInput confirmPwdInput;

    private String account;
    private String token;
    private int type;
    private boolean isReset;

    SetPasswordPage(String account, String token, int type, boolean isReset) {
        this.account = account;
        this.type = type;
        this.isReset = isReset;
        this.token = token;
    }

    /**
     * 提交输入的密码
     * 0.密码长度必须 6--16位
     * 1.输入密码不能为空
     * 2.确认密码不能为空
     * 3.密码和确认密码必须相同
     */
    private void submitPassword() {
        // Both fields are read once, so the values checked are the ones sent.
        final String pwd = pwdInput.getText().toString();
        String pwd2 = confirmPwdInput.getText().toString();
        // 1、输入密码验证
        if (TextUtils.isEmpty(pwd)) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt"));
            return;
        }

        // Bounds are inclusive: 6 and 16 characters pass, 5 and 17 are rejected; both fields share
        // this length message.
        if (pwd.length()<6||pwd.length()>16) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt2"));
            return;
        }

        // 2、确认密码验证
        if (TextUtils.isEmpty(pwd2)) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt1"));
            return;
        }
        if (pwd2.length()<6||pwd2.length()>16) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt2"));
            return;
        }
        // 3、输入密码和确认密码匹配性验证
        if (!pwd.equals(pwd2)) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Equals"));
            return;
        }


        // The password that was set is the one saved or used to log in, whatever the field holds
        // when the answer arrives.
        HttpRequest.setPassword(account, this.token, pwd, type, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject resp) {
                super.onSuccess(resp);
                // 如果是重置密码， 则直接自动登录
                if (!isReset) {
                    // 不是重置密码， 保存密码
                    AccountManager.getInstance().saveAccount(account, pwd, true);
                    // Saving is followed by dismissing every dialog, which ends the flow without a
                    // login request.
                    DialogManager.dismissAll();

                } else {
                    // 是重置密码， 马上登录
                    HttpRequest.login(account, pwd, new DialogHideResponse(), getPendingRequest(), true);
                }
            }
        }, getPendingRequest());
    }

    @Override
    protected void onBackClick() {
        DialogManager.backFromSetPassword(isReset);
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_action_setpwd");
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_phone_setpwd");
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        pwdInput = view.findViewById(ResourceUtil.getViewId("q1register_pwd"));
        confirmPwdInput = view.findViewById(ResourceUtil.getViewId("q1register_pwd1"));

        pwdInput.setHint(ResourceUtil.getStringId("q1_hint_pwd"));
        confirmPwdInput.setHint(ResourceUtil.getStringId("q1_hint_pwd_again"));

        View confirmButton = view.findViewById(ResourceUtil.getViewId("q1register_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });

    }

    @Override
    public boolean isCloseVisible() {
        // No close button; the user leaves through back, whose route depends on isReset.
        return false;
    }

}
