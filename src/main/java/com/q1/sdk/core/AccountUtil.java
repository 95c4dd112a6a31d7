/*
 * Static helpers over the SDK's application context. They cover a persisted install UUID, device
 * identifiers with empty-string fallbacks, lower-case MD5 hashing, the configured app key as the
 * signing key, toasts, input checks and a WebView setup. Methods that show toasts or read device
 * ids use SdkContext's context, so SdkContext.init must have run first.
 */
package com.q1.sdk.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.q1.sdk.storage.PreferenceStore;

import java.security.MessageDigest;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device ids, signing, toasts and input checks shared by the SDK.
 */
public final class AccountUtil {

    public static final class Permission {
        public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    }

    private static Context context() {
        return SdkContext.getInstance().getContext();
    }

    /**
     * Made once and kept.
     */
    public static String getUuid() {
        // The first call stores a random UUID and later calls read it back; a new one is made only
        // when the stored value is empty.
        String uuid = PreferenceStore.getStringPref("q1_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceStore.putStringPref("q1_uuid", uuid);
        }
        return uuid;
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getImei() {
        return getImei(0);
    }

    public static String getImei2() {
        return getImei(1);
    }

    /**
     * "" when the device gives no IMEI or the app may not read it.
     */
    private static String getImei(int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException, thrown when the app lacks the phone-state permission, lands in
            // the catch and yields "".
            String imei = tm.getImei(slot);
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI, or the Android id where there is none.
     */
    public static String getDeviceId() {
        String imei = getImei();
        // Example: when no IMEI is readable, getImei gives "" and the Android id is returned
        // instead.
        return TextUtils.isEmpty(imei) ? getAndroidId() : imei;
    }

    public static String getCurrentTime() {
        // Unix time in whole seconds; e.g. 1700000000123 ms becomes "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and %02x give exactly two digits per byte, so the 16-byte
                // digest always becomes 32 characters; e.g. byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on Android, so this is not expected; the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getSignKey() {
        // The app key from the config; SdkContext mixes it into the pay signs.
        return AppConfig.getAppKey();
    }

    public static void showTip(int messageResId) {
        Toast.makeText(context(), messageResId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int messageResId) {
        Toast.makeText(context(), messageResId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(String message) {
        Toast.makeText(context(), message, Toast.LENGTH_LONG).show();
    }

    public static boolean isVisitor() {
        return AccountManager.getInstance().isTrialAccount();
    }

    /**
     * Letters, digits and underscores only.
     */
    public static boolean isValidAccount(String account) {
        // matches needs the whole string to fit, so "" and "a b" are rejected, and a null account
        // throws.
        return account.matches("\\w+");
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean hasPermission(Context context, String permission) {
        // Context.checkSelfPermission is available from API 23.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode fits the page width to the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
