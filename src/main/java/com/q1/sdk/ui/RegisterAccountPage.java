/*
 * Collects a new account name, checks it locally and then with the server, and on success moves on
 * to the password page, passing along whether the account should be bound. bindViews sets the bind
 * checkbox from the app config. In bind mode its state comes from a server switch request; outside
 * bind mode it is forced on and locked; with binding disabled it starts unchecked. Back leads to
 * the login page for the configured login type in bind mode, and to the name login page otherwise.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;
import com.q1.sdk.network.response.JsonResultParser;

import org.json.JSONObject;

class RegisterAccountPage extends BasePage {
	private EditText accountInput;
    /**
     * Its checked state is sent on to the password page as type 1 when ticked and 0 when not.
     */
    private CheckBox bindCheck;

    /**
     * 绑定模式
     */
    private boolean bindMode;

    @Override
	public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_register_account");
	}

	@Override
	public int getTitleRes() {
		return ResourceUtil.getStringId("q1_action_register_account");
	}

    RegisterAccountPage(boolean modeBind) {
        bindMode = modeBind;
    }

	@Override
	public void bindViews(View root) {
		super.bindViews(root);
		accountInput = root.findViewById(ResourceUtil
				.getViewId("q1register_account"));
        bindCheck = root
                .findViewById(ResourceUtil.getViewId("q1register_bind"));

		View button = root.findViewById(ResourceUtil
				.getViewId("q1register_confirm"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                submitRegister();
            }
		});

        if (AppConfig.isBindEnabled()) {
            if (bindMode) {
                HttpRequest.requestBindSwitch(new DefaultResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);
                        // The box is ticked only when the parsed response code is exactly 1.
                        bindCheck.setChecked(JsonResultParser.parseCode(result) == 1);
                    }
                }, getPendingRequest());
            } else {
                // Outside bind mode, with binding enabled, the box is always on and the user
                // cannot change it.
                bindCheck.setChecked(true);
                bindCheck.setEnabled(false);
            }
        } else {
            bindCheck.setChecked(false);
        }
	}

    private void submitRegister() {
        final String account = accountInput.getText().toString();
        // The checks run in order: not empty, length 4 to 30 inclusive, then
        // AccountUtil.isValidAccount. The first failure shows a toast and stops. For example,
        // "abc" has length 3 and fails the length check, getting the same toast as an empty name.
        if (TextUtils.isEmpty(account)) {
            Log.d("MainActivity", "register: " + SdkContext.getInstance().getString(ResourceUtil.getStringId("Q1_Tips_UserInfo_Edit")));
            AccountUtil.showToast(ResourceUtil
                    .getStringId("Q1_Tips_UserInfo_Edit"));
            return;
        }
        if (account.length() < 4 || account.length() > 30) {
            AccountUtil.showToast(ResourceUtil
                    .getStringId("Q1_Tips_UserInfo_Edit"));
            return;
        }
        if (!AccountUtil.isValidAccount(account)) {
            AccountUtil.showToast(ResourceUtil
                    .getStringId("Q1_Tips_Account_Error"));
            return;
        }

        // A canreg value of "0" shows a toast and keeps the user on this page. Any other value, or
        // no canreg field at all, opens the password page.
        HttpRequest.checkAccount(account, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                String status = result.optString("canreg");
                if (status.equals("0")) {
                    AccountUtil.showToast(ResourceUtil
                            .getStringId("Q1_Resp_Register_10"));
                } else {
                    // The checkbox is read when the server answers, not when the button was
                    // pressed.
                    DialogManager.showAccountPage(account,
                            bindCheck.isChecked() ? 1 : 0,
                            bindMode);
                }
            }
        }, getPendingRequest());
    }

    @Override
    protected void onBackClick() {
        if (bindMode) {
            int loginType = AppConfig.getLoginType();
            // Login types 2, 3 and 4 map to Facebook, phone and Google login. Any other value
            // falls back to guest login.
            if (loginType == 2) {
                DialogManager.showFacebookLogin();
            } else if (loginType == 3) {
                DialogManager.showPhoneLogin();
            } else if (loginType == 4) {
                DialogManager.showGoogleLogin();
            } else {
                DialogManager.showGuestLogin();
            }
        } else {
            DialogManager.showLoginPage(bindMode);
        }
    }

	@Override
	public boolean isCloseVisible() {
		return false;
	}

}
