/*
 * Lets the user change the password of the account given at construction. Three password fields
 * are checked locally, then the old and new passwords go to the server. Validation stops at the
 * first failing rule and shows a tip. On success the page goes back, the stored password for the
 * account is replaced with the new one, and a toast confirms the change.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;

import org.json.JSONObject;

public class ChangePasswordPage extends BasePage {

    private String account;

    ChangePasswordPage(String account, boolean showBackIcon) {
        this.account = account;
    }
    private Q1PasswordInput oldPasswordInput;
    private Q1PasswordInput newPasswordInput;
    private Q1PasswordInput confirmPasswordInput;

    /**
     * Rules run in this order: each field must be non-empty and 6 to 16 characters (old, then new,
     * then confirm), then new must equal confirm. For example, old abc123, new abcdef1 and confirm
     * abcdef2 pass every length check and fail only the equality check. Passwords are not trimmed,
     * so spaces count toward the length.
     */
    private void submitChange() {
        String oldPw = oldPasswordInput.getText().toString();
        final String newPw = newPasswordInput.getText().toString();
        String newPw2 = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(oldPw)) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt"));
            return;
        }
        // The range is inclusive: lengths 6 and 16 pass, 5 and 17 fail.
        if (oldPw.length() < 6 || oldPw.length() > 16) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt2"));
            return;
        }

        if (TextUtils.isEmpty(newPw)) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt"));
            return;
        }
        if (newPw.length() < 6 || newPw.length() > 16) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt2"));
            return;
        }

        if (TextUtils.isEmpty(newPw2)) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt1"));
            return;
        }
        if (newPw2.length() < 6 || newPw2.length() > 16) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Eidt2"));
            return;
        }

        if (!newPw.equals(newPw2)) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PWInfo_Equals"));
            return;
        }

        // newPw2 is sent, and after the equals check it matches newPw.
        HttpRequest.changePassword(account, oldPw, newPw2, new DefaultResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The page is left first, then the stored password is updated with the new one and
                // the toast is shown.
                onBackClick();
                AccountManager.getInstance().updatePassword(account, newPw, false);
                Toast.makeText(SdkContext.getInstance().getContext(),
                        ResourceUtil.getStringId("q1_Tips_change_pwd_success"), Toast.LENGTH_SHORT).show();
            }
        }, getPendingRequest());
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_action_changepwd");
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_change_password");
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        // The three fields are Q1PasswordInput views looked up by resource name. Their hints are
        // set in code just below.
        oldPasswordInput = root.findViewById(ResourceUtil.getViewId("q1Change_old_pwd"));
        newPasswordInput = root.findViewById(ResourceUtil.getViewId("q1Change_new_pwd"));
        confirmPasswordInput = root.findViewById(ResourceUtil.getViewId("q1Change_new_pwd1"));
        oldPasswordInput.setHint(ResourceUtil.getStringId("q1_change_hint_pwd_old"));
        newPasswordInput.setHint(ResourceUtil.getStringId("q1_change_hint_pwd_new"));
        confirmPasswordInput.setHint(ResourceUtil.getStringId("q1_change_hint_pwd_new_again"));
        // The confirm button only triggers submitChange, which does all the checks.
        View confirmBtn = root.findViewById(ResourceUtil.getViewId("q1Change_confirm"));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
            }
        });
    }

    @Override
    public boolean isCloseVisible() {
        return true;
    }
}
