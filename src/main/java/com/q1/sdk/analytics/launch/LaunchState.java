/*
 * Reads and writes the first-start flag through the preference store under one key.
 */
package com.q1.sdk.analytics.launch;

import com.q1.sdk.storage.PreferenceStore;

/**
 * First-start flag: 1 until it is cleared, persisted.
 */
public final class LaunchState {
    public static int getFirstFlag() {
        int flag = PreferenceStore.getIntPref("q1_first_flag");
        // A stored -1 reads as 1; any other stored value is returned unchanged.
        return flag == -1 ? 1 : flag;
    }

    public static void setFirstFlag(int flag) {
        PreferenceStore.putIntPref("q1_first_flag", flag);
    }
}
