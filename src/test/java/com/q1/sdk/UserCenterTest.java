/*
 * Covers the user center reached after login: binding a phone or email, changing the password,
 * real-name authentication, registering a trial account and switching accounts. It also covers the
 * refusals and input checks that keep a page open. Tests register an account on the test server,
 * log in through the login page, then move between pages by clicking buttons found by resource
 * name. Verification codes are read back from the server with lastCode. Results are checked
 * through the SDK's getters, the server's recorded requests, the latest toast and the user-center
 * labels.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.q1.sdk.core.AccountManager;
import com.q1.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class UserCenterTest extends SdkTestBase {
    /**
     * An id number that passes the SDK's check; the input test uses a 14-digit one to fail it.
     */
    private static final String ID_NUMBER = "110101199001011234";

    /** Logs in as a player does on the account login page. */
    private void login(String account) throws Exception {
        // The account exists on the server with password secret1 before the page is filled and
        // sent, as a player would do it.
        StubServer.addAccount(account, "secret1");
        launchGame();
        Q1PlatformSDK.login(loginCallback);
        idle();
        type("q1switch_account", account);
        type("q1switch_pwd", "secret1");
        click("q1switch_login");
        // Waits until the first login callback has come and every page has closed.
        await(loggedIn(1));
    }

    private void openUserCenter(String account) throws Exception {
        login(account);
        Q1PlatformSDK.showUserCenter();
        idle();
    }

    private Callable<Boolean> loggedIn(final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Needs the exact count and no open page, so a test goes on only once the login
                // pages are gone.
                return logins.size() == count && topPage() == null;
            }
        };
    }

    private static Callable<Boolean> shows(final String viewName) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Holds only while a showing page contains the view, which is how tests wait for
                // the next page after a server answer.
                return topPage() != null && topPage().isShowing() && view(viewName) != null;
            }
        };
    }

    private static String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    @Test
    public void bindPhoneWithResendCountdownAndIdNumber() throws Exception {
        openUserCenter("player1");
        // The user center names the logged-in account.
        assertEquals("Current account: player1", text("login_account_text"));
        click("btn_user_center_bind_phone");
        type("q1bind_mobile", "13800000001");
        // The same button id requests a code on the bind page and later submits the code on the
        // confirm page.
        click("q1bind_phone_request_captcha");
        await(shows("q1phoneconfirm_code"));
        // Resend stays disabled during a 60-second countdown shown as "Resend (60)".
        assertFalse(view("q1bindphoneconfirm_resend").isEnabled());
        assertEquals("Resend (60)", text("q1bindphoneconfirm_resend"));
        // Running the main looper 61 seconds ahead ends the countdown, so the label reads "Resend"
        // and the button works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Resend", text("q1bindphoneconfirm_resend"));
        click("q1bindphoneconfirm_resend");
        // Resend sends a second sendVerifyCode request and restarts the countdown.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return StubServer.requests("sendVerifyCode").size() == 2;
            }
        });
        assertFalse(view("q1bindphoneconfirm_resend").isEnabled());
        // The code the server sent to this number, entered with the id number, binds the phone and
        // authenticates the id together.
        type("q1phoneconfirm_code", StubServer.lastCode("13800000001"));
        type("q1bindphone_idauth_id", ID_NUMBER);
        click("q1bind_phone_request_captcha");
        // On success the bind page shows again.
        await(shows("q1bind_mobile"));
        assertTrue(Q1PlatformSDK.isIdAuth());
        click("q1toolbar_back");
        // Back in the user center, both labels read as bound.
        assertEquals(string("q1_binding_phone_true"), text("btn_user_center_bind_phone"));
        assertEquals(string("q1_binding_id_card_true"), text("btn_user_center_author"));
        // A bound phone does not keep the email from being bound.
        click("btn_user_center_bind_email");
        assertTrue(view("q1bind_email") != null);
    }

    @Test
    public void bindEmailStoresTheEmail() throws Exception {
        openUserCenter("player1");
        click("btn_user_center_bind_email");
        type("q1bind_email", "p1@example.com");
        click("q1bind_email_request_captcha");
        await(shows("q1emailconfirm_code"));
        // Reads the code the server sent to this address.
        type("q1emailconfirm_code", StubServer.lastCode("p1@example.com"));
        click("q1bind_email_request_captcha");
        await(shows("q1bind_email"));
        assertEquals("p1@example.com", Q1PlatformSDK.getEmail());
        // An email bind does not set id authentication.
        assertFalse(Q1PlatformSDK.isIdAuth());
        click("q1toolbar_back");
        assertEquals(string("q1_binding_email_true"), text("btn_user_center_bind_email"));
    }

    @Test
    public void changePasswordThroughSetPassword() throws Exception {
        openUserCenter("player1");
        click("btn_user_center_set_pwd");
        type("q1Change_old_pwd", "secret1");
        type("q1Change_new_pwd", "secret2");
        type("q1Change_new_pwd1", "secret2");
        click("q1Change_confirm");
        await(shows("btn_user_center_set_pwd"));
        assertEquals(string("q1_Tips_change_pwd_success"), ShadowToast.getTextOfLatestToast());
        // The server receives the new password.
        assertEquals("secret2", StubServer.requests("changePassword").get(0).get("password"));
    }

    @Test
    public void realNameAuthFromUserCenter() throws Exception {
        openUserCenter("player1");
        click("btn_user_center_author");
        type("q1idauth_name", "Li Lei");
        type("q1idauth_id", ID_NUMBER);
        click("q1idauth_confirm");
        // A successful authentication returns to the user center.
        await(shows("btn_user_center_author"));
        assertTrue(Q1PlatformSDK.isIdAuth());
        assertEquals(string("q1_binding_id_card_true"), text("btn_user_center_author"));
    }

    @Test
    public void idAuthOpensPageOrQueriesServer() throws Exception {
        login("player1");
        Q1PlatformSDK.idAuth(false);
        idle();
        // idAuth(false) opens the authentication page with its back button hidden.
        assertEquals(View.INVISIBLE, view("q1toolbar_back").getVisibility());
        type("q1idauth_name", "Li Lei");
        type("q1idauth_id", ID_NUMBER);
        click("q1idauth_confirm");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return topPage() == null && Q1PlatformSDK.isIdAuth();
            }
        });
        // As if the stored state were older than the server's.
        AccountManager.getInstance().setIdCardStatus(0);
        Q1PlatformSDK.idAuth(true);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return Q1PlatformSDK.isIdAuth();
            }
        });
        // The second idAuth request is the query and carries query=1.
        assertEquals("1", StubServer.requests("idAuth").get(1).get("query"));
    }

    @Test
    public void trialAccountRegisters() throws Exception {
        launchGame();
        Q1PlatformSDK.guestLogin(loginCallback);
        await(loggedIn(1));
        assertTrue(Q1PlatformSDK.visitor());
        Q1PlatformSDK.showUserCenter();
        idle();
        // A guest's user center shows the trial hint, and the account button offers registration.
        assertEquals(View.VISIBLE, view("txt_trail_hint").getVisibility());
        assertEquals(string("Login_Register"), text("btn_user_center_update_account"));
        click("btn_user_center_update_account");
        type("q1register_account", "newplayer");
        // The first confirm takes the name and brings up the password fields.
        click("q1register_confirm");
        await(shows("q1register_pwd"));
        type("q1register_pwd", "secret1");
        type("q1register_pwd1", "secret1");
        click("q1register_confirm");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return logins.size() == 2;
            }
        });
        assertFalse(Q1PlatformSDK.visitor());
        // Registering the trial account calls the login callback again with the same string, and
        // so the same user id.
        assertEquals(logins.get(0), logins.get(1));
    }

    @Test
    public void switchAccount() throws Exception {
        StubServer.addAccount("player2", "secret2");
        openUserCenter("player1");
        click("btn_user_center_update_account");
        type("q1switch_account", "player2");
        type("q1switch_pwd", "secret2");
        click("q1switch_login");
        await(loggedIn(2));
        // After the switch the stored account name is the second account's.
        assertEquals("player2", AccountManager.getInstance().getAccountName());
    }

    @Test
    public void serverRefusalsLeaveTheAccountAsItWas() throws Exception {
        openUserCenter("player1");
        click("btn_user_center_bind_phone");
        type("q1bind_mobile", "13800000001");
        click("q1bind_phone_request_captcha");
        await(shows("q1phoneconfirm_code"));
        // A code the server does not accept.
        type("q1phoneconfirm_code", "12345");
        click("q1bind_phone_request_captcha");
        await(toast("Q1_Resp_MBindPhone_4"));
        // The refusal is shown as a toast, and the confirm page stays with the phone still
        // unbound.
        assertTrue(view("q1phoneconfirm_code") != null);
        assertFalse(AccountManager.getInstance().isPhoneBound());
        Q1PlatformSDK.showUserCenter();
        idle();
        click("btn_user_center_set_pwd");
        type("q1Change_old_pwd", "wrong12");
        type("q1Change_new_pwd", "secret2");
        type("q1Change_new_pwd1", "secret2");
        click("q1Change_confirm");
        // A wrong old password is refused with the SetPassword_4 toast, and the page stays.
        await(toast("Q1_Resp_SetPassword_4"));
        assertTrue(view("q1Change_confirm") != null);
    }

    private static Callable<Boolean> toast(final String name) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Compares the latest toast with a string resource looked up by name.
                return string(name).equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void inputChecksSendNothing() throws Exception {
        openUserCenter("player1");
        click("btn_user_center_bind_phone");
        // An empty number is rejected with a toast before any request is sent.
        click("q1bind_phone_request_captcha");
        assertEquals(string("Q1_Tips_PhoneRegister"), ShadowToast.getTextOfLatestToast());
        // Seven digits fail the length check.
        type("q1bind_mobile", "1380000");
        click("q1bind_phone_request_captcha");
        assertEquals(string("Q1_Tips_PhoneRegister_len"), ShadowToast.getTextOfLatestToast());
        click("q1toolbar_back");
        click("btn_user_center_author");
        type("q1idauth_name", "Li Lei");
        // A 14-digit id number fails the id check.
        type("q1idauth_id", "12345678901234");
        click("q1idauth_confirm");
        assertEquals(string("q1_Tips_id_card_number_check"), ShadowToast.getTextOfLatestToast());
        click("q1toolbar_back");
        click("btn_user_center_set_pwd");
        type("q1Change_old_pwd", "secret1");
        type("q1Change_new_pwd", "secret2");
        // Differing new passwords are rejected.
        type("q1Change_new_pwd1", "secret3");
        click("q1Change_confirm");
        assertEquals(string("Q1_Tips_PWInfo_Equals"), ShadowToast.getTextOfLatestToast());
        // None of the rejected inputs sent a request to the server.
        assertEquals(0, StubServer.requests("sendVerifyCode").size() + StubServer.requests("idAuth").size()
                + StubServer.requests("changePassword").size());
    }
}
