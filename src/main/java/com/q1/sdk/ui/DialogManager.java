/*
 * Keeps a process-wide stack of page dialogs and a separate loading dialog, and offers one static
 * entry point per SDK screen. Each show method builds a BasePage and hands it to showPage.
 * showPage wraps the page in a PageDialog on the current activity, hides the dialog on top of the
 * stack, pushes the new one and shows it, so only the top page is visible. popDialog and
 * dismissCurrent remove the top page and reshow the one beneath it, while dismissAll empties the
 * stack. The loading dialog lives outside the stack in currentDialog and is reused while it is
 * still showing.
 */
package com.q1.sdk.ui;

import android.app.Dialog;
import android.content.Intent;

import com.q1.sdk.core.AccountManager;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.core.callback.DialogCallback;

import java.util.Stack;

public class DialogManager {
	/**
	 * The loading dialog, kept apart from dialogStack. It is null until a loading dialog is first
	 * shown.
	 */
	public static LoadingDialog currentDialog;
	/**
	 * Page dialogs from bottom to top. Only the top one is showing; the ones below are dismissed
	 * but kept so they can be shown again.
	 */
	public static Stack<Dialog> dialogStack = new Stack<Dialog>();

	public static void showIntentHint(Intent intent) {
		BasePage page = new VisitorHintPage(intent);
		showPage(page);
	}

	public static void showBindedHint(boolean change, String pid,
							   String token, String bindType, String openid) {
		BasePage page = new VisitorBindedHintPage(change, pid,
				token, bindType, openid);
		showPage(page);
	}

    public static void showNoticeDialog(boolean change) {
        BasePage page = new AccountTypePage(3, change);
        showPage(page);
    }

	public static void showLoginPage(boolean change) {
		// The login page is pre-filled with the stored account name.
		BasePage page = new NoRegisterPage(AccountManager.getInstance().getAccountName(), change);
		showPage(page);
	}

    public static void showAutoLogin() {
        BasePage page = new AutoLoginPage();
        showPage(page);
    }

    public static void showCodeLogin() {
        // This builds the same page as showPhoneLogin: a PhoneRegisterPage with true.
        BasePage page = new PhoneRegisterPage(true);
        showPage(page);
    }

    public static void showSocialLogin() {
        BasePage page = new SocialLoginPage();
        showPage(page);
    }

    public static void showGuestLogin() {
        BasePage page = new GuestLoginPage();
        showPage(page);
    }

    public static void showFacebookLogin() {
        BasePage page = new FacebookLoginPage();
        showPage(page);
    }

    public static void showGoogleLogin() {
        BasePage page = new GoogleLoginPage();
        showPage(page);
    }

    public static void showPhoneLogin() {
        BasePage page = new PhoneRegisterPage(true);
        showPage(page);
    }

    public static void showSwitchAccount() {
        BasePage page = new SwitchAccountPage();
        showPage(page);
    }

	public static void showBindLoginOrSwitch() {
		// Always uses the bind mode, change = true.
		showLoginOrSwitch(true);
	}

	public static void showRegisterPage() {
		BasePage page = new UserCenterPage(0, true);
		showPage(page);
	}

	public static void showVisitorPayHint() {
		BasePage page = new VisitorHintPage2();
		showPage(page);
	}

	public static void showVisitorRegister() {

		BasePage page = new VisitorLoginPage();
		showPage(page);
	}

	public static void showAccountBinding(boolean change, String pid,
                                          String token, String bindType, String openid) {
		BasePage page = new VerifyCodePage(change, pid, token,
				bindType, openid);
		showPage(page);
	}

	public static void showVisitorSetPassword(boolean change) {
		BasePage page = new AccountTypePage(3, change, true);

        showPage(page);
	}

