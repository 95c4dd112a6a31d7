/*
 * Shows the guest, Google and Facebook login buttons, each only when its flag is set, plus an
 * account login link that always works. The no-argument form shows all three; the one-type pages
 * pass a single true flag. Guest login posts to the server from here, while Google and Facebook
 * first close all SDK dialogs and then hand off to their own sign-in.
 */
package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.core.DialogDismissResponse;
import com.q1.sdk.core.FacebookLogin;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.network.response.HttpRequest;

/**
 * Login with the guest, Google and Facebook buttons; the pages of one login type show only
 * theirs. Every page links to the account login.
 */
class SocialLoginPage extends BasePage {
    private final boolean guest;
    private final boolean google;
    private final boolean facebook;

    SocialLoginPage() {
        this(true, true, true);
    }

    SocialLoginPage(boolean guest, boolean google, boolean facebook) {
        this.guest = guest;
        this.google = google;
        this.facebook = facebook;
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_social_login");
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_title_login");
    }

    @Override
    public boolean isBackVisible() {
        // The back button stays hidden, also on the one-type pages.
        return false;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        findViewByName("q1social_guest").setVisibility(guest ? View.VISIBLE : View.GONE);
        findViewByName("q1social_google").setVisibility(google ? View.VISIBLE : View.GONE);
        findViewByName("q1social_facebook").setVisibility(facebook ? View.VISIBLE : View.GONE);
        setOnClickByName("q1social_guest", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends an empty name and password with the trailing flag true.
                HttpRequest.login("", "", new DialogDismissResponse(), getPendingRequest(), true);
            }
        });
        setOnClickByName("q1social_google", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialogs close before sign-in starts; its result is not handled on this page.
                DialogManager.dismissAll();
                SdkContext.getInstance().signInWithGoogle();
            }
        });
        setOnClickByName("q1social_facebook", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.dismissAll();
                FacebookLogin.getInstance().login(SdkContext.getInstance().getContext(), false);
            }
        });
        // Bound whatever the flags say, so every variant can reach the account login.
        setOnClickByName("q1social_account", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showSwitchAccount();
            }
        });
    }
}
