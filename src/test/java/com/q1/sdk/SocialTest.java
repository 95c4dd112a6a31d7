/*
 * Drives Google and Facebook sign-in, binding a guest to a social or new account, the visitor hint
 * pages, and Facebook sharing and invites. The SDK starts an activity for result on the game
 * activity. answer takes that started intent, checks its action and feeds back a result built by
 * google or facebook, as the external screen would. Bind and share outcomes go to heard through
 * their callbacks, and in some tests through a Q1SDKListener; login outcomes go to logins. guest
 * clears logins around a guest login, so later counts start at zero.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.q1.sdk.callback.IQ1BindingCallback;
import com.q1.sdk.callback.IQ1SdkShareCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.ui.DialogManager;
import com.q1.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Google and Facebook sign-in, a visitor's bind and Facebook sharing; the sign-in, share and
 * request screens answer through the game activity's result, as the real ones do.
 */
public class SocialTest extends SdkTestBase {
    /**
     * Filled by the bind and share callbacks and by some listeners; tests compare its full
     * toString, so order matters.
     */
    private final List<String> heard = new ArrayList<String>();

    private final IQ1BindingCallback bindCallback = new IQ1BindingCallback() {
        @Override
        public void onBind(String openInfo) {
            heard.add("bind " + openInfo);
        }

        @Override
        public void onError(int code, String message) {
            heard.add("bind error " + code);
        }
    };

    private final IQ1SdkShareCallback shareCallback = new IQ1SdkShareCallback() {
        @Override
        public void onShare(String postId) {
            heard.add("share " + postId);
        }

        @Override
        public void onError(int code, String message) {
            heard.add("share error " + code);
        }
    };

    /** The screen the SDK opened answers with this result; returns what it was opened with. */
    private Intent answer(String action, int resultCode, Intent data) {
        // Takes the oldest start-for-result not yet taken; if the SDK started nothing it is null,
        // and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // Delivers the result the opened screen would return, and idle then runs the SDK's
        // handling of it.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        idle();
        return request.intent;
    }

    private static Intent google(String openid) {
        // Extras the SDK reads from a Google sign-in result; the email built here is what getEmail
        // reports after login.
        return new Intent().putExtra("idToken", "gt-" + openid).putExtra("email", openid + "@mail.test").putExtra("id", openid);
    }

    private static Intent facebook(String openid) {
        // Extras of a Facebook login result; user_id becomes the openid sent to the server.
        return new Intent().putExtra("access_token", "ft-" + openid).putExtra("user_id", openid);
    }