	public static void dismissLoadingDialog() {
		// Dismissing leaves currentDialog set. The show methods below check isShowing, so a
		// dismissed instance is replaced by a new one the next time.
		Dialog dialog = currentDialog;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Pops and dismisses the top page, and shows the one beneath.
	 */
	public static void dismissCurrent() {
		// Unlike popDialog, this also acts when only one dialog is stacked. It removes that dialog
		// and shows nothing beneath it.
		if (!dialogStack.isEmpty()) {
			dialogStack.pop().dismiss();
			if (!dialogStack.isEmpty())
				dialogStack.peek().show();
		}
	}

	static void backFromPhoneRegister() {
		// Popping reshows the page that was below the phone register page.
		popDialog();
	}

	static void backFromSetPassword(boolean reset) {
		popDialog();
	}

	static void showCaptchaInput(String phone, boolean allowQuickStart) {
		BasePage page = new PhoneConfirmPage(phone, allowQuickStart);
		showPage(page);
	}

	static void showBindPhone() {
		BasePage page = new BindPhonePage();
		showPage(page);
	}

	static void showBindEmail() {
		BasePage page = new BindEmailPage();
		showPage(page);
	}

	static void showSetPassword(String account) {
		BasePage page = new ChangePasswordPage(account, true);
		showPage(page);
	}

	public static void showAuthentication(boolean fromUserCenter) {
		BasePage page = new IdAuthPage(fromUserCenter);
		showPage(page);
	}

	public static void popDialog() {
		// Needs at least two dialogs so that peek after pop finds one. With one or none, nothing
		// happens and a lone page stays open.
		if (hasStackedDialogs()) {
			Dialog lastDialog = dialogStack.pop();
			lastDialog.dismiss();
			lastDialog = dialogStack.peek();
			lastDialog.show();
		}
	}

	static void showLoginOrSwitch(boolean change) {
		// When register-first is configured, the register page opens in the given mode. Otherwise
		// the name login page opens.
		if (AppConfig.isRegisterFirst()) {
			showRegisterOrBind(change);
		} else {
			showLoginPage(change);
		}
	}

	public static void showVisitorPayPage(String orderId, String productId,
                                          String price, String currency, String callbackUrl, String callbackDataSign, String callbackSecureSign) {
		BasePage page = new VisitorPayHintPage(orderId, productId, price,
				currency, callbackUrl, callbackDataSign, callbackSecureSign);
		showPage(page);
	}

	public static void dismissAll() {
		// Dismisses from the top down until the stack is empty. The loading dialog in
		// currentDialog is not touched.
		while (!dialogStack.isEmpty()) {
			dialogStack.pop().dismiss();
		}
	}

    public static void showRegisterOrBind(boolean binding) {
        BasePage page = new RegisterAccountPage(binding);
        showPage(page);
    }

    public static void showBindEmailConfirm(String email) {
        BasePage page = new BindEmailConfirmPage(email);
        showPage(page);
    }

    public static void showPasswordPage(String account, String token, int type, boolean isReset) {
        BasePage page = new SetPasswordPage(account, token, type, isReset);
        showPage(page);
    }

	public static void showTos(String url) {
		BasePage page = new TosPage(url);
		showPage(page);
	}

	public static void showAccountPage(String account, int type, boolean change) {
        BasePage page = new SetPasswordPage2(account, type, change);
		showPage(page);
	}

	static void showLoginWithName(String userId, boolean suggestBind) {
        BasePage page = new PhoneConfirmPage(userId, suggestBind);
		showPage(page);
	}

    public static void showAccountNotice(String target) {
        BasePage page = new ChangePasswordPage(target, false);
        showPage(page);
    }

	private static void showPage(BasePage page) {
		PageDialog dialog = new PageDialog(SdkContext.getInstance().getActivity());
		dialog.setPage(page);
		// The previous top dialog is only dismissed, not popped, so it stays for back navigation.
		// For example, with stack [A], showPage(B) hides A and leaves [A, B] with B showing;
		// popDialog then hides B and shows A again.
		if (!dialogStack.isEmpty()) {
			Dialog lastDialog = dialogStack.peek();
			lastDialog.dismiss();
		}
		// The page gets its dialog before the dialog is pushed and shown.
		page.setDialog(dialog);
		dialogStack.add(dialog);
		dialog.show();
	}

	public static void showPhoneBind(String phone) {
        BasePage page = new BindPhoneConfirmPage(phone);
		showPage(page);
	}

	private static boolean hasStackedDialogs() {
		// True only when two or more dialogs are stacked.
		return dialogStack.size() > 1;
	}

	public static void showDialogWithCallback(DialogCallback callback) {
		// If the loading dialog is already visible, only its cancel callback is swapped and no
		// second dialog is created.
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.setCancelCallback(callback);
			return;
		}
		currentDialog = new LoadingDialog(SdkContext.getInstance().getActivity());
		currentDialog.setCancelCallback(callback);
		currentDialog.show();
	}

	public static void showDialogWithType(int type) {
		// A loading dialog that is still showing is reused. Otherwise a new one is created on the
		// current activity, and the type is passed to showMessage.
		if (currentDialog == null || !currentDialog.isShowing()) {
			currentDialog = new LoadingDialog(SdkContext.getInstance().getActivity());
		}
		currentDialog.showMessage(type);
	}

    static void showTitledPage(String content, boolean hasTitle) {
        BasePage page = new TitledContentPage(content, hasTitle);
        showPage(page);
    }

	public static void showWebPage(String url) {
		// This web dialog is not pushed onto dialogStack, so popDialog and dismissAll do not reach
		// it.
		WebDialog dialog = new WebDialog(SdkContext.getInstance().getActivity());
		dialog.loadUrl(url);
	}
}
