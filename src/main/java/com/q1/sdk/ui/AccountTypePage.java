/*
 * Lists up to three ways to create or bind an account and sends each tap to its own dialog. The
 * count passed in decides how many rows show, in the order of TYPES. change goes on to the account
 * form, and upgrade picks the title.
 */
package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.core.ResourceUtil;

/**
 * The ways to make an account: with an account name, a phone or an email; the first count of
 * them show. For a visitor's upgrade the page is titled so.
 */
class AccountTypePage extends BasePage {
    /**
     * Order matters: count hides rows from the end of this list.
     */
    private static final String[] TYPES = {"q1type_account", "q1type_phone", "q1type_email"};
    private final int count;
    private final boolean change;
    private final boolean upgrade;

    AccountTypePage(int count, boolean change) {
        this(count, change, false);
    }

    /**
     * The two-argument form leaves upgrade false, so the plain account-type title shows.
     */
    AccountTypePage(int count, boolean change, boolean upgrade) {
        this.count = count;
        this.change = change;
        this.upgrade = upgrade;
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_account_type");
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId(upgrade ? "q1_title_visitor_upgrade" : "q1_title_account_type");
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        for (int i = 0; i < TYPES.length; i++) {
            // With count 2 the account and phone rows show and email is gone; 0 hides all, and 3
            // or more shows all.
            findViewByName(TYPES[i]).setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
        setOnClickByName("q1type_account", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // change is passed through unchanged; only this row uses it.
                DialogManager.showRegisterOrBind(change);
            }
        });
        setOnClickByName("q1type_phone", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showPhoneLogin();
            }
        });
        setOnClickByName("q1type_email", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showBindEmail();
            }
        });
    }
}
