package com.q1.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Holds one result's id, name and level in the "ri" preferences file. Each save replaces the
 * previous values.
 */
public class ResultInfoStore {

    private static SharedPreferences prefs;

    private static final String RII = "rii";
    private static final String RIN = "rin";
    private static final String RIL = "ril";

    /**
     * Nothing is saved when resultName is null or empty, so the three values are always written
     * together.
     */
    public static void saveResultInfo(int resultId, String resultName, int resultLevel) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (!TextUtils.isEmpty(resultName)) {
            editor.putInt(RII, resultId);
            editor.putString(RIN, resultName);
            editor.putInt(RIL, resultLevel);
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
     * Defaults when nothing is saved or after clearResultInfo: id 0, level -1, name null.
     */
    public static int getResultId() {
        return getPrefs().getInt(RII, 0);
    }

    public static int getResultLevel() {
        return getPrefs().getInt(RIL, -1);
    }

    public static String getResultName() {
        return getPrefs().getString(RIN, null);
    }

    public static void clearResultInfo() {
        getPrefs().edit().clear().apply();
    }

}
