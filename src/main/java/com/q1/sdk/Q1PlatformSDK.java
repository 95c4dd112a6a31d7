/*
 * Static entry point for the game. Almost every method passes its arguments to the SdkContext
 * singleton, while app identity and promotion values come from AppConfig and the visitor check
 * comes from AccountUtil. init hands the Activity to that same SdkContext instance, which every
 * later call also uses. The lifecycle methods are meant to mirror the host Activity's callbacks.
 * Several wrappers reorder or convert their arguments before forwarding, so the public parameter
 * order often differs from SdkContext's.
 */
package com.q1.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.q1.sdk.callback.IQ1BindingCallback;
import com.q1.sdk.callback.IQ1GooglePayCallback;
import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.callback.IQ1SdkGooglePayCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.IQ1SdkPayCallback;
import com.q1.sdk.callback.IQ1SdkShareCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.SdkContext;

public class Q1PlatformSDK {

    //init
    public static boolean init(Activity activity) {
        return SdkContext.getInstance().init(activity);
    }

    /**
     * appId and appKey are read straight from AppConfig and do not go through SdkContext.
     */
    public static String appId() {
        return AppConfig.getAppId();
    }

    public static String appKey() {
        return AppConfig.getAppKey();
    }

    /**
     * Enable SDK logging.
     */
    public static void setLogcat(boolean argIsLogcat) {

        SdkContext.getInstance().setLogcat(argIsLogcat);
    }

    public static void setDebug(boolean argIsDebug) {
        SdkContext.getInstance().setDebug(argIsDebug);
    }

    //logout
    public static void logout() {
        SdkContext.getInstance().logout();
    }

    //region
    public static void setRegion(int argRegion) {
        SdkContext.getInstance().setRegion(argRegion);
    }

    public static int getRegion() {
        return SdkContext.getInstance().getRegion();
    }

    //changeLanguage
    public static boolean changeLanguage(int argLanguage) {
        return SdkContext.getInstance().changeLanguage(argLanguage);
    }

    public static void onStart() {
        SdkContext.getInstance().onStart();
    }

    public static void onResume() {
        SdkContext.getInstance().onResume();
    }

    public static void onPause() {
        SdkContext.getInstance().onPause();
    }

    public static void onDestroy() {
        SdkContext.getInstance().onDestroy();
    }

    /**
     * The host Activity's result arguments are passed through unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkContext.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    //====================================统计相关===============================================

    public static String uuid() {
        return SdkContext.getInstance().getUuid();
    }

    /**
     * @param pid 第三方渠道id
     */
    public static void loginInfo(int pid, int serverId, String roleId, int roleLevel, String roleName, String purchasedMonthlyCard) {
        // roleName moves from fifth place to second when forwarded, and purchasedMonthlyCard stays
        // last; pid, serverId, roleId and roleLevel keep their relative order.
        SdkContext.getInstance().loginInfo(pid, roleName, serverId, roleId, roleLevel, purchasedMonthlyCard);
    }

    /**
     * Other information after login.
     *
     * @param kind      用户行为
     * @param event     事件
     * @param serverId  服务器id
     * @param roleId    角色id
     * @param roleLevel 角色等级
     * @param roleName  角色名
     * @param purchased 是否购买月卡，buy buy，not buy
     */
    public static void userEvent(int kind, int serverId, String roleId, int roleLevel,
                                 String roleName, String purchased, String event) {
        SdkContext.getInstance().userEvent(kind, serverId, roleId, roleLevel, roleName, purchased, event);
    }

    /**
     * properties is a plain String here and is forwarded as-is; this wrapper does not parse it as
     * JSON.
     */
    public static void startEvent(String eventName, String properties) {
        SdkContext.getInstance().startEvent(eventName, properties);
    }

    public static void roleLogin(int pid, int serverId, String roleId, int roleLevel, String roleName) {
        SdkContext.getInstance().roleLogin(pid, serverId, roleId, roleLevel, roleName);
    }

    /**
     * @param pid       第三方渠道id
     * @param serverId  服务器id
     * @param roleId    角色id
     * @param roleLevel 角色等级
     * @param roleName  角色名
     */
    public static void roleCreate(int pid, int serverId, String roleId, int roleLevel, String roleName) {
        SdkContext.getInstance().roleCreate(pid, serverId, roleId, roleLevel, roleName);
    }

    /**
     * @param pid       第三方渠道id
     * @param serverId  服务器id
     * @param roleId    角色id
     * @param roleLevel 角色等级
     * @param roleName  角色名
     */
    public static void levelUp(int pid, int serverId, String roleId, int roleLevel, String roleName) {
        SdkContext.getInstance().levelUp(pid, serverId, roleId, roleLevel, roleName);
    }

    //============================================支付相关===========================================

