/*
 * Phone-registration page: the user enters a mobile number, accepts the agreement and requests a
 * captcha, and on success the captcha-input page opens for that number. The bindMode flag, passed
 * in as login, sets the toolbar (back shown and close hidden when true, the reverse when false)
 * and decides whether the quick-start button shows. It is also passed on to the captcha and
 * register-or-bind pages. The agreement row is hidden unless agreement mode is 1 and the agreement
 * URL has at least 4 characters.
 */
package com.q1.sdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.DialogDismissResponse;
import com.q1.sdk.core.Logger;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.core.SdkState;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;

import org.json.JSONObject;

class PhoneRegisterPage extends BasePage {
    private EditText mobileInput;
    private boolean bindMode;

    private View captchaButton;
    private TextView registerAccountText;

    private LinearLayout agreementLayout;
    private TextView agreementText;
    private CheckBox agreementCheck;


    PhoneRegisterPage(boolean login) {
        this.bindMode = login;
    }

    /**
     * 输入手机号申请验证码
     */
    private void requestCaptcha() {
        // 1、输入手机号验证
        if (TextUtils.isEmpty(mobileInput.getText())) {
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PhoneRegister"));
            return;
        }
        // Only a minimum length is checked: a 10-character entry is rejected, while an entry of 11
        // or more characters goes to the request unchanged.
        if(mobileInput.getText().length() < 11){
            AccountUtil.showTip(ResourceUtil.getStringId("Q1_Tips_PhoneRegister_len"));
            return;
        }

        // The captcha input page opens only after the request succeeds, with the number the code
        // was sent to; failures go to the default callback handling.
        final String mobile = mobileInput.getText().toString();
        // Passing getPendingRequest ties this request to the page's holder, which cancelPending
        // cancels when the view is detached.
        HttpRequest.requestPhoneCaptcha(mobile, new DefaultResponseCallback() {
            @Override
            public void onFailure(int errorCode, int messageResId) {
                super.onFailure(errorCode, messageResId);
            }

            @Override
            public void onSuccess(JSONObject resp) {
                super.onSuccess(resp);
                DialogManager.showCaptchaInput(mobile, bindMode);
            }
        }, getPendingRequest());

    }

    @Override
    protected void onBackClick() {
        // Back goes to its own DialogManager route instead of the base class's popDialog.
        DialogManager.backFromPhoneRegister();
    }


    @Override
    public boolean isBackVisible() {
        return this.bindMode;
    }

    @Override
    public boolean isCloseVisible() {
        return !this.bindMode;
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_register_phone");
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_action_register_phone");
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        mobileInput = view.findViewById(ResourceUtil.getViewId("q1register_mobile"));
        captchaButton = view.findViewById(ResourceUtil.getViewId("q1register_request_captcha"));

        agreementLayout = view.findViewById(ResourceUtil.getViewId("q1agreement_ll")); //协议布局
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.log("Rowan"+agreementCheck.isChecked());
                // The captcha is requested only while the agreement box is checked; otherwise a
                // toast asks the user to accept the agreement.
                if(agreementCheck != null && agreementCheck.isChecked()){
                    requestCaptcha();
                }else {
                    Toast.makeText(SdkContext.getInstance().getContext(),ResourceUtil.getStringId("Q1_Agreement_Toast"),Toast.LENGTH_SHORT).show();
                }



            }
        });

        View quickStartView = view.findViewById(ResourceUtil.getViewId("q1register_quickstart"));
        // Quick start is offered only in bindMode, and GONE takes it out of the layout.
        quickStartView.setVisibility(bindMode ? View.VISIBLE : View.GONE);
        quickStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs in with an empty account and password through the page's pending holder.
                HttpRequest.login("", "", new DialogDismissResponse(), getPendingRequest(), true);
            }
        });
        registerAccountText = view.findViewById(ResourceUtil.getViewId("q1register_register_account"));
        agreementText = view.findViewById(ResourceUtil.getViewId("q1agreement_text"));//协议文字
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击跳转到SDK服务协议
                SdkContext.getInstance().openUrl(SdkState.getAgreementUrl());

            }
        });
        agreementCheck = view.findViewById(ResourceUtil.getViewId("q1agreement_check")); //协议勾选框
        registerAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes bindMode on so the register-or-bind page opens in the same mode.
                DialogManager.showRegisterOrBind(bindMode);
            }
        });

        //如果没有协议就隐藏
        if(SdkState.getAgreementMode() != 1  || SdkState.getAgreementUrl().length() < 4 ){
            // With an agreement mode other than 1, or a URL under 4 characters such as "abc", the
            // whole agreement row is hidden.
            agreementLayout.setVisibility(View.GONE);
        }
    }
}
