/*
 * Second step of phone registration. It shows the number the SMS went to, takes the typed code and
 * submits it for verification, and on success moves on to the password page. A 60-second countdown
 * keeps the resend button disabled; it starts as soon as the views are bound and restarts each
 * time requestCode asks for a new code. The bind checkbox is forced on when quick start is off,
 * and otherwise shown and checked only if the server reports the account as bound.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;
import com.q1.sdk.network.response.JsonResultParser;

class PhoneConfirmPage extends BasePage {

    private String phoneNumber;
    private boolean allowQuickStart;
    private EditText codeInput;
    private CheckBox bindCheckBox;
    private Button resendButton;
    private CountDownTimer resendTimer;

    PhoneConfirmPage(String phoneNumber, boolean allowQuickStart) {
        this.phoneNumber = phoneNumber;
        this.allowQuickStart = allowQuickStart;
    }

    private void submitCode() {
        // An empty code is rejected locally with a toast, so no request is sent.
        if (TextUtils.isEmpty(codeInput.getText())) {
            AccountUtil.showToast(ResourceUtil.getStringId("Q1_InputSMSPassword"));
            return;
        }
        final String code = codeInput.getText().toString();
        // The checkbox state is sent as the integer 1 when checked and 0 otherwise.
        final int bind = bindCheckBox.isChecked() ? 1 : 0;
        HttpRequest.verifySmsCode(phoneNumber, code, bind, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                final String check = result.optString("check");
                final String msg = result.optString("message");
                // Only a check value of exactly "1" counts as verified. A missing check key gives
                // an empty string and falls to the else branch, which closes this page and toasts
                // the server's message.
                if (check.equals("1")) {
                    super.onSuccess(result);
                    // The code and bind choice that were verified are forwarded.
                    DialogManager.showPasswordPage(phoneNumber, code, bind, allowQuickStart);
                } else {
                    DialogManager.dismissCurrent();
                    Toast.makeText(SdkContext.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, getPendingRequest());
    }

    private void requestCode() {
        HttpRequest.sendSmsCode(phoneNumber, new DefaultResponseCallback(), getPendingRequest());
        resendTimer.start();
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_register_phone_confirm");
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_action_register_phone");
    }

    @Override
    public void cancelPending() {
        super.cancelPending();
        // The timer is cleared after cancelling, so bindViews must run again before requestCode
        // can restart it.
        resendTimer.cancel();
        resendTimer = null;
    }

    @Override
    public void bindViews(View parent) {
        super.bindViews(parent);
        // The number is wrapped in a red font tag and rendered through Html.fromHtml.
        String sentTo = "验证码已经发到:<font color='#FF0000'>" + phoneNumber + "</font>";
        ((TextView) parent.findViewById(ResourceUtil.getViewId("q1phoneconfirm_mobile"))).setText(Html.fromHtml(sentTo));
        codeInput = parent.findViewById(ResourceUtil.getViewId("q1phoneconfirm_captcha"));
        bindCheckBox = parent.findViewById(ResourceUtil.getViewId("q1phoneconfirm_bind"));
        resendButton = parent.findViewById(ResourceUtil.getViewId("q1phoneconfirm_resend"));
        parent.findViewById(ResourceUtil.getViewId("q1phoneconfirm_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
        // The total is 60050 ms rather than 60000 because the first tick fires right at start with
        // almost 60050 ms left, and 60050 / 1000 gives 60, so the label counts down from 60;
        // onFinish re-enables the button.
        resendTimer = new CountDownTimer(60050, 1000) {
            @Override
            public void onFinish() {
                resendButton.setEnabled(true);
                resendButton.setText(ResourceUtil.getStringId("Q1_Resend"));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setEnabled(false);
                resendButton.setText(SdkContext.getInstance().getContext().getString(ResourceUtil.getStringId("Q1_ResendCountDown"), millisUntilFinished / 1000));
            }
        }.start();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without quick start the button requests a new code and restarts the countdown;
                // with quick start it opens the titled page instead.
                if (!allowQuickStart)
                    requestCode();
                else
                    DialogManager.showTitledPage(phoneNumber, allowQuickStart);
            }
        });
        if (allowQuickStart) {
            HttpRequest.queryBindState(new DefaultResponseCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    // The parsed bind flag sets both visibility and checked state, so an unbound
                    // account gets a hidden, unchecked box and submits bind 0.
                    boolean bound = JsonResultParser.parseFlag(result) == 1;
                    bindCheckBox.setVisibility(bound ? View.VISIBLE : View.GONE);
                    bindCheckBox.setChecked(bound);
                }
            }, getPendingRequest());
        } else {
            bindCheckBox.setVisibility(View.VISIBLE);
            bindCheckBox.setChecked(true);
            // Disabled so the user cannot uncheck it, which makes every submit send bind 1.
            bindCheckBox.setEnabled(false);
        }
    }

    @Override
    public boolean isBackVisible() {
        return true;
    }

    @Override
    public boolean isCloseVisible() {
        return true;
    }
}