    public static void pay(int pid, String roleId, int itemId, String serverId, String orderId,
                           String price, String spare2, int payType, IQ1SdkPayCallback callback) {
        // itemId becomes a String by concatenation (for example, 1001 becomes "1001"). payType and
        // spare2 then swap places, so this overload and the next reach the same SdkContext.pay.
        SdkContext.getInstance().pay(pid, roleId, "" + itemId, serverId, orderId, price, payType, spare2, callback);
    }

    /**
     * This overload already takes payType before spare2, which matches SdkContext.pay's order, so
     * nothing is reordered.
     */
    public static void pay(int pid, String roleId, String itemId, String serverId, String orderId,
                           String price, int payType, String spare2, IQ1SdkPayCallback callback) {
        SdkContext.getInstance().pay(pid, roleId, itemId, serverId, orderId, price, payType, spare2, callback);
    }

    public static void oneStorePay(int pid, String itemId, String roleId, String serverId, String price,
                                   String payToken, String payload, IQ1SdkPayCallback callback) {
        // price moves from fifth place to seventh, so SdkContext.oneStorePay receives payToken and
        // payload before price, and the callback last.
        SdkContext.getInstance().oneStorePay(pid, itemId, roleId, serverId, payToken, payload, price, callback);
    }

    /**
     * The public order is spare2 then payType, and the forward swaps them back. The extra Google
     * pay callback is passed after the regular one.
     */
    public static void pay(int pid, String roleId, String itemId, String serverId, String orderId,
                           String price, String spare2, int payType, IQ1SdkPayCallback callback,
                           IQ1SdkGooglePayCallback googlePayCallback) {
        SdkContext.getInstance().pay(pid, roleId, itemId, serverId, orderId, price, payType, spare2, callback, googlePayCallback);
    }

    public static void googlePay(int pid, String itemId, int price, String roleId, String serverId,
                                 String orderId, IQ1GooglePayCallback callback) {
        // Here price is an int and no payType or spare2 is taken; the arguments are forwarded in
        // their given order.
        SdkContext.getInstance().googlePay(pid, itemId, price, roleId, serverId, orderId, callback);
    }

    public static void googlePayV2(int pid, String itemId, int price, String roleId, String serverId,
                                   String orderId, String currencyUnit, IQ1GooglePayCallback callback) {
        // Same as googlePay but with a currencyUnit, which is forwarded just before the callback.
        SdkContext.getInstance().googlePayV2(pid, itemId, price, roleId, serverId, orderId, currencyUnit, callback);
    }

    /**
     * The three reportPayment overloads differ only in whether an item name is given and whether
     * serverId is an int or a String. Each one forwards, in the same order, to the SdkContext
     * overload of matching shape.
     */
    public static void reportPayment(int pid, String roleId, int serverId,
                                     String itemId, String count, String currencyUnit) {
        SdkContext.getInstance().reportPayment(pid, roleId, serverId, itemId, count, currencyUnit);
    }

    public static void reportPayment(int pid, String roleId, int serverId,
                                     String item, String itemId, String count, String currencyUnit) {
        SdkContext.getInstance().reportPayment(pid, roleId, serverId, item, itemId, count, currencyUnit);
    }

    public static void reportPayment(int pid, String roleId, String serverId,
                                     String item, String itemId, String count, String currencyUnit) {
        SdkContext.getInstance().reportPayment(pid, roleId, serverId, item, itemId, count, currencyUnit);
    }

    //===================================MyCard====================================================

    public static void MyCardPay(int itemId, String itemName, int price, String roleId, String serverId, String alias, String currencyUnit, IQ1SdkPayCallback callback) {
        // No pid is taken. serverId moves from fifth place to seventh, after alias and
        // currencyUnit, when forwarded to SdkContext.myCardPay.
        SdkContext.getInstance().myCardPay(itemId, itemName, price, roleId, alias, currencyUnit, serverId, callback);
    }

    //===================================SESSION====================================================

    /**
     * If sessionValid is true, it means that you have log-in;
     * otherwise, please re-execute the login interface.
     */
    public static boolean sessionValid() {
        return SdkContext.getInstance().isSessionValid();
    }

    //==========================================LOGIN===============================================
    public static void login(IQ1SdkLoginCallback argCallback) {
        SdkContext.getInstance().login(argCallback);
    }

    public static void guestLogin(IQ1SdkLoginCallback argCallback) {
        SdkContext.getInstance().guestLogin(argCallback);
    }

    /**
     * Forwards without a callback; the two-argument overload below also passes an
     * IQ1BindingCallback for the binding result.
     */
    public static void userBind(int connectPid) {
        SdkContext.getInstance().userBind(connectPid);
    }

