/*
 * Shown before a visitor's purchase. It keeps the order details and offers two ways on. Cancel
 * closes all SDK dialogs and starts a purchase through GooglePay with those details. Confirm
 * closes them and opens the visitor register page instead. No title, back or close button is
 * shown.
 */
package com.q1.sdk.ui;

import android.view.View;

import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.pay.google.GooglePay;

class VisitorPayHintPage extends BasePage {

	private View cancelButton;
	private View confirmButton;

	String orderId;
	String productId;
	String currency;
	String price;
	String callbackUrl;
	String callbackDataSign;
	String callbackSecureSign;

	/**
	 * The parameters take price before currency, the same order in which showVisitorPayPage passes
	 * them.
	 */
	public VisitorPayHintPage(String orderId, String productId,
			String price,String currency, String callbackUrl, String callbackDataSign,
			String callbackSecureSign) {
		super();
		this.orderId = orderId;
		this.productId = productId;
		this.currency = currency;
		this.price = price;
		this.callbackUrl = callbackUrl;
		this.callbackDataSign = callbackDataSign;
		this.callbackSecureSign = callbackSecureSign;
	}

	@Override
	public int getLayoutRes() {
		return ResourceUtil.getLayoutId("q1_layout_visitor_hint2");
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
				// The dialogs close before the purchase starts, so the purchase flow does not open
				// over an SDK page.
				DialogManager.dismissAll();
				GooglePay pay = GooglePay.getInstance();
				// The string concatenation passes price through unchanged, but turns a null price
				// into "null".
				pay.startPurchase(SdkContext.getInstance().getActivity(), orderId, productId,price+"",currency, callbackUrl,
						callbackDataSign, callbackSecureSign);
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogManager.dismissAll();
				DialogManager.showVisitorRegister();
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
