/*
 * Confirms a visitor-account bind with a four-digit code made on the device. When the views are
 * bound it generates a code, shows it in a text view, and waits for the user to type it into a
 * VerificationCodeView. Only a matching code triggers bindAccount with the pid, token, bind type
 * and openid given at construction. Success dismisses all dialogs, saves user info and shows a
 * success toast. Failure reports through UserInfoStore, dismisses all dialogs and shows a failure
 * toast. A code that does not match does nothing.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.core.Logger;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.core.UserInfoStore;
import com.q1.sdk.network.response.HttpRequest;
import com.q1.sdk.network.response.ResponseCallback;
import com.q1.sdk.core.callback.DialogCallback;

import java.util.Random;

import org.json.JSONObject;

class VerifyCodePage extends BasePage {

    String pid;
    boolean isNewAccount;
    String token;
    String bindType;
    String openid;
    /**
     * Set in bindViews and null until then.
     */
    String verifyCode;
    private VerificationCodeView codeView;
    private TextView codeText;

    public VerifyCodePage(boolean isNewAccount, String pid, String token, String bindType, String openid) {
        this.pid = pid;
        this.isNewAccount = isNewAccount;
        this.token = token;
        this.bindType = bindType;
        this.openid = openid;
    }

    private String generateVerifyCode() {
        // nextInt(8999) gives 0 to 8998, so the code runs from 1000 to 9998 and always has four
        // digits.
        return String.valueOf(new Random().nextInt(8999) + 1000);
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_verification");
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_tourist_binded_verify_code");
    }

    @Override
    public boolean isCloseVisible() {
        return true;
    }

    @Override
    public boolean isBackVisible() {
        return false;
    }

    @Override
    public void cancelPending() {
        super.cancelPending();
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        codeView = root.findViewById(ResourceUtil.getViewId("q1_verification_code_view"));
        codeText = root.findViewById(ResourceUtil.getViewId("q1_verification_text_view"));
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                // The null check covers a finish before bindViews sets the code. With no braces,
                // the if governs only the bindAccount call.
                if (verifyCode != null && verifyCode.equals(code))
                    HttpRequest.bindAccount(isNewAccount, true, pid, token, bindType, openid, new ResponseCallback() {
                        @Override
                        public void onSuccess(final JSONObject object) {
                            Logger.info("MGJUserBind  " + object);
                            DialogManager.dismissAll();
                            // The saved user info is built by Q1UserInfo.createFromExisting once
                            // the bind has succeeded.
                            UserInfoStore.getInstance().saveUserInfo(Q1UserInfo.createFromExisting());
                            Toast.makeText(SdkContext.getInstance().getContext(), ResourceUtil.getStringId("q1_tourist_binded_success"), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(int errorCode, int messageResId) {
                            UserInfoStore.getInstance().notifyFailure(errorCode, messageResId);
                            DialogManager.dismissAll();
                            Toast.makeText(SdkContext.getInstance().getContext(), ResourceUtil.getStringId("q1_tourist_binded_failure"), Toast.LENGTH_LONG).show();
                        }
                    }, new DialogCallback());
            }
        });
        // Generated after the listener is set but still inside bindViews, before the user can
        // type. Each binding of the views gets a fresh code.
        verifyCode = generateVerifyCode();
        Logger.debug("verifyCode: " + verifyCode);
        codeText.setText(verifyCode);
    }
}
