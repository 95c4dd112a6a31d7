/*
 * Hint dialog with two buttons and no back or close control. Cancel dismisses only this dialog,
 * while confirm dismisses every dialog and then opens the login-or-switch dialog.
 */
package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.core.ResourceUtil;

class VisitorHintPage2 extends BasePage {

    private View cancelButton;
    private View confirmButton;

    public VisitorHintPage2() {
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_visitor_login_hint");
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public boolean isBackVisible() {
        return false;
    }

    @Override
    public boolean isCloseVisible() {
        return false;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        cancelButton = root.findViewById(ResourceUtil.getViewId("q1visitorhint_cancel"));
        confirmButton = root.findViewById(ResourceUtil.getViewId("q1visitorhint_confirm"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAll runs first so the login dialog opened next is not closed along with
                // the others.
                DialogManager.dismissAll();
                DialogManager.showLoginOrSwitch(true);
            }
        });
    }
}
