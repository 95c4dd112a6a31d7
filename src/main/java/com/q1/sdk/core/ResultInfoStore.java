package com.q1.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Holds one role's id, name and level in the "ri" preferences file. Each save replaces the
 * previous values.
 */
public class ResultInfoStore {

    private static SharedPreferences prefs;

    private static final String RII = "rii";
    private static final String RIN = "rin";
    private static final String RIL = "ril";

    /**
     * Nothing is saved when roleName is null or empty, so the three values are always written
     * together.
     */
    public static void saveRoleInfo(int roleId, String roleName, int roleLevel) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (!TextUtils.isEmpty(roleName)) {
            editor.putInt(RII, roleId);
            editor.putString(RIN, roleName);
            editor.putInt(RIL, roleLevel);
            editor.apply();
        }
    }

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (ResultInfoStore.class) {
                prefs = SdkContext.getInstance().getContext().getSharedPreferences("ri", Context.MODE_PRIVATE);
            }
        }
        return prefs;
    }

    /**
     * Defaults when nothing is saved or after clearRoleInfo: id 0, level -1, name null.
     */
    public static int getRoleId() {
        return getPrefs().getInt(RII, 0);
    }

    public static int getRoleLevel() {
        return getPrefs().getInt(RIL, -1);
    }

    public static String getRoleName() {
        return getPrefs().getString(RIN, null);
    }

    public static void clearRoleInfo() {
        getPrefs().edit().clear().apply();
    }

}
