/*
 * Tells the user that an account is already bound. On confirm, it moves on to the verification
 * page for binding with the stored pid, token, bind type and openid. The message names the
 * provider from the bind type: "1" gives Facebook, "2" gives Google, and anything else gives an
 * empty name. Both buttons first close every SDK dialog, and cancel stops there. No title, back or
 * close button is shown.
 */
package com.q1.sdk.ui;

import android.view.View;
import android.widget.TextView;

import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;

class VisitorBindedHintPage extends BasePage {

	private View cancelButton;
	private View confirmButton;

	/**
	 * Kept as given and handed unchanged to showAccountBinding on confirm.
	 */
	String pid;
	String token;
	String bindType;
	String openid;

	private TextView contentView;

	public VisitorBindedHintPage(boolean change, String pid,
                                 String token, String bindType, String openid) {
		super();
		this.pid = pid;
		this.token = token;
		this.bindType = bindType;
		this.openid = openid;
	}

	@Override
	public int getLayoutRes() {
		return ResourceUtil.getLayoutId("q1_layout_visitor_binded_hint");
	}

	@Override
	public void bindViews(View root) {
		super.bindViews(root);
		cancelButton = root.findViewById(ResourceUtil
				.getViewId("q1visitorhint_cancel"));
		confirmButton = root.findViewById(ResourceUtil
				.getViewId("q1visitorhint_confirm"));
		contentView = root.findViewById(ResourceUtil.getViewId("q1visitorhint_txt_content"));
		// A null bindType throws in equals. The exception is caught and printed, and the content
		// text stays as the layout sets it.
		try {
			if(bindType.equals("1")) {
				contentView.setText(SdkContext.getInstance().getContext().getResources().
						getString(ResourceUtil.getStringId("q1_tourist_binded_hint_detail"),"Facebook"));
			} else if(bindType.equals("2")) {
				contentView.setText(
						SdkContext.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("q1_tourist_binded_hint_detail"),"Google"));
			} else {
				contentView.setText(
						SdkContext.getInstance().getContext().getResources().getString(ResourceUtil.getStringId("q1_tourist_binded_hint_detail"),""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogManager.dismissAll();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the stack first means the binding page becomes the only stacked dialog.
				// It is always opened with change = true.
				DialogManager.dismissAll();

				DialogManager.showAccountBinding(true, pid,
						token, bindType, openid);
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
