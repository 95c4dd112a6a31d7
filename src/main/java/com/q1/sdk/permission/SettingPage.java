package com.q1.sdk.permission;

import android.app.Activity;
import android.content.Context;

/**
 * Opens this app's page in the system settings and reports when the user comes back.
 */
public class SettingPage {

    /**
     * Called when the user returns from the settings page.
     */
    public interface SettingsCallback {
        void onSettingsReturned();
    }

    private final Context context;
    private SettingsCallback callback;

    SettingPage(Context context) {
        this.context = context;
    }

    public SettingPage onResult(SettingsCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        PermissionFragment.openSettings((Activity) context, callback);
    }
}
