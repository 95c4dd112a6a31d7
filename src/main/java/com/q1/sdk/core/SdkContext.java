/*
 * Singleton behind the SDK's public calls. It keeps the game activity, an application context
 * rebuilt per language, the region, foreground timing and the latest OneStore billing, and turns
 * each call into work on the other managers. init must run first with the game activity; it loads
 * the config asset and returns false if that fails, then applies the stored language, reloads the
 * account, counts the start and starts the reporters. The host must forward lifecycle events and
 * activity results here. Login calls set the callback on UserInfoStore before opening a page or
 * starting a sign-in.
 */
package com.q1.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import com.q1.sdk.AnalyticsDispatcher;
import com.q1.sdk.callback.IQ1BindingCallback;
import com.q1.sdk.callback.IQ1GooglePayCallback;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.callback.IQ1SdkGooglePayCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.IQ1SdkShareCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.core.callback.DialogCallback;
import com.q1.sdk.core.task.Request;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;
import com.q1.sdk.network.response.ReportUploader;
import com.q1.sdk.pay.google.GooglePay;
import com.q1.sdk.pay.onestore.billing.OneStoreBilling;
import com.q1.sdk.permissions.PermissionManager;
import com.q1.sdk.sensors.SensorsAnalytics;
import com.q1.sdk.storage.PreferenceStore;
import com.q1.sdk.thinking.ThinkingAnalytics;
import com.q1.sdk.ui.DialogManager;
import com.q1.sdk.ui.Q1RechargeView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The SDK's state and the work behind each Q1PlatformSDK call.
 */
public class SdkContext {
    private static final SdkContext instance = new SdkContext();
    /**
     * A language is an index into this array: 0 English, 1 simplified Chinese, 2 traditional
     * Chinese; changeLanguage rejects any other index.
     */
    private static final Locale[] LANGUAGES = {Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE};

    public static String advertisingId;
    /**
     * Seconds in the foreground since the start, and since the last login.
     */
    public static long appOnline;
    public static long gameOnline;

    /**
     * True once a role is known.
     */
    public boolean hasActor;

    private Activity activity;
    private Context context;
    private int region;
    private boolean foreground;
    /**
     * elapsedRealtime at the last onResume; meaningful only while foreground is true.
     */
    private long foregroundSince;
    /**
     * elapsedRealtime of the last login; game time is counted from the later of this and
     * foregroundSince.
     */
    private long loginAt;
    /**
     * The billing of the latest oneStorePay, kept so activity results can reach it.
     */
    private OneStoreBilling oneStoreBilling;

    public static SdkContext getInstance() {
        return instance;
    }