    private static Callable<Boolean> sizeReaches(final List<String> list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.size() >= count;
            }
        };
    }

    private void guest() throws Exception {
        logins.clear();
        Q1PlatformSDK.guestLogin(loginCallback);
        await(sizeReaches(logins, 1));
        // Cleared after the guest login as well, so a test counts only what follows.
        logins.clear();
    }

    @Test
    public void googleLoginLogsInWithItsToken() throws Exception {
        launchGame();
        Q1PlatformSDK.googleLogin(loginCallback);
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_OK, google("g1"));
        await(sizeReaches(logins, 1));
        assertTrue(logins.get(0).startsWith("login "));
        // The server's socialLogin request marks Google sign-in as type 2.
        assertEquals("2", StubServer.requests("socialLogin").get(0).get("type"));
        assertEquals("g1@mail.test", Q1PlatformSDK.getEmail());
    }

    @Test
    public void facebookLoginLogsInWithItsToken() throws Exception {
        launchGame();
        Q1PlatformSDK.facebookLogin(loginCallback);
        answer("com.facebook.LOGIN", Activity.RESULT_OK, facebook("f1"));
        await(sizeReaches(logins, 1));
        assertTrue(logins.get(0).startsWith("login "));
        assertEquals("f1", StubServer.requests("socialLogin").get(0).get("openid"));
    }

    @Test
    public void cancelledOrRefusedSignInReachesOnError() throws Exception {
        launchGame();
        String failed = string("Q1_Resp_Login_N1");
        Q1PlatformSDK.googleLogin(loginCallback);
        // Three failed sign-ins with no await: each error is delivered while answer idles, with no
        // server exchange.
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_CANCELED, null);
        Q1PlatformSDK.googleLogin(loginCallback);
        // An OK result that has a statusCode and no token fails with that code, 7 here, where a
        // cancel gives 1.
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_OK, new Intent().putExtra("statusCode", 7));
        Q1PlatformSDK.facebookLogin(loginCallback);
        answer("com.facebook.LOGIN", Activity.RESULT_CANCELED, null);
        // All three failures carry the same Q1_Resp_Login_N1 text, and only the code differs.
        assertEquals("[error 1 " + failed + ", error 7 " + failed + ", error 1 " + failed + "]", logins.toString());
        assertTrue(StubServer.requests("socialLogin").isEmpty());
    }

    @Test
    public void visitorBindsGoogleThenFacebookFromBindingView() throws Exception {
        launchGame();
        final List<String> listened = new ArrayList<String>();
        // The listener records every successful bind, whichever way it was started.
        Q1PlatformSDK.setQ1SDKListener(new Q1SDKListener() {
            @Override
            public void onBindSuccess(String openInfo) {
                listened.add(openInfo);
            }
        });
        guest();
        // userBind(0) opens the binding page with the social sign-in buttons.
        Q1PlatformSDK.userBind(0, bindCallback);
        idle();
        click("q1visitorhint_google");
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_OK, google("g2"));
        await(sizeReaches(heard, 1));
        // The second bind starts from showBindingView, not userBind, so it reaches the listener
        // but not bindCallback.
        Q1PlatformSDK.showBindingView();
        idle();
        click("q1visitorhint_facebook");
        answer("com.facebook.LOGIN", Activity.RESULT_OK, facebook("f2"));
        await(sizeReaches(listened, 2));
        // openInfo is "<type>:<openid>", so Google's g2 gives "2:g2" and Facebook's f2 gives
        // "1:f2".
        assertEquals("[bind 2:g2]", heard.toString());
        assertEquals("[2:g2, 1:f2]", listened.toString());
        assertFalse(Q1PlatformSDK.visitor());
    }

    @Test
    public void visitorUpgradeEndsInTheBindAndALaterFailureInTheLogin() throws Exception {
        launchGame();
        Q1PlatformSDK.setQ1SDKListener(new Q1SDKListener() {
            @Override
            public void onBindSuccess(String openInfo) {
                heard.add("listener " + openInfo);
            }
        });
        guest();
        // userBind(1) offers a type page; choosing account opens registration with the bind box
        // checked.
        Q1PlatformSDK.userBind(1, bindCallback);
        idle();
        click("q1type_account");
        await(() -> ((CheckBox) view("q1register_bind")).isChecked());
        type("q1register_account", "erin1");
        // The first confirm takes the account name and reveals the password fields; the second
        // confirm registers.
        click("q1register_confirm");
        await(() -> view("q1register_pwd1") != null);
        type("q1register_pwd", "secret1");
        type("q1register_pwd1", "secret1");
        click("q1register_confirm");
        await(sizeReaches(heard, 2));
        // A bind to a new account gives an empty openInfo, first to the listener and then to
        // bindCallback, and the login callback is not called.
        assertEquals("[listener , bind ]", heard.toString());
        assertTrue(logins.isEmpty());
        assertFalse(Q1PlatformSDK.visitor());

        Q1PlatformSDK.googleLogin(loginCallback);
        answer("com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_CANCELED, null);
        assertEquals("[error 1 " + string("Q1_Resp_Login_N1") + "]", logins.toString());
        // A later failed login reaches only the login callback; heard gains nothing.
        assertEquals(2, heard.size());
    }

    @Test
    public void aLeftBindLeavesTheNextLoginToTheGame() throws Exception {
        launchGame();
        Q1PlatformSDK.guestLogin(loginCallback);
        await(sizeReaches(logins, 1));
        Q1PlatformSDK.userBind(1, bindCallback);
        idle();
        // Closes the bind page without binding.
        click("q1toolbar_close");
        Q1PlatformSDK.guestLogin(loginCallback);
        await(sizeReaches(logins, 2));
        // The next guest login still answers the game's login callback, for the same user as
        // before.
        assertEquals(logins.get(0), logins.get(1));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void signInBoundElsewhereBindsAfterTheShownCode() throws Exception {
        launchGame();
        // Ties f3 to an account first, so binding the guest to f3 meets a sign-in that is already
        // bound.
        Q1PlatformSDK.facebookLogin(loginCallback);
        answer("com.facebook.LOGIN", Activity.RESULT_OK, facebook("f3"));
        await(sizeReaches(logins, 1));
        guest();
        Q1PlatformSDK.userBind(0, bindCallback);
        idle();
        click("q1visitorhint_facebook");
        answer("com.facebook.LOGIN", Activity.RESULT_OK, facebook("f3"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return topPage() != null && view("q1visitorhint_confirm") != null;
            }
        });
        // The confirm page names Facebook as the provider.
        assertTrue(((TextView) view("q1visitorhint_txt_content")).getText().toString().contains("Facebook"));
        click("q1visitorhint_confirm");
        // The verification page shows the code the player must type.
        String code = ((TextView) view("q1_verification_text_view")).getText().toString();
        // A wrong code first; the bind completes only after the shown code is typed.
        type("q1_verification_code_view", "0000");
        type("q1_verification_code_view", code);
        await(sizeReaches(heard, 1));
        assertEquals("[bind 1:f3]", heard.toString());
        // Two bindAccount requests reach the server, and the second, sent after the code, carries
        // verified=1.
        assertEquals(2, StubServer.requests("bindAccount").size());
        assertEquals("1", StubServer.requests("bindAccount").get(1).get("verified"));
    }

    /** Opened directly: with this config's login type no start reaches them. */
    @Test
    public void visitorHintPagesLeadToLoginOrAway() throws Exception {
        launchGame();
        DialogManager.showVisitorPayHint();
        idle();
        // Cancel closes the pay hint, and confirm leads to the quick-start login page.
        click("q1visitorhint_cancel");
        assertFalse(topPage().isShowing());
        DialogManager.showVisitorPayHint();
        idle();
        click("q1visitorhint_confirm");
        assertNotNull(view("q1noregister_quickstart"));
        Intent later = new Intent("com.q1.test.LATER");
        DialogManager.showIntentHint(later);
        idle();
        click("q1visitorhint_cancel");
        // Cancelling the intent hint starts the intent it was given and leaves no page on the
        // stack.
        assertEquals(later, shadowOf(activity).getNextStartedActivityForResult().intent);
        assertTrue(DialogManager.dialogStack.isEmpty());
        DialogManager.showIntentHint(later);
        idle();
        click("q1visitorhint_confirm");
        assertNotNull(view("q1noregister_quickstart"));
    }

    @Test
    public void facebookShareEndsInTheShareCallback() throws Exception {
        launchGame();
        // A 4x4 bitmap saved as PNG in the cache dir supplies the path, bytes and bitmap for the
        // three image overloads.
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png.toByteArray());
        out.close();
        Q1PlatformSDK.shareImage2FB(file.getPath(), shareCallback);
        Intent shown = answer("com.facebook.SHARE", Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        // Each shared image arrives as the first entry of the photos extra.
        assertNotNull(shown.getParcelableArrayListExtra("photos").get(0));
        Q1PlatformSDK.shareImage2FB(png.toByteArray(), shareCallback);
        shown = answer("com.facebook.SHARE", Activity.RESULT_OK, new Intent().putExtra("post_id", "p2"));
        assertNotNull(shown.getParcelableArrayListExtra("photos").get(0));
        Q1PlatformSDK.shareImage2FB(image, shareCallback);
        // A cancelled share reaches onError with code 1.
        answer("com.facebook.SHARE", Activity.RESULT_CANCELED, null);
        Q1PlatformSDK.shareUrl2FB("https://game.test/news", shareCallback);
        shown = answer("com.facebook.SHARE", Activity.RESULT_OK, new Intent().putExtra("post_id", "p4"));
        // A URL share passes the link as the contentUrl Uri.
        assertEquals(Uri.parse("https://game.test/news"), shown.getParcelableExtra("contentUrl"));
        assertEquals("[share p1, share p2, share error 1, share p4]", heard.toString());
    }

    @Test
    public void inviteOpensGameRequestWithMessage() throws Exception {
        launchGame();
        Q1PlatformSDK.inviteFbFriends("Join my camp");
        Intent shown = answer("com.facebook.GAME_REQUEST", Activity.RESULT_OK,
                new Intent().putExtra("request_id", "r1"));
        // The invite text is passed as the message extra of the game request.
        assertEquals("Join my camp", shown.getStringExtra("message"));
    }
}
