/*
 * User-center page that shows the current account name and entry points to switch or upgrade the
 * account, bind a phone or email, verify identity and set a password. State is read from the
 * AccountManager singleton each time the view is bound, so each attach reflects the manager's
 * current state. Trial accounts get a register label and a hint; bound items are relabelled,
 * recoloured and made non-clickable. Close shows only when closable is true and dismisses just the
 * dialog set through setDialog.
 */
package com.q1.sdk.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;

/**
 * 用户中心界面
 */
class UserCenterPage extends BasePage {

    private boolean closable;
    private AccountDialogTextView emailBindView;
    private AccountDialogTextView phoneBindView;
    private AccountDialogTextView pwdView;
    private AccountDialogTextView authorView;
    private AccountManager accountManager;
    private TextView accountText;
    private TextView updateAccountView;
    private TextView trialHintView;

    UserCenterPage(int user, boolean closable) {
        this.closable = closable;
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_title_user_center");
    }

    @Override
    public void cancelPending() {
        super.cancelPending();
    }

    @Override
    protected void onCloseClick() {
        // Unlike the base class, closing dismisses only the dialog given by setDialog, not every
        // dialog.
        dismissDialog();
    }

    @Override
    public boolean isCloseVisible() {
        return this.closable;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        accountManager = AccountManager.getInstance();
        emailBindView = findViewByNameIn(view, "btn_user_center_bind_email");
        phoneBindView = findViewByNameIn(view, "btn_user_center_bind_phone");
        authorView = findViewByNameIn(view, "btn_user_center_author");
        pwdView = findViewByNameIn(view, "btn_user_center_set_pwd");
        accountText = findViewByNameIn(view, "login_account_text");
        updateAccountView = findViewByNameIn(view, "btn_user_center_update_account");
        trialHintView = findViewByNameIn(view, "txt_trail_hint");
        // The current-account string resource is formatted with the account name as its argument.
        accountText.setText(SdkContext.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("q1_user_center_current"), AccountManager.getInstance().getAccountName()));
        updateAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trial accounts go to register-or-bind in bind mode; other accounts go to account
                // switching.
                if (accountManager.isTrialAccount()) {
                    DialogManager.showRegisterOrBind(true);
                } else {
                    DialogManager.showSwitchAccount();
                }
            }
        });
        phoneBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bound phone gets a toast, an unbound non-trial account opens phone binding,
                // and an unbound trial account gets no response.
                if (accountManager.isPhoneBound()) {
                    Toast.makeText(SdkContext.getInstance().getContext(), "该账号已绑定手机", Toast.LENGTH_SHORT).show();
                } else if (!accountManager.isTrialAccount()) {
                    DialogManager.showBindPhone();
                }

            }
        });
        emailBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the phone button, the email check does not look at trial status.
                if (!AccountManager.getInstance().isEmailBound()) {
                    DialogManager.showBindEmail();
                } else {
                    Toast.makeText(SdkContext.getInstance().getContext(), "该账号已绑定邮箱", Toast.LENGTH_SHORT).show();
                }
            }
        });
        authorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showAuthentication(true);
            }
        });
        pwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = AccountManager.getInstance().getAccountName();
                // Nothing opens when there is no current account name.
                if (!TextUtils.isEmpty(account)) {
                    DialogManager.showSetPassword(account);
                }
            }
        });


        // The trial label and hint are only switched on here and never switched back off in this
        // method.
        if (accountManager.isTrialAccount()) {
            updateAccountView.setText(ResourceUtil.getStringId("Login_Register"));
            trialHintView.setVisibility(View.VISIBLE);
        }

        // Any non-zero id-card status counts as verified.
        if (accountManager.getIdCardStatus() != 0) {
            // setClickable(false) comes after setOnClickListener, which makes a view clickable, so
            // the disabled state is the one that holds.
            authorView.setClickable(false);
            authorView.setText(ResourceUtil.getStringId("q1_binding_id_card_true"));
            authorView.setTextColor(Color.parseColor("#FF0088DB"));
        }

        if (accountManager.isPhoneBound()) {
            phoneBindView.setClickable(false);
            phoneBindView.setText(ResourceUtil.getStringId("q1_binding_phone_true"));
            phoneBindView.setTextColor(Color.parseColor("#FF0088DB"));
        }

        if (accountManager.isEmailBound()) {
            emailBindView.setClickable(false);
            emailBindView.setText(ResourceUtil.getStringId("q1_binding_email_true"));
            emailBindView.setTextColor(Color.parseColor("#FF0088DB"));
        }
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_user_center");
    }

    @Override
    public boolean isBackVisible() {
        return false;
    }

}
