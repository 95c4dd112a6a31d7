/*
 * Robolectric tests that start the game activity with a game_config.json built on the fly, then
 * check the SDK region and what Logger writes to logcat. startWithConfig zips the JSON under
 * assets/game_config.json and loads that zip into a new AssetManager. It stores the manager in
 * ConfiguredGame's static field before the activity is built, so the activity's base context
 * serves those assets. logged scans ShadowLog's captured entries for an exact priority and
 * message.
 */
package com.q1.survival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Log;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.SdkTestBase;
import com.q1.sdk.core.Logger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StartTest extends SdkTestBase {

    /**
     * The game's activity, reading game_config.json from the test's own assets.
     */
    public static class ConfiguredGame extends GameMainActivity {
        /**
         * Set by startWithConfig before each build. It is static because Robolectric constructs
         * the activity itself, so no constructor argument can carry it, and the value stays in
         * place for later tests.
         */
        static AssetManager assets;

        @Override
        public Context getBaseContext() {
            // Wraps the real base context so only getAssets is replaced; every other call goes to
            // the wrapped context.
            return new ContextWrapper(super.getBaseContext()) {
                @Override
                public AssetManager getAssets() {
                    return assets;
                }
            };
        }
    }

    private static void startWithConfig(String json) throws Exception {
        File apk = File.createTempFile("config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/game_config.json"));
            out.write(json.getBytes("UTF-8"));
        }
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        // The no-argument constructor and addAssetPath are hidden Android APIs, so both are
        // reached by reflection; this makes the zip's assets folder readable through the manager.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        ConfiguredGame.assets = assets;
        Robolectric.buildActivity(ConfiguredGame.class).setup();
    }

    private static boolean logged(int priority, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == priority && msg.equals(item.msg))
                return true;
        }
        return false;
    }

    @Test
    public void launchReadsConfigAndInitialisesTheSdk() throws Exception {
        launchGame();
        assertTrue(Q1OverseaSDK.getInstance().init("SDKManager", "OnSdkMessage"));
        assertEquals(2, Q1PlatformSDK.getRegion());
        assertEquals("1001", Q1PlatformSDK.appId());

        // A second start in the same test: regionCode 5 replaces the 2 seen after launchGame. With
        // enableLogcat true and enableDebug false, the test expects Logger.log to reach logcat at
        // INFO and Logger.debug not to appear at DEBUG.
        startWithConfig("{\"enableDebug\":false,\"enableLogcat\":true,\"regionCode\":5}");
        assertEquals(5, Q1PlatformSDK.getRegion());
        Logger.log("logcat line");
        Logger.debug("debug line");
        assertTrue(logged(Log.INFO, "logcat line"));
        assertFalse(logged(Log.DEBUG, "debug line"));
    }

    @Test
    public void aMissingKeyKeepsTheDefaultsAfterIt() throws Exception {
        startWithConfig("{\"enableDebug\":false,\"enableLogcat\":false}");
        assertEquals(2, Q1PlatformSDK.getRegion());
        Logger.log("logcat line");
        assertFalse(logged(Log.INFO, "logcat line"));

        // enableLogcat is absent here. The test expects enableDebug, which comes before the gap,
        // to apply, while regionCode 7, which comes after it, does not, so the region stays 2.
        startWithConfig("{\"enableDebug\":true,\"regionCode\":7}");
        assertEquals(2, Q1PlatformSDK.getRegion());
        Logger.debug("debug line");
        assertTrue(logged(Log.DEBUG, "debug line"));
    }
}
