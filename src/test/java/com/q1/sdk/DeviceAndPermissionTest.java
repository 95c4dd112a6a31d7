/*
 * Robolectric tests of the Q1PlatformSDK device and permission calls, each starting from
 * launchGame in SdkTestBase. The permission tests drive the system permission screen through
 * answer, which sets the grant and rationale state before delivering the result. They then check
 * which callback or settings screen follows. The other tests cover the web page dialog and its
 * script bridge, emulator and device id detection, and config values kept across launches. They
 * also cover language switching, seen through the login page's title and toast, and cache clearing
 * through a WebView shadow.
 */
package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.ui.DialogManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceAndPermissionTest extends SdkTestBase {
    private static final String PERM = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Records callback names in the order heard; the permission test compares the whole list as
     * one string.
     */
    private final List<String> heard = new ArrayList<String>();

    private final IQ1PermissionCallback permissionCallback = new IQ1PermissionCallback() {
        @Override
        public void onGranted() {
            heard.add("granted");
        }

        @Override
        public void onDenied() {
            heard.add("denied");
        }

        @Override
        public void onAlwaysDenied() {
            heard.add("always denied");
        }
    };

    /**
     * The system's permission screen answers: the state is set first, as the system does.
     */
    private void answer(boolean grant, boolean rationale) {
        // Takes the pending request from the shadow, so each call consumes one permission request.
        // With none pending, the result is null and reading its intent fails.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
        // In the tests, a denial with rationale true leads to "denied", and a denial with
        // rationale false leads to "always denied".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, rationale);
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{PERM})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Hands the result back as the activity would get it, then idles the main looper so the
        // callbacks run before the caller asserts.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Consumes the next intent started for result and checks that it opens this app's details
     * screen. The intent is returned so the caller can answer it.
     */
    private Intent settingsOpened() {
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.intent.getDataString());
        return opened.intent;
    }

    @Test
    public void setPermissionOpensAppSettingsAndHasPermissionFollowsGrant() {
        launchGame();
        assertFalse(Q1PlatformSDK.hasPermission(PERM));
        Q1PlatformSDK.setPermission();
        Intent settings = settingsOpened();
        // The grant happens while settings is open, and the canceled result stands for returning
        // from settings. After that the SDK's helper fragment must be gone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERM);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(activity.getFragmentManager().findFragmentByTag("q1_permission_fragment"));
        assertTrue(Q1PlatformSDK.hasPermission(PERM));
    }

    @Test
    public void requestPermissionReportsGrantedDeniedAndAlwaysDenied() {
        launchGame();
        Q1PlatformSDK.requestPermission(PERM, permissionCallback);
        answer(false, true);
        Q1PlatformSDK.requestPermission(PERM, permissionCallback);
        answer(false, false);
        Q1PlatformSDK.requestPermission(PERM, permissionCallback);
        answer(true, false);
        // The three answers were: denied with rationale, denied without rationale, then granted.
        assertEquals("[denied, always denied, granted]", heard.toString());
        Q1PlatformSDK.requestPermission(PERM, permissionCallback);
        // Once the permission is granted, a fourth request starts no permission screen and reports
        // granted at once.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("granted", heard.get(3));
    }

    @Test
    public void requestPermissionForceAsksAgainThenOffersSettings() {
        launchGame();
        Q1PlatformSDK.requestPermissionForce(PERM);
        // requestPermissionForce asks again by itself after the first denial. The second denial,
        // without rationale, brings up the settings dialog.
        answer(false, true);
        answer(false, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(string("q1_permission_setting_hint")));
        // The positive button both opens app settings and finishes the activity, as the two checks
        // below show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settingsOpened();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlShowsPageThatScriptCloses() throws Exception {
        launchGame();
        // An empty url shows no dialog at all.
        Q1PlatformSDK.openUrl("");
        assertNull(ShadowDialog.getLatestDialog());
        String url = "http://localhost:18080/agreement";
        Q1PlatformSDK.openUrl(url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebView is taken as the first child of the q1dialog_webview container, not looked up
        // by its own id.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(id("q1dialog_webview"))).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        Object script = shadowOf(web).getJavascriptInterface("q1sdk");
        // The interface object's class may not be public, so the method is made accessible first.
        // It is then invoked the way a page script calling q1sdk.doClose would.
        Method doClose = script.getClass().getMethod("doClose");
        doClose.setAccessible(true);
        doClose.invoke(script);
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceIds() {
        launchGame();
        assertFalse(Q1PlatformSDK.isEmulator());
        // Only the fingerprint changes here, and that alone turns isEmulator true.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        assertTrue(Q1PlatformSDK.isEmulator());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertTrue(Q1PlatformSDK.hasAndroidId());
        // With only an Android id present, imeiMD5 is the AccountUtil hash of that id. Once the
        // phone-state permission and an IMEI are present, the IMEI's hash is used instead.
        assertEquals(AccountUtil.hash("a1b2c3"), Q1PlatformSDK.imeiMD5());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei(0, "356938035643809");
        assertEquals(AccountUtil.hash("356938035643809"), Q1PlatformSDK.imeiMD5());

        String uuid = Q1PlatformSDK.uuid();
        assertEquals(36, uuid.length());
        // The uuid is 36 characters long and comes back unchanged after a relaunch, so it is kept
        // rather than made anew per launch.
        launchGame();
        assertEquals(uuid, Q1PlatformSDK.uuid());
    }

    @Test
    public void configAndPromotionValues() {
        launchGame();
        assertEquals("1001", Q1PlatformSDK.appId());
        assertEquals("q1-local-app-key", Q1PlatformSDK.appKey());
        assertEquals(1, Q1PlatformSDK.pid());
        assertEquals(0, Q1PlatformSDK.puid());
        assertEquals(0, Q1PlatformSDK.recommender());
        // These two values are read back only after a relaunch, which shows they are kept across
        // launches.
        Q1PlatformSDK.setRadidAndRsid("aff7", "ch2");
        launchGame();
        assertEquals("aff7", Q1PlatformSDK.radid());
        assertEquals("ch2", Q1PlatformSDK.rsid());
    }

    /** Opens the login page and submits it empty: its title and the toast it shows. */
    private static String titleAndToast() {
        Q1PlatformSDK.login(null);
        idle();
        click("q1switch_login");
        String shown = ((TextView) view("q1toolbar_title")).getText() + " / " + ShadowToast.getTextOfLatestToast();
        // Closing every dialog lets the next call open the login page anew, in whatever language
        // is then set.
        DialogManager.dismissAll();
        return shown;
    }

    @Test
    public void changeLanguageShowsPagesAndToastsInIt() {
        launchGame();
        assertTrue(Q1PlatformSDK.changeLanguage(1));
        assertEquals("账号登录 / 账号长度需为4-30个字符", titleAndToast());
        assertTrue(Q1PlatformSDK.changeLanguage(2));
        assertEquals("帳號登入 / 帳號長度需為 4-30 個字元", titleAndToast());
        // Code 3 is refused and leaves the previous language in place, and that language also
        // survives the relaunch below.
        assertFalse(Q1PlatformSDK.changeLanguage(3));
        launchGame();
        assertEquals("帳號登入 / 帳號長度需為 4-30 個字元", titleAndToast());
        // Code 0 switches back to the English strings.
        assertTrue(Q1PlatformSDK.changeLanguage(0));
        assertEquals("Account login / The account name needs 4 to 30 characters", titleAndToast());
    }

    @Implements(WebView.class)
    public static class CacheShadow extends ShadowWebView {
        /**
         * Static so the test can read what the shadow saw. It is reset before launch because
         * static state outlives a single test.
         */
        static boolean cleared;

        @Override
        protected void clearCache(boolean includeDiskFiles) {
            // Keeps the includeDiskFiles flag, so the test passes only if clearCache asks for disk
            // files to be cleared too.
            cleared = includeDiskFiles;
        }
    }

    @Test
    @Config(shadows = CacheShadow.class)
    public void clearCacheEmptiesWebCache() {
        CacheShadow.cleared = false;
        launchGame();
        Q1PlatformSDK.clearCache();
        assertTrue(CacheShadow.cleared);
    }
}
