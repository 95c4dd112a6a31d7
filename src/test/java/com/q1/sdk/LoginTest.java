/*
 * Robolectric tests of the login, registration and binding pages, driven by view ids through
 * SdkTestBase's type, click and await helpers. Some tests enter through Q1OverseaSDK, whose
 * results land in UnityPlayer.sentMessages. Others enter through Q1PlatformSDK with the base
 * class's loginCallback, which records into logins. Accounts are created on StubServer beforehand.
 * Results are checked through the sent messages, the toolbar title, toasts and the saved
 * AccountHistoryDao entries.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.q1.sdk.database.dao.AccountHistoryDao;
import com.q1.sdk.ui.DialogManager;
import com.q1.stub.StubServer;
import com.q1.survival.Q1OverseaSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends SdkTestBase {

    /**
     * init takes the receiving object and method names before login, so that results can be sent.
     * idle then lets the login page open.
     */
    private void unityLogin() {
        launchGame();
        Q1OverseaSDK.getInstance().init("SDKManager", "OnSdkMessage");
        Q1OverseaSDK.getInstance().login();
        idle();
    }

    private static String lastUnityMessage() {
        // Element 2 of the last recorded entry is the message text the tests match.
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[2];
    }

    private static String title() {
        return ((TextView) view("q1toolbar_title")).getText().toString();
    }

    @Test
    public void platformLoginThroughThePageReachesUnity() throws Exception {
        String userId = StubServer.addAccount("alice", "secret1");
        unityLogin();
        // With nothing saved yet, login opens straight on the switch-account page.
        assertEquals(string("q1_title_switch_account"), title());
        type("q1switch_account", "alice");
        type("q1switch_pwd", "secret1");
        click("q1switch_login");
        await(() -> !UnityPlayer.sentMessages.isEmpty());
        // The message is the login tag, then a 36-character id of hex digits and dashes, then a
        // bar and the server's user id.
        assertTrue(lastUnityMessage().matches("Q1SDK_LoginInfo#[0-9a-f-]{36}\\|" + userId));
        assertTrue(topPage() == null);
        assertTrue(Q1PlatformSDK.sessionValid());
        // A successful login saves the account at the head of the history.
        assertEquals("alice", AccountHistoryDao.getInstance().findAll().get(0).getAccount());
    }

    @Test
    public void guestLoginThenAutoLoginAndLogout() throws Exception {
        launchGame();
        Q1OverseaSDK.getInstance().init("SDKManager", "OnSdkMessage");
        Q1OverseaSDK.getInstance().guestLogin();
        await(() -> !UnityPlayer.sentMessages.isEmpty());
        // The guest's message ends with |1001, the same ending checked again after auto login.
        assertTrue(lastUnityMessage().endsWith("|1001"));
        assertTrue(Q1OverseaSDK.getInstance().visitor());

        Q1OverseaSDK.getInstance().logout();
        assertFalse(Q1PlatformSDK.sessionValid());
        Q1OverseaSDK.getInstance().login();
        idle();
        // After logout, login shows the auto-login view for the visitor rather than the account
        // page.
        assertEquals(string("q1_auto_login_visitor"), ((TextView) view("q1auto_label")).getText().toString());
        // Advancing the main looper just over three seconds lets auto login fire without a tap,
        // which sends the second message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertTrue(lastUnityMessage().endsWith("|1001"));
        // a visitor is then offered the binding view
        assertEquals(string("q1_visitor_hint"), title());
    }

    @Test
    public void switchFromAutoLoginListsAndForgetsSavedAccounts() throws Exception {
        StubServer.addAccount("alice", "secret1");
        StubServer.addAccount("bobby", "secret2");
        unityLogin();
        type("q1switch_account", "alice");
        type("q1switch_pwd", "secret1");
        click("q1switch_login");
        // Waiting for exactly one message makes sure the first login has finished before login is
        // called again.
        await(() -> UnityPlayer.sentMessages.size() == 1);

        Q1OverseaSDK.getInstance().login();
        idle();
        // The second login shows auto login for the saved account. Switching opens the history
        // with that single entry, and the prefill supplies its saved password.
        assertTrue(((TextView) view("q1auto_account")).getText().toString().contains("alice"));
        click("q1auto_switch");
        ListView history = view("q1switch_history");
        assertEquals(1, history.getCount());
        assertEquals("secret1", ((TextView) view("q1switch_pwd")).getText().toString());
        type("q1switch_account", "bobby");
        type("q1switch_pwd", "secret2");
        click("q1switch_login");
        await(() -> UnityPlayer.sentMessages.size() == 2);
        // Logging in with a second account adds it to the history rather than replacing the first.
        assertEquals(2, AccountHistoryDao.getInstance().findAll().size());

        Q1PlatformSDK.login(loginCallback);
        idle();
        click("q1auto_switch");
        history = view("q1switch_history");
        // A ListView makes no rows until it is measured and laid out, so the first row's delete
        // button exists only after these calls.
        history.measure(0, 0);
        history.layout(0, 0, 400, 800);
        history.getChildAt(0).findViewById(id("q1_account_delete")).performClick();
        assertEquals(1, AccountHistoryDao.getInstance().findAll().size());
        // Deleting a saved account removes one entry and reports no login.
        assertTrue(logins.isEmpty());
    }

    @Test
    public void accountRegistrationChecksInputThenSavesTheAccount() throws Exception {
        unityLogin();
        click("q1switch_login");
        // An empty account field gives the account tip before anything is sent.
        assertEquals(string("Q1_Tips_UserInfo_Edit"), ShadowToast.getTextOfLatestToast());
        click("q1switch_register");
        click("q1type_account");
        assertEquals(string("q1_action_register_account"), title());
        assertTrue(((CheckBox) view("q1register_bind")).isChecked());
        type("q1register_account", "abc");
        click("q1register_confirm");
        // Three characters is too short. The next name fails with a different tip, and the third
        // passes and moves on to the password page once the server answers.
        assertEquals(string("Q1_Tips_UserInfo_Edit"), ShadowToast.getTextOfLatestToast());
        type("q1register_account", "carol!");
        click("q1register_confirm");
        assertEquals(string("Q1_Tips_Account_Error"), ShadowToast.getTextOfLatestToast());
        type("q1register_account", "carol");
        click("q1register_confirm");
        await(() -> string("q1_action_setpwd").equals(title()));
        type("q1register_pwd", "secret1");
        type("q1register_pwd1", "secret2");
        click("q1register_confirm");
        assertEquals(string("Q1_Tips_PWInfo_Equals"), ShadowToast.getTextOfLatestToast());
        // Both password fields still differ here, yet the length tip shows, so a short password is
        // caught before the mismatch is.
        type("q1register_pwd", "abc");
        click("q1register_confirm");
        assertEquals(string("Q1_Tips_PWInfo_Eidt2"), ShadowToast.getTextOfLatestToast());
        type("q1register_pwd", "secret2");
        click("q1register_confirm");
        // A finished registration closes every page and saves the new account first in the
        // history.
        await(() -> topPage() == null);
        assertEquals("carol", AccountHistoryDao.getInstance().findAll().get(0).getAccount());

        // The new account can then log in from the switch page like any other.
        Q1OverseaSDK.getInstance().login();
        idle();
        type("q1switch_account", "carol");
        type("q1switch_pwd", "secret2");
        click("q1switch_login");
        await(() -> UnityPlayer.sentMessages.size() == 1);
    }

    @Test
    public void visitorRegistersIntoTheSameAccount() throws Exception {
        launchGame();
        Q1PlatformSDK.guestLogin(loginCallback);
        await(() -> logins.size() == 1);
        Q1PlatformSDK.logout();
        Q1PlatformSDK.login(loginCallback);
        idle();
        click("q1auto_switch");
        assertEquals(string("q1_action_register_account"), title());
        // The bind box is awaited because it is not checked at the moment the page opens.
        await(() -> ((CheckBox) view("q1register_bind")).isChecked());
        type("q1register_account", "dave1");
        click("q1register_confirm");
        await(() -> string("q1_action_setpwd").equals(title()));
        type("q1register_pwd", "secret1");
        type("q1register_pwd1", "secret1");
        click("q1register_confirm");
        await(() -> logins.size() == 2);
        // The second login reports the same user id as the guest did, and the player is no longer
        // a visitor, so the registration bound the guest account.
        assertEquals("login 1001", logins.get(1));
        assertFalse(Q1PlatformSDK.visitor());
    }

    @Test
    public void phoneRegistrationThroughCodeAndPassword() throws Exception {
        unityLogin();
        click("q1switch_register");
        click("q1type_phone");
        // The agreement box is checked so that the number check is reached. A four-digit number is
        // then refused as too short before any code is requested.
        type("q1register_mobile", "0912");
        ((CheckBox) view("q1agreement_check")).setChecked(true);
        click("q1register_request_captcha");
        assertEquals(string("Q1_Tips_PhoneRegister_len"), ShadowToast.getTextOfLatestToast());
        type("q1register_mobile", "09123456789");
        click("q1register_request_captcha");
        await(() -> view("q1phoneconfirm_captcha") != null);
        click("q1phoneconfirm_confirm");
        assertEquals(string("Q1_InputSMSPassword"), ShadowToast.getTextOfLatestToast());
        // Confirming with an empty code gave the SMS tip. Now the code the server generated for
        // this number is typed in.
        type("q1phoneconfirm_captcha", StubServer.lastCode("09123456789"));
        click("q1phoneconfirm_confirm");
        await(() -> string("q1_action_setpwd").equals(title()));
        type("q1register_pwd", "secret1");
        type("q1register_pwd1", "secret1");
        click("q1register_confirm");
        await(() -> UnityPlayer.sentMessages.size() == 1);
        // A phone registration saves the number itself as the account name.
        assertEquals("09123456789", AccountHistoryDao.getInstance().findAll().get(0).getAccount());
    }

    @Test
    public void phonePasswordResetBesideAGuestKeepsTheExistingAccount() throws Exception {
        String userId = StubServer.addAccount("09123456789", "secret1");
        launchGame();
        Q1PlatformSDK.guestLogin(loginCallback);
        await(() -> logins.size() == 1);
        Q1PlatformSDK.userBind(1);
        idle();
        click("q1type_phone");
        ((CheckBox) view("q1agreement_check")).setChecked(true);
        type("q1register_mobile", "09123456789");
        click("q1register_request_captcha");
        await(() -> view("q1phoneconfirm_captcha") != null);
        type("q1phoneconfirm_captcha", StubServer.lastCode("09123456789"));
        ((CheckBox) view("q1phoneconfirm_bind")).setChecked(true);
        click("q1phoneconfirm_confirm");
        await(() -> string("q1_action_setpwd").equals(title()));
        type("q1register_pwd", "secret2");
        type("q1register_pwd1", "secret2");
        click("q1register_confirm");
        await(() -> logins.size() == 2);
        assertEquals("login " + userId, logins.get(1));
    }

    @Test
    public void phonePagesLinksBackAndWrongCode() throws Exception {
        unityLogin();
        click("q1switch_register");
        click("q1type_phone");
        // The agreement link opens a web dialog on the agreement url.
        click("q1agreement_text");
        WebView agreement = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(id("q1dialog_webview"))).getChildAt(0);
        assertEquals("http://localhost:18080/agreement", shadowOf(agreement).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        click("q1register_request_captcha");
        // Without the agreement box checked, requesting a code only shows the agreement toast.
        assertEquals(string("Q1_Agreement_Toast"), ShadowToast.getTextOfLatestToast());
        click("q1toolbar_back");
        assertEquals(string("q1_title_account_type"), title());
        click("q1type_phone");

        ((CheckBox) view("q1agreement_check")).setChecked(true);
        type("q1register_mobile", "09123456789");
        click("q1register_request_captcha");
        await(() -> view("q1phoneconfirm_captcha") != null);
        click("q1phoneconfirm_resend");
        // Resend opens a page whose text is the number; back returns to the code page.
        assertEquals("09123456789", ((TextView) view("q1titled_content")).getText().toString());
        click("q1toolbar_back");
        type("q1phoneconfirm_captcha", "000000");
        click("q1phoneconfirm_confirm");
        // After a wrong code, the server's message appears as a toast and a page with the mobile
        // field is showing.
        await(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(topPage().isShowing());
        assertTrue(view("q1register_mobile").isShown());

        DialogManager.dismissAll();
        Q1OverseaSDK.getInstance().login();
        idle();
        click("q1switch_register");
        click("q1type_phone");
        // Quick start on the phone page logs in as a visitor and sends one message.
        click("q1register_quickstart");
        await(() -> UnityPlayer.sentMessages.size() == 1);
        assertTrue(Q1PlatformSDK.visitor());
    }

    @Test
    public void agreementPageShowsItsUrlAndClosesBackToTheLogin() {
        unityLogin();
        DialogManager.showTos("http://localhost:18080/agreement");
        idle();
        assertEquals(string("q1_tos_title"), title());
        assertEquals("http://localhost:18080/agreement", shadowOf((WebView) view("q1_wv_content")).getLastLoadedUrl());
        // Closing the terms page returns to the login page underneath.
        click("q1toolbar_close");
        assertEquals(string("q1_title_switch_account"), title());
    }

    @Test
    public void backLinksLeadToTheOtherLoginPages() throws Exception {
        launchGame();
        Q1PlatformSDK.guestLogin(loginCallback);
        await(() -> logins.size() == 1);
        Q1PlatformSDK.login(loginCallback);
        idle();
        click("q1auto_switch");
        click("q1toolbar_back");
        // For a guest, back from the switch page reaches the social login page, where the guest
        // button is hidden.
        assertEquals(string("q1_title_login"), title());
        assertTrue(view("q1social_facebook").isShown());
        assertFalse(view("q1social_guest").isShown());
        click("q1social_account");
        click("q1switch_register");
        click("q1type_account");
        click("q1toolbar_back");
        assertTrue(view("q1noregister_quickstart").isShown());
        click("q1noregister_quickstart");
        // Quick start from the no-register page logs in and closes every page.
        assertTrue(topPage() == null);
    }
}