    public static void userBind(int connectPid, IQ1BindingCallback argCallback) {
        SdkContext.getInstance().userBind(connectPid, argCallback);
    }

    public static void googleLogin(IQ1SdkLoginCallback argCallback) {
        SdkContext.getInstance().googleLogin(argCallback);
    }

    public static void facebookLogin(IQ1SdkLoginCallback argCallback) {
        SdkContext.getInstance().facebookLogin(argCallback);
    }

    //用户是否是游客身份
    public static boolean visitor() {
        return AccountUtil.isVisitor();
    }

    public static void setQ1SDKListener(Q1SDKListener argQ1SDKListener) {
        SdkContext.getInstance().setQ1SDKListener(argQ1SDKListener);
    }


    public static void showUserCenter() {
        SdkContext.getInstance().showUserCenter();
    }

    public static void showBindingView() {
        SdkContext.getInstance().showBindingView();
    }
    //======================================REALNAME_====================================================

    public static void idAuth(boolean argQuery) {
        SdkContext.getInstance().idAuth(argQuery);
    }

    public static boolean isIdAuth() {
        return SdkContext.getInstance().isIdAuth();
    }

    //========================================Facebook Share=======================================

    public static void shareImage2FB(String argImagePath, IQ1SdkShareCallback argCallback) {
        SdkContext.getInstance().shareImage2FB(argImagePath, argCallback);
    }

    public static void shareImage2FB(byte[] argImageData, IQ1SdkShareCallback argCallback) {
        SdkContext.getInstance().shareImage2FB(argImageData, argCallback);
    }

    public static void shareImage2FB(Bitmap argImageData, IQ1SdkShareCallback argCallback) {
        SdkContext.getInstance().shareImage2FB(argImageData, argCallback);
    }

    public static void shareUrl2FB(String argShareUrl, IQ1SdkShareCallback argCallback) {
        SdkContext.getInstance().shareUrl2FB(argShareUrl, argCallback);
    }

    public static void inviteFbFriends(String message) {
        SdkContext.getInstance().inviteFbFriends(message);
    }

    //=================================OTHER===================================================

    public static void clearCache() {
        SdkContext.getInstance().clearCache();
    }

    public static String getEmail() {
        return SdkContext.getInstance().getEmail();
    }

    public static boolean hasAndroidId() {
        return SdkContext.getInstance().hasAndroidId();
    }

    /**
     * Open the url page.
     *
     * @param domainName url to open
     */
    public static void openUrl(String domainName) {
        // TextUtils.isEmpty is true for both null and "", so those inputs return here and
        // SdkContext.openUrl never receives them.
        if (!TextUtils.isEmpty(domainName)) {
            SdkContext.getInstance().openUrl(domainName);
        }
    }

    //================================SET PERMISSION===========================================

    public static void setPermission() {
        SdkContext.getInstance().setPermission();
    }

    /**
     * Determined with or without, the return true with, the return false has no
     *
     * @param permission Check whether the content to a permission
     */
    public static boolean hasPermission(String permission) {
        return SdkContext.getInstance().hasPermission(permission);
    }

    /**
     * Request Permission
     */
    public static void requestPermission(String permission, IQ1PermissionCallback callback) {
        SdkContext.getInstance().requestPermission(permission, callback);
    }

    /**
     * Unlike requestPermission, this takes no callback, so the caller gets no result from this
     * call.
     */
    public static void requestPermissionForce(String permission) {
        SdkContext.getInstance().requestPermissionForce(permission);
    }

    //==========================Whether the device is a simulator==========================================
    public static boolean isEmulator() {
        return SdkContext.getInstance().isEmulator();
    }

    //==========================Get GUID==========================================
    public static String imeiMD5() {
        // Returns SdkContext.getImeiMd5; both analytics trackers send this value as imei_idfa in
        // every event they build.
        return SdkContext.getInstance().getImeiMd5();
    }

    //更新推广数据

    /**
     * @param radid Affiliate ID
     * @param rsid  子渠道（渠道代碼）
     */
    public static void setRadidAndRsid(String radid, String rsid) {
        // Stored in AppConfig, where radid() and rsid() below read it back. Both trackers add
        // these two values to every lifecycle event, so setting them before onStart means the
        // start event carries them.
        AppConfig.setRadidAndRsid(radid, rsid);
    }

    /**
     * pid, puid and recommender are int values read from AppConfig. The trackers send pid under
     * the key PID for Sensors and pid for ThinkingData.
     */
    public static int pid() {
        return AppConfig.getPid();
    }

    public static int puid() {
        return AppConfig.getPuid();
    }

    public static int recommender() {
        return AppConfig.getRecommender();
    }

    public static String radid() {
        return AppConfig.getRadid();
    }

    public static String rsid() {
        return AppConfig.getRsid();
    }
}
