/*
 * Shows a welcome-back page for the stored account and completes the login on its own once a
 * countdown of about three seconds runs out, unless the switch button is pressed first. bindViews
 * reads the visitor flag and the configured login type once and shares them with the click
 * listener and the timer. Pressing switch stops the timer, closes every SDK dialog, clears the
 * saved login state and opens the login page that matches the login type. cancelPending also stops
 * the timer, so it cannot finish after the page is torn down.
 */
package com.q1.sdk.ui;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.DialogDismissResponse;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.core.SdkState;
import com.q1.sdk.core.UserInfoStore;

class AutoLoginPage extends BasePage {
	private TextView accountText;
	private TextView labelText;
	private Button switchButton;
	/**
	 * The one countdown for this page. bindViews creates and starts it, and cancelPending or the
	 * switch button cancels it.
	 */
	private CountDownTimer countdownTimer;
	/**
	 * Read once in bindViews. It picks the label text and the wording of the switch button during
	 * the countdown.
	 */
	private boolean isVisitor;

	@Override
	public int getLayoutRes() {
		return ResourceUtil.getLayoutId("q1_layout_auto_login");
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
	public void cancelPending() {
		super.cancelPending();
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	@Override
	public void bindViews(View root) {
		super.bindViews(root);
		isVisitor = AccountUtil.isVisitor();
		accountText = root.findViewById(ResourceUtil
				.getViewId("q1auto_account"));
		labelText = root.findViewById(ResourceUtil
				.getViewId("q1auto_label"));
		if (isVisitor) {
			labelText.setText(ResourceUtil.getStringId("q1_auto_login_visitor"));
		}
		switchButton = root.findViewById(ResourceUtil
				.getViewId("q1auto_switch"));
		String nickname = AccountManager.getInstance().getNickname();
		String accountName = AccountManager.getInstance().getAccountName();
		// The nickname is preferred. TextUtils.isEmpty treats null as empty, so the account name
		// is used when the nickname is null or "".
		final String display = TextUtils.isEmpty(nickname) ? accountName
				: nickname;
		accountText.setText(SdkContext.getInstance()
				.getContext()
				.getResources()
				.getString(ResourceUtil.getStringId("Q1_Hint_welcome"),
						display));
		// Read once when the views are bound and captured as final, so the click listener and the
		// timer both branch on this value.
		final int loginType = AppConfig.getLoginType();
		switchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (countdownTimer != null) {
					countdownTimer.cancel();
				}
				DialogManager.dismissAll();
				AccountManager.getInstance().saveLoginState("",0);
				// Type 2 sends visitors to the register-or-bind page in bind mode and other users
				// to the account switcher. Type 3 opens phone login, type 4 opens Google login,
				// and any other value opens guest login.
				if(loginType == 2) {
					if (isVisitor) {
						DialogManager.showRegisterOrBind(true);
					} else {
						DialogManager.showSwitchAccount();
					}
				} else if(loginType == 3) {
					DialogManager.showPhoneLogin();
				} else if(loginType == 4) {
					DialogManager.showGoogleLogin();
				} else {
					DialogManager.showGuestLogin();
				}
			}
		});
		// logs in automatically unless the user switches within about three seconds
		countdownTimer = new CountDownTimer(3050, 1000) {

			@Override
			public void onFinish() {
				DialogManager.dismissAll();
				// The user info is rebuilt from the existing data plus the account manager's open
				// info, and it is stored before the branch below.
				Q1UserInfo info = Q1UserInfo.createFromExisting();

				info.setOpenInfo(AccountManager.getInstance().getOpenInfo());
				UserInfoStore.getInstance().setUserInfo(info);

				// The visitor state is read again here rather than taken from the isVisitor field.
				// Visitors get a follow-up page only when SdkState is not 0: login type 1 shows
				// the pay hint and every other type shows visitor register.
				if (AccountUtil.isVisitor()) {
					if (SdkState.getState() != 0) {
						if (loginType == 1) {
							DialogManager.showVisitorPayHint();
						} else {
							DialogManager.showVisitorRegister();
						}
					}
				} else {
					try {
						// A non-visitor finishes through a DialogDismissResponse success with a
						// null result. Any exception it throws is swallowed.
						new DialogDismissResponse().onSuccess(null);
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds to the nearest whole second. For example, 2050 ms gives 2.05, which
				// rounds to 2, and that number is passed into the button's format string.
				long secs = Math
						.round((double) millisUntilFinished / 1000);
				switchButton
						.setText(SdkContext
								.getInstance()
								.getContext()
								.getResources()
								.getString(
										ResourceUtil
												.getStringId(isVisitor ? 
														"q1_auto_login_register" : "q1_auto_login_switch"),
												secs));
			}
		};
		countdownTimer.start();
	}

}
