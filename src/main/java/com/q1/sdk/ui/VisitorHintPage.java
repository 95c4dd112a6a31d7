/*
 * A hint page holding an Intent. The cancel button starts that Intent for a result on the SDK
 * activity with request code 1 and closes all SDK dialogs. The confirm button closes them and
 * opens the login-or-register page outside bind mode. No title, back or close button is shown.
 */
package com.q1.sdk.ui;

import android.content.Intent;
import android.view.View;

import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;

class VisitorHintPage extends BasePage {

	private View cancelButton;
	private View confirmButton;
	private Intent intent;

	public VisitorHintPage(Intent intent) {
		super();
		this.intent = intent;
	}

	@Override
	public int getLayoutRes() {
		return ResourceUtil.getLayoutId("q1_layout_visitor_hint");
	}

	@Override
	public void bindViews(View root) {
		super.bindViews(root);
		cancelButton = root.findViewById(ResourceUtil
				.getViewId("q1visitorhint_cancel"));
		confirmButton = root.findViewById(ResourceUtil
				.getViewId("q1visitorhint_confirm"));
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity is started before the dialogs close. Its result is delivered to the
				// host activity's onActivityResult with request code 1.
				SdkContext.getInstance().getActivity().startActivityForResult(intent, 1);
				DialogManager.dismissAll();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogManager.dismissAll();
				// With change = false, the register page or the name login page opens outside bind
				// mode, depending on the register-first setting.
				DialogManager.showLoginOrSwitch(false);
			}
		});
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
}
