/*
 * Holds the app's settings as one JSON object parsed from a bundled asset. Each setting is read
 * with an opt getter that returns 0, false or "" when the key is missing or the asset never
 * loaded. load replaces the object only after a full parse, so a failed load leaves the previous
 * object, which starts empty. The radid/rsid pair and the start counter live in the preference
 * store instead, so they outlive the process.
 */
package com.q1.sdk.core;

import android.content.Context;

import com.q1.sdk.storage.PreferenceStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The app's SDK settings, read from the config asset. Radid, rsid and the start count persist.
 */
public final class AppConfig {
    static final String CONFIG_ASSET = "q1_sdk_config.json";

    private static JSONObject config = new JSONObject();

    /**
     * Returns false when the asset cannot be read or parsed.
     */
    static boolean load(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8; a JSON syntax error throws here and load answers false with the
            // old config kept.
            config = new JSONObject(out.toString("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static JSONObject get() {
        return config;
    }

    public static String getAppId() {
        return config.optString("appId");
    }

    public static String getAppKey() {
        return config.optString("appKey");
    }

    public static int getPid() {
        return config.optInt("pid");
    }

    public static int getPuid() {
        return config.optInt("puid");
    }

    public static int getRecommender() {
        return config.optInt("recommender");
    }

    public static int getLoginType() {
        return config.optInt("loginType");
    }

    public static boolean isRegisterFirst() {
        return config.optBoolean("registerFirst");
    }

    public static boolean isBindEnabled() {
        return config.optBoolean("bindEnabled");
    }

    public static boolean isBindAllowed() {
        return config.optBoolean("bindAllowed");
    }

    public static String getServerUrl() {
        return config.optString("serverUrl");
    }

    public static void setRadidAndRsid(String radid, String rsid) {
        // Both ids are written together, but each getter reads its own key.
        PreferenceStore.putStringPref("q1_radid", radid);
        PreferenceStore.putStringPref("q1_rsid", rsid);
    }

    public static String getRadid() {
        return PreferenceStore.getStringPref("q1_radid");
    }

    public static String getRsid() {
        return PreferenceStore.getStringPref("q1_rsid");
    }

    public static int getStartNum() {
        // Negative stored values read as 0; e.g. -1 gives 0, and the next countStart stores 1.
        return Math.max(PreferenceStore.getIntPref("q1_start_num"), 0);
    }

    static void countStart() {
        // Called from SdkContext.init after a successful config load, so the count is one per
        // successful init.
        PreferenceStore.putIntPref("q1_start_num", getStartNum() + 1);
    }
}