    /**
     * Answers false when the config asset cannot be read.
     */
    public boolean init(Activity activity) {
        this.activity = activity;
        // The application context outlives the activity; applyLanguage later replaces it with a
        // localised copy.
        this.context = activity.getApplicationContext();
        // A missing or broken asset returns before any other setup, so the account, reporters and
        // analytics stay uninitialised.
        if (!AppConfig.load(context))
            return false;
        Request.setErrorListener(new ErrorPrinter());
        // Needs both context and activity set above, since applyLanguage changes both.
        applyLanguage(PreferenceStore.getLanguage());
        AccountManager.getInstance().refresh();
        hasActor = ResultInfoStore.getRoleName() != null;
        // Counted only after the config loaded, once per successful init.
        AppConfig.countStart();
        ReportUploader.reportCreate();
        ThinkingAnalytics.getInstance().init(context);
        SensorsAnalytics.getInstance().init(context);
        MyCardManager.getInstance().resendPendingOrders(context);
        return true;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Uses the language-adjusted context, so the string follows changeLanguage.
     */
    public String getString(int resId) {
        return context.getString(resId);
    }

    public void setLogcat(boolean enable) {
        Logger.setLogcat(enable);
    }

    public void setDebug(boolean enable) {
        Logger.setDebug(enable);
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public int getRegion() {
        return region;
    }

    /**
     * Stores the language and applies its locale to the SDK's context and to the game activity's
     * resources, from which the pages are inflated; false for an unknown one.
     */
    public boolean changeLanguage(int language) {
        // Example: 3 or -1 returns false and neither stores nor applies anything.
        if (language < 0 || language >= LANGUAGES.length)
            return false;
        PreferenceStore.setLanguage(language);
        applyLanguage(language);
        return true;
    }

    private void applyLanguage(int language) {
        if (language < 0 || language >= LANGUAGES.length)
            return;
        // createConfigurationContext returns a new context, so context is replaced rather than
        // changed. The activity's own resources are updated in place because the pages are
        // inflated from them.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(LANGUAGES[language]);
        context = context.createConfigurationContext(config);
        Configuration pages = new Configuration(activity.getResources().getConfiguration());
        pages.setLocale(LANGUAGES[language]);
        activity.getResources().updateConfiguration(pages, activity.getResources().getDisplayMetrics());
    }

    //====================================lifecycle====================================

    public void onStart() {
        ReportUploader.reportStart();
        AnalyticsDispatcher.onStart();
    }

    public void onResume() {
        // Opens a foreground span that countOnline closes.
        foreground = true;
        foregroundSince = SystemClock.elapsedRealtime();
        ReportUploader.reportResume();
        AnalyticsDispatcher.onResume();
    }

    public void onPause() {
        // Online time is added before the pause is reported.
        countOnline();
        ReportUploader.reportPause();
        AnalyticsDispatcher.onPause();
    }

    public void onDestroy() {
        countOnline();
        ReportUploader.reportEvent("onDestroy", null);
    }

    private void countOnline() {
        // The guard stops a second count when onDestroy follows onPause without a resume in
        // between.
        if (!foreground)
            return;
        long now = SystemClock.elapsedRealtime();
        // Integer division drops partial seconds in each span; e.g. 2500 ms adds 2.
        appOnline += (now - foregroundSince) / 1000;
        if (isSessionValid())
            gameOnline += (now - Math.max(foregroundSince, loginAt)) / 1000;
        foreground = false;
    }

    void onLogin() {
        // Resets game time at a login; loginAt then bounds the next count.
        gameOnline = 0;
        loginAt = SystemClock.elapsedRealtime();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to all four flows. GoogleLogin ignores codes other than its own, and
        // FacebookLogin ignores results until it has been initialised.
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        MyCardManager.getInstance().handlePayResult(requestCode, resultCode, data);
        // Only the billing from the latest oneStorePay receives results.
        if (oneStoreBilling != null)
            oneStoreBilling.onActivityResult(requestCode, resultCode, data);
    }

    //====================================reports====================================

    public String getUuid() {
        return AccountUtil.getUuid();
    }

    private static int toActorId(String roleId) {
        try {
            // Role ids that are not integers become 0; e.g. "1234" gives 1234, while "abc", "",
            // null or a value beyond int range give 0.
            return Integer.parseInt(roleId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void keepActor(String roleId, String roleName, int roleLevel) {
        // Stores the role with its numeric id; hasActor then follows whether the store holds a
        // role name.
        ResultInfoStore.saveRoleInfo(toActorId(roleId), roleName, roleLevel);
        hasActor = ResultInfoStore.getRoleName() != null;
    }

    private String user() {
        return AccountManager.getInstance().getUserId();
    }

    public void loginInfo(int pid, String roleName, int serverId, String roleId, int roleLevel, String purchasedMonthlyCard) {
        keepActor(roleId, roleName, roleLevel);
        // Extra details are packed as key=value pairs split by semicolons, e.g.
        // "pid=5;purchased=1".
        ReportUploader.reportAction(serverId, toActorId(roleId), roleName, roleLevel, user(), "login",
                "pid=" + pid + ";purchased=" + purchasedMonthlyCard);
    }

    /**
     * Reports the action without storing the role, unlike loginInfo.
     */
    public void userEvent(int kind, int serverId, String roleId, int roleLevel, String roleName, String purchased, String event) {
        ReportUploader.reportAction(serverId, toActorId(roleId), roleName, roleLevel, user(), event,
                "kind=" + kind + ";purchased=" + purchased);
    }

    public void startEvent(String eventName, String properties) {
        ReportUploader.reportEvent(eventName, properties);
    }

    public void roleLogin(int pid, int serverId, String roleId, int roleLevel, String roleName) {
        keepActor(roleId, roleName, roleLevel);
        ReportUploader.reportLogin(serverId, toActorId(roleId), roleName, roleLevel, user());
    }

    public void roleCreate(int pid, int serverId, String roleId, int roleLevel, String roleName) {
        keepActor(roleId, roleName, roleLevel);
        ReportUploader.reportCreateRole(serverId, toActorId(roleId), roleName, roleLevel, user());
    }

    public void levelUp(int pid, int serverId, String roleId, int roleLevel, String roleName) {
        keepActor(roleId, roleName, roleLevel);
        ReportUploader.reportRoleUpdate(serverId, toActorId(roleId), roleName, roleLevel, user());
    }

    /**
     * count is the amount paid in whole units; the item (or the item id) names the order.
     */
    public void reportPayment(int pid, String roleId, int serverId, String itemId, String count, String currencyUnit) {
        // The item id stands in for the item name too.
        reportPayment(pid, roleId, serverId, itemId, itemId, count, currencyUnit);
    }

    public void reportPayment(int pid, String roleId, String serverId, String item, String itemId, String count, String currencyUnit) {
        // A server id that is not an integer is reported as 0.
        reportPayment(pid, roleId, toActorId(serverId), item, itemId, count, currencyUnit);
    }

    public void reportPayment(int pid, String roleId, int serverId, String item, String itemId, String count, String currencyUnit) {
        // The role level sent comes from the stored role, not from an argument; count and currency
        // go as given strings.
        ReportUploader.reportPaymentWithCurrency(serverId, user(), count, itemId, item, "1",
                ResultInfoStore.getRoleLevel(), currencyUnit);
    }

    //====================================login====================================

    public boolean isSessionValid() {
        // Logged in means UserInfoStore holds user info; logout clears it.
        return UserInfoStore.getInstance().getUserInfo() != null;
    }

    /**
     * A remembered login opens the auto login; otherwise the page of the configured login type.
     */
    public void login(IQ1SdkLoginCallback callback) {
        UserInfoStore.getInstance().setLoginCallback(callback);
        // A remembered login takes precedence over the configured login type.
        if (AccountManager.getInstance().isLoginRemembered()) {
            DialogManager.showAutoLogin();
            return;
        }
        int loginType = AppConfig.getLoginType();
        // Login types: 2 opens register or switch account, 3 phone login, 4 Google login, and any
        // other value, including 0, the guest page.
        if (loginType == 2) {
            // A visitor is offered register-or-bind; other accounts get the account switcher.
            if (AccountUtil.isVisitor()) {
                DialogManager.showRegisterOrBind(true);
            } else {
                DialogManager.showSwitchAccount();
            }
        } else if (loginType == 3) {
            DialogManager.showPhoneLogin();
        } else if (loginType == 4) {
            DialogManager.showGoogleLogin();
        } else {
            DialogManager.showGuestLogin();
        }
    }

    public void guestLogin(IQ1SdkLoginCallback callback) {
        UserInfoStore.getInstance().setLoginCallback(callback);
        // Sends an empty account and password with the flag true; the answer goes through the
        // dialog-dismissing response handler.
        HttpRequest.login("", "", new DialogDismissResponse(), new DialogCallback(), true);
    }

    /**
     * Ends the current session; the remembered account stays for the next auto login.
     */
    public void logout() {
        // Clears only the session's user info; AccountManager's stored login is left, so the next
        // login() can still auto-login.
        UserInfoStore.getInstance().clear();
        gameOnline = 0;
    }

    public void googleLogin(IQ1SdkLoginCallback callback) {
        UserInfoStore.getInstance().setLoginCallback(callback);
        signInWithGoogle();
    }

    /**
     * Google sign-in, then the login to the server with its token.
     */
    public void signInWithGoogle() {
        // init runs before each sign-in because login relies on the options it builds.
        GoogleLogin.getInstance().init();
        GoogleLogin.getInstance().login(context, new GoogleLogin.LoginCallback() {
            @Override
            public void onSuccess(String token, final String email, String openid) {
                // Type "2" marks Google on the server; the email is saved only once the server
                // accepts the login.
                HttpRequest.socialLogin(token, "2", openid, new DialogDismissResponse() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        PreferenceStore.setUserEmail(email);
                        // The email is stored before the default success handling runs.
                        super.onSuccess(json);
                    }
                }, new DialogCallback());
            }

            @Override
            public void onFailure() {
                // A cancel reports code 1; other Google failures pass their status code.
                UserInfoStore.getInstance().notifyFailure(1, ResourceUtil.getStringId("Q1_Resp_Login_N1"));
            }

            @Override
            public void onError(int code) {
                UserInfoStore.getInstance().notifyFailure(code, ResourceUtil.getStringId("Q1_Resp_Login_N1"));
            }
        });
    }

    public void facebookLogin(IQ1SdkLoginCallback callback) {
        UserInfoStore.getInstance().setLoginCallback(callback);
        // The false flag asks for a login, not a bind.
        FacebookLogin.getInstance().init();
        FacebookLogin.getInstance().login(context, false);
    }

    public void setQ1SDKListener(Q1SDKListener listener) {
        UserInfoStore.getInstance().setListener(listener);
    }

    /**
     * 0 opens the binding view; other values the visitor upgrade.
     */
    public void userBind(int connectPid) {
        userBind(connectPid, null);
    }

    public void userBind(int connectPid, IQ1BindingCallback callback) {
        // The one-argument form passes null here.
        UserInfoStore.getInstance().setBindingCallback(callback);
        if (connectPid == 0) {
            showBindingView();
        } else {
            DialogManager.showVisitorSetPassword(true);
        }
    }

    public void showBindingView() {
        DialogManager.showVisitorRegister();
    }

    public void showUserCenter() {
        DialogManager.showRegisterPage();
    }

    /**
     * With query set, asks the server for the account's state; otherwise opens the page.
     */
    public void idAuth(boolean query) {
        if (query) {
            HttpRequest.idAuth("", "", true, new DefaultResponseCallback(), new DialogCallback());
        } else {
            DialogManager.showAuthentication(false);
        }
    }

    public boolean isIdAuth() {
        // Any status other than 0 counts as authenticated; the value comes from the last refresh
        // or setIdCardStatus.
        return AccountManager.getInstance().getIdCardStatus() != 0;
    }

    public String getEmail() {
        return PreferenceStore.getUserEmail();
    }

    //====================================Facebook share====================================

    public void shareImage2FB(String imagePath, IQ1SdkShareCallback callback) {
        // BitmapFactory gives null when the file cannot be decoded, and that null goes on to the
        // share.
        FacebookLogin.getInstance().shareImage(BitmapFactory.decodeFile(imagePath), callback);
    }

    public void shareImage2FB(byte[] imageData, IQ1SdkShareCallback callback) {
        // The whole array is decoded; a null array throws at its length before any decoding.
        FacebookLogin.getInstance().shareImage(BitmapFactory.decodeByteArray(imageData, 0, imageData.length), callback);
    }

    public void shareImage2FB(Bitmap image, IQ1SdkShareCallback callback) {
        FacebookLogin.getInstance().shareImage(image, callback);
    }

    public void shareUrl2FB(String url, IQ1SdkShareCallback callback) {
        FacebookLogin.getInstance().shareUrl(url, callback);
    }

    public void inviteFbFriends(String message) {
        FacebookLogin.getInstance().inviteFriends(message);
    }

    //====================================pay====================================

    /**
     * The web payment, served by the server's pay page.
     */
    public void pay(int pid, String roleId, String itemId, String serverId, String orderId, String price,
                    int payType, String spare2, IQ1SdkPayCallback callback) {
        // "pay" is appended with no separator, so the configured server URL has to end in one.
        // appendQueryParameter encodes each value. The sign is the MD5 of appId, orderId and app
        // key run together; e.g. appId "10", order "A7" and key "k" hash "10A7k".
        String url = Uri.parse(AppConfig.getServerUrl() + "pay").buildUpon()
                .appendQueryParameter("appid", AppConfig.getAppId())
                .appendQueryParameter("pid", String.valueOf(pid))
                .appendQueryParameter("userid", user())
                .appendQueryParameter("roleid", roleId)
                .appendQueryParameter("itemid", itemId)
                .appendQueryParameter("serverid", serverId)
                .appendQueryParameter("orderid", orderId)
                .appendQueryParameter("price", price)
                .appendQueryParameter("paytype", String.valueOf(payType))
                .appendQueryParameter("spare2", spare2)
                .appendQueryParameter("sign", AccountUtil.hash(AppConfig.getAppId() + orderId + AccountUtil.getSignKey()))
                .build().toString();
        // Opens the built URL in the recharge view for this order, with the caller's callback.
        Q1RechargeView.RechargeHelper.startPay(activity, url, orderId, callback);
    }

    public void pay(int pid, String roleId, String itemId, String serverId, String orderId, String price,
                    int payType, String spare2, final IQ1SdkPayCallback callback,
                    final IQ1SdkGooglePayCallback googlePayCallback) {
        // Runs a Google purchase with an empty currency; both callbacks get each outcome, the
        // Google one first.
        googlePurchase(orderId, itemId, price, "", new IQ1GooglePayCallback() {
            @Override
            public void onPay(String orderId) {
                googlePayCallback.onPay(orderId);
                callback.onPay(orderId);
            }

            @Override
            public void onError(int code, String message) {
                googlePayCallback.onError(code, message);
                callback.onError(code, message);
            }
        });
    }

    public void googlePay(int pid, String itemId, int price, String roleId, String serverId, String orderId,
                          IQ1GooglePayCallback callback) {
        // The price is turned into a string and the currency left empty; googlePayV2 passes the
        // caller's currency instead.
        googlePurchase(orderId, itemId, String.valueOf(price), "", callback);
    }

    public void googlePayV2(int pid, String itemId, int price, String roleId, String serverId, String orderId,
                            String currencyUnit, IQ1GooglePayCallback callback) {
        googlePurchase(orderId, itemId, String.valueOf(price), currencyUnit, callback);
    }

    /**
     * A visitor is offered to register first; the purchase is confirmed at the server's callback url.
     */
    private void googlePurchase(String orderId, String productId, String price, String currency,
                                IQ1GooglePayCallback callback) {
        // Two MD5 signs are made. Example: order "A7", product "gem", price "99" and key "k" give
        // the data sign of "A7_gem_99_k". The secure sign ties the install UUID to the order in
        // the same way.
        String key = AccountUtil.getSignKey();
        String callbackUrl = AppConfig.getServerUrl() + "googlePay";
        String dataSign = AccountUtil.hash(orderId + "_" + productId + "_" + price + "_" + key);
        String secureSign = AccountUtil.hash(AccountUtil.getUuid() + "_" + orderId + "_" + key);
        // The callback is set on GooglePay before either branch runs.
        GooglePay.getInstance().setCallback(callback);
        // A visitor gets a page holding all purchase values instead of a direct purchase.
        if (AccountUtil.isVisitor()) {
            DialogManager.showVisitorPayPage(orderId, productId, price, currency, callbackUrl, dataSign, secureSign);
        } else {
            GooglePay.getInstance().startPurchase(activity, orderId, productId, price, currency, callbackUrl,
                    dataSign, secureSign);
        }
    }

    /**
     * Connects to OneStore, buys the item, consumes it and reports to the callback.
     */
    public void oneStorePay(int pid, final String itemId, String roleId, String serverId, String payToken,
                            final String payload, String price, final IQ1SdkPayCallback callback) {
        // A new billing per payment, which replaces the one that receives activity results.
        final OneStoreBilling billing = new OneStoreBilling(activity);
        oneStoreBilling = billing;
        billing.connect(new OneStoreBilling.ConnectionListener() {
            @Override
            public void onConnected() {
                // Buys as type "inapp" with the caller's payload; the purchase is consumed before
                // success is reported, so the item can be bought again.
                billing.launchPurchase(itemId, "inapp", payload, new OneStoreBilling.PurchaseListener() {
                    @Override
                    public void onPurchased(String purchaseInfo, final String purchaseData, String dataSignature) {
                        billing.consumePurchase(purchaseData, new OneStoreBilling.ConsumeListener() {
                            @Override
                            public void onConsumed(String purchase) {
                                // The order id is read from the consumed purchase's JSON.
                                callback.onPay(orderIdOf(purchase));
                            }

                            @Override
                            public void onError(int code, String message) {
                                callback.onError(code, message);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }
                });
            }

            @Override
            public void onNotInstalled() {
                billing.notifyNotInstalled();
                // The caller gets -1 after the billing's own not-installed handling.
                callback.onError(-1, "OneStore is not installed");
            }

            @Override
            public void onDisconnected() {
            }
        });
    }

    private static String orderIdOf(String purchaseData) {
        try {
            // Invalid JSON or a missing orderId key gives "".
            return new JSONObject(purchaseData).optString("orderId");
        } catch (JSONException e) {
            return "";
        }
    }

    public void myCardPay(int itemId, String itemName, int price, String roleId, String alias, String currencyUnit,
                          String serverId, IQ1SdkPayCallback callback) {
        MyCardManager.getInstance().setPayCallback(callback);
        // The order id is serverId_itemId_millis, e.g. "3_12_1700000000000", so two orders for the
        // same item and server differ by their time.
        MyCardManager.getInstance().createOrder(alias, roleId, serverId + "_" + itemId + "_" + System.currentTimeMillis(),
                String.valueOf(price), itemName, currencyUnit, user());
    }

    //====================================other====================================

    /**
     * Empties the SDK's web cache.
     */
    public void clearCache() {
        // A throwaway WebView is made only to reach the cache, which WebViews share app-wide;
        // clearCache(true) also removes disk files, and the view is then destroyed.
        WebView webView = new WebView(activity);
        webView.clearCache(true);
        webView.destroy();
    }

    public boolean hasAndroidId() {
        // An absent Android id reads as "" from AccountUtil, so this answers false then.
        return !TextUtils.isEmpty(AccountUtil.getAndroidId());
    }

    public void openUrl(String url) {
        DialogManager.showWebPage(url);
    }

    /**
     * Opens the app's settings page, where its permissions are set.
     */
    public void setPermission() {
        PermissionManager.getInstance().openAppSettings(activity);
    }

    public boolean hasPermission(String permission) {
        return PermissionManager.getInstance().hasPermission(activity, permission);
    }

    public void requestPermission(String permission, IQ1PermissionCallback callback) {
        PermissionManager.getInstance().requestPermissionWithCallback(activity, permission, callback);
    }

    public void requestPermissionForce(String permission) {
        PermissionManager.getInstance().requestPermission(activity, permission);
    }

    public boolean isEmulator() {
        // A heuristic over build properties in which any single match counts, e.g. hardware
        // "ranchu" or a product name containing "sdk".
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    public String getImeiMd5() {
        // The MD5 of the IMEI, or of the Android id when no IMEI is readable.
        return AccountUtil.hash(AccountUtil.getDeviceId());
    }
}
