/*
 * Robolectric tests of the Q1PlatformSDK payment calls: the web pay page Q1RechargeView, googlePay
 * and googlePayV2, oneStorePay and MyCardPay. Each test logs in first, either through the account
 * page or as a guest. A PayRecorder writes every pay or error callback into pays, and the tests
 * compare that list as a string. BillingClient, StandInBillingService and MyCardSDK each take a
 * paid flag that decides their answer. The unpaid method resets all three after every test, so one
 * test's setting cannot reach the next. StubServer records which orders it has confirmed and can
 * be stopped to make the server calls fail.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.q1.sdk.callback.IQ1GooglePayCallback;
import com.q1.sdk.callback.IQ1SdkGooglePayCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.ui.DialogManager;
import com.q1.sdk.ui.JsBridge;
import com.q1.sdk.ui.Q1RechargeView;
import com.q1.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import onestore.iap.billing.service.StandInBillingService;
import tw.com.mycard.paymentsdk.MyCardSDK;

public class PaymentTest extends SdkTestBase {
    private final List<String> pays = new ArrayList<String>();

    /** The game's pay callback, for the web, OneStore, MyCard and Google payments alike. */
    private class PayRecorder implements IQ1SdkPayCallback, IQ1GooglePayCallback {
        @Override
        public void onPay(String orderId) {
            pays.add("pay " + orderId);
        }

        @Override
        public void onError(int code, String message) {
            pays.add("error " + code);
        }
    }

    private final PayRecorder payCallback = new PayRecorder();

    /**
     * Condition for await: true as soon as any pay result has arrived.
     */
    private final Callable<Boolean> heard = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return !pays.isEmpty();
        }
    };

    private final Callable<Boolean> loggedIn = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return !logins.isEmpty();
        }
    };

    @After
    public void unpaid() {
        BillingClient.setPaid(false);
        StandInBillingService.setPaid(false);
        MyCardSDK.setPaid(false);
    }

    /**
     * Logs in through the visible switch page so payments run for a signed-in player. Returns once
     * loginCallback has recorded the login.
     */
    private void playerLogin() throws Exception {
        launchGame();
        StubServer.addAccount("player1", "secret1");
        Q1PlatformSDK.login(loginCallback);
        idle();
        type("q1switch_account", "player1");
        type("q1switch_pwd", "secret1");
        click("q1switch_login");
        await(loggedIn);
    }

    private void guestLogin() throws Exception {
        launchGame();
        Q1PlatformSDK.guestLogin(loginCallback);
        await(loggedIn);
    }

    private WebView openWebPay() throws Exception {
        playerLogin();
        Q1PlatformSDK.pay(1, "r1", 42, "s1", "web-1", "9.99", "", 1, payCallback);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The web payment only starts a Q1RechargeView intent, so the test builds that activity
        // from the started intent.
        Q1RechargeView page = Robolectric.buildActivity(Q1RechargeView.class, intent).setup().get();
        idle();
        WebView webView = page.findViewById(id("webView1"));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The loaded url carries the order id, and the request sends the app id in an appid
        // header. The page also gets a JsBridge under the name Q1JsBridge.
        assertTrue(url, url.startsWith("http://localhost:18080/pay?") && url.contains("orderid=web-1"));
        assertEquals("1001", shadowOf(webView).getLastAdditionalHttpHeaders().get("appid"));
        assertTrue(shadowOf(webView).getJavascriptInterface("Q1JsBridge") instanceof JsBridge);
        return webView;
    }

    @Test
    public void webPayClosedByPageIsPaid() throws Exception {
        WebView webView = openWebPay();
        WebChromeClient page = shadowOf(webView).getWebChromeClient();
        // Full progress hides the SDK's current dialog and runs a javascript: url in the page.
        page.onProgressChanged(webView, 100);
        assertFalse(DialogManager.currentDialog.isShowing());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        // The page closing its window counts as a paid order and reports the order id.
        page.onCloseWindow(webView);
        idle();
        assertEquals("[pay web-1]", pays.toString());
    }

    @Test
    public void webPayPromptLeftByATouchOutsideIsCancelled() throws Exception {
        WebView webView = openWebPay();
        JsPromptResult result = ShadowJsPromptResult.newInstance();
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", "Code?", "", result);
        // Canceling the dialog, as a touch outside would, must cancel the JsPromptResult that was
        // handed to onJsPrompt.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void webPayLeftByBackIsNotPaid() throws Exception {
        WebView webView = openWebPay();
        ((Activity) webView.getContext()).onBackPressed();
        idle();
        assertEquals("[error 1]", pays.toString());
    }

    @Test
    public void googlePayIsConfirmedAtServer() throws Exception {
        playerLogin();
        // setPaid(true) makes BillingClient answer with a purchase; without it the purchase fails,
        // as the next test shows.
        BillingClient.setPaid(true);
        Q1PlatformSDK.googlePay(1, "gem", 99, "r1", "s1", "g-1", payCallback);
        await(heard);
        assertEquals("[pay g-1]", pays.toString());
        assertTrue(StubServer.isPaid("g-1"));
    }

    @Test
    public void googlePayUnpaidByDefaultOrUnconfirmedIsAnError() throws Exception {
        playerLogin();
        Q1PlatformSDK.googlePay(1, "gem", 99, "r1", "s1", "g-2", payCallback);
        await(heard);
        assertEquals("[error 1]", pays.toString());
        pays.clear();
        BillingClient.setPaid(true);
        // With billing paid but the server stopped, the confirmation fails with -9 and the order
        // stays unconfirmed. The server is started again before the checks so later calls reach
        // it.
        StubServer.stop();
        Q1PlatformSDK.googlePay(1, "gem", 99, "r1", "s1", "g-2", payCallback);
        await(heard);
        StubServer.start();
        assertEquals("[error -9]", pays.toString());
        assertFalse(StubServer.isPaid("g-2"));
    }

    @Test
    public void visitorGooglePayV2GoesThroughHintPage() throws Exception {
        guestLogin();
        BillingClient.setPaid(true);
        Q1PlatformSDK.googlePayV2(1, "gem", 99, "r1", "s1", "g-3", "USD", payCallback);
        idle();
        // A visitor first gets a hint page, and canceling it still goes on with the payment.
        click("q1visitorhint_cancel");
        await(heard);
        assertEquals("[pay g-3]", pays.toString());
        assertTrue(StubServer.isPaid("g-3"));
    }

    @Test
    public void payWithGoogleCallbackTellsBoth() throws Exception {
        playerLogin();
        BillingClient.setPaid(true);
        Q1PlatformSDK.pay(1, "r1", "gem", "s1", "g-4", "99", "", 1, payCallback, new IQ1SdkGooglePayCallback() {
            @Override
            public void onPay(String orderId) {
                pays.add("google " + orderId);
            }

            @Override
            public void onError(int code, String message) {
                pays.add("google error " + code);
            }
        });
        await(heard);
        // The extra callback hears the result before the game's pay callback does.
        assertEquals("[google g-4, pay g-4]", pays.toString());
    }

    /** The store's screen the SDK started for result, once it has been started. */
    private Intent storeScreen() throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The store screen may start only after background work, so peek waits without
                // consuming it and get then takes it.
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        return shadow.getNextStartedActivityForResult().intent;
    }

    private void installOneStore() {
        // Registers a service that answers the store's intent action and binds
        // StandInBillingService to it, so the SDK finds the store present.
        ComponentName store = new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.onestore.extern.iap.InAppBillingService.ACTION"));
        shadowOf(app).setComponentNameAndServiceForBindService(store, new StandInBillingService());
    }

    private void oneStorePay() throws Exception {
        installOneStore();
        playerLogin();
        Q1PlatformSDK.oneStorePay(1, "gem", "r1", "s1", "99", "token", "payload-1", payCallback);
        Intent purchase = storeScreen();
        // The purchase result is built by StandInBillingService from the intent the screen was
        // started with.
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, StandInBillingService.answer(purchase));
        await(heard);
    }

    @Test
    public void oneStorePayIsConsumed() throws Exception {
        StandInBillingService.setPaid(true);
        oneStorePay();
        // A paid purchase reports an order id beginning with ONESTORE-.
        assertTrue(pays.toString(), pays.get(0).startsWith("pay ONESTORE-"));
    }

    @Test
    public void oneStoreUnpaidByDefault() throws Exception {
        oneStorePay();
        assertEquals("[error 1]", pays.toString());
    }

    @Test
    public void oneStoreNotInstalled() throws Exception {
        playerLogin();
        Q1PlatformSDK.oneStorePay(1, "gem", "r1", "s1", "99", "token", "payload-1", payCallback);
        idle();
        // With no store service registered, the payment fails at once with -1.
        assertEquals("[error -1]", pays.toString());
    }

    /** Starts a MyCard payment and answers its screen; the server is stopped first when asked. */
    private String myCardPay(boolean serverDown) throws Exception {
        playerLogin();
        Q1PlatformSDK.MyCardPay(7, "gem", 99, "r1", "s1", "alias", "TWD", payCallback);
        Intent screen = storeScreen();
        if (serverDown)
            StubServer.stop();
        // Stopping the server between the screen and its result makes only the payment
        // notification fail, not the start of the payment.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, MyCardSDK.answer(screen));
        await(heard);
        // The auth code is read from the started screen; the tests use it as the order id that is
        // reported and confirmed.
        return screen.getStringExtra("authCode");
    }

    @Test
    public void myCardPayIsNotifiedToServer() throws Exception {
        MyCardSDK.setPaid(true);
        String authCode = myCardPay(false);
        assertEquals("[pay " + authCode + "]", pays.toString());
        assertTrue(StubServer.isPaid(authCode));
    }

    @Test
    public void myCardResultNotPaid() throws Exception {
        String authCode = myCardPay(false);
        assertEquals("[error -1]", pays.toString());
        assertFalse(StubServer.isPaid(authCode));
        // An unpaid result sends no notifyPayResult request at all.
        assertTrue(StubServer.requests("notifyPayResult").isEmpty());
    }

    @Test
    public void failedMyCardNotificationIsResentAtNextInit() throws Exception {
        MyCardSDK.setPaid(true);
        final String authCode = myCardPay(true);
        StubServer.start();
        assertEquals("[error -9]", pays.toString());
        assertFalse(StubServer.isPaid(authCode));
        // The failed notification is kept. A relaunch with the server back sends it again, and the
        // test waits until the server counts the order as paid.
        launchGame();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServer.isPaid(authCode);
            }
        });
    }
}
