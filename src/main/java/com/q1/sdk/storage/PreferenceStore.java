/*
 * Static helpers that read and write values in the private SharedPreferences file q1SdkData
 * through the SdkContext context, plus typed accessors for language, user email and the
 * terms-of-service flag. Getters swallow every exception and return defaults of false, -1 or the
 * empty string; setters do not catch, write with commit, and return whether the write succeeded.
 */
package com.q1.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.q1.sdk.core.SdkContext;

/**
 * sharedPreference操作类
 */
public class PreferenceStore {

    public static boolean getBooleanPref(final String key) {

        boolean ret = false;
        try {

            SharedPreferences preferences = SdkContext.getInstance().getContext().getSharedPreferences("q1SdkData", Context.MODE_PRIVATE);
            // The same default applies to a missing key, so an unset flag and a failed read both
            // give false.
            ret = preferences.getBoolean(key, false);
        } catch (Exception e) {
        }
        return ret;
    }

    public static int getIntPref(final String key) {

        int ret = -1;
        try {

            SharedPreferences preferences = SdkContext.getInstance().getContext().getSharedPreferences("q1SdkData", Context.MODE_PRIVATE);
            // -1 stands for both an unset value and a read failure, so callers of getLanguage
            // cannot tell them apart.
            ret = preferences.getInt(key, -1);
        } catch (Exception e) {
        }
        return ret;
    }

    public static String getStringPref(final String key) {

        String ret = "";
        try {

            SharedPreferences preferences = SdkContext.getInstance().getContext().getSharedPreferences("q1SdkData", Context.MODE_PRIVATE);
            // An empty string is returned for a missing key, a failed read, or an empty stored
            // value alike.
            ret = preferences.getString(key, "");
        } catch (Exception e) {
        }
        return ret;
    }

    public static boolean setLanguage(final int currentLanguage) {

        return putIntPref("q1_language", currentLanguage);
    }

    public static boolean setUserEmail(final String email) {
        return putStringPref("q1_user_email", email);
    }

    public static String getUserEmail() {
        return getStringPref("q1_user_email");
    }

    public static int getLanguage() {

        return getIntPref("q1_language");
    }

    public static boolean isAgreeTos() {

        return getBooleanPref("q1_is_agree_tos");
    }

    public static boolean putIntPref(final String key, final int val) {
        SharedPreferences settings = SdkContext.getInstance().getContext().getSharedPreferences("q1SdkData", Context.MODE_PRIVATE);
        // commit writes synchronously and blocks the calling thread until the write finishes,
        // unlike apply.
        return settings.edit().putInt(key, val).commit();
    }

    public static boolean putBooleanPref(final String key, final boolean val) {
        return SdkContext.getInstance().getContext().getSharedPreferences("q1SdkData",
                Context.MODE_PRIVATE).edit().putBoolean(key, val).commit();
    }

    public static boolean setAgreeTos(final boolean agree) {

        return putBooleanPref("q1_is_agree_tos", agree);
    }

    public static boolean putStringPref(final String key, final String val) {
        return SdkContext.getInstance().getContext().getSharedPreferences("q1SdkData",
                Context.MODE_PRIVATE).edit().putString(key, val).commit();
    }

}
