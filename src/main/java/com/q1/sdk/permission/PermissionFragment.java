/*
 * Lets a plain activity receive permission and settings results without its own result handlers.
 * Each request or settings visit adds a new fragment under TAG, starts the system screen from that
 * fragment and keeps the caller to notify. When the result arrives, the fragment removes itself
 * before handing off.
 */
package com.q1.sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.List;

/**
 * Headless fragment that receives a permission request's or the settings page's result for the
 * activity, then removes itself. Public with an empty constructor, as the framework requires.
 */
public class PermissionFragment extends Fragment {

    static final String TAG = "q1_permission_fragment";
    private static final int REQUEST_CODE = 1;

    private PermissionRequest request;
    private SettingPage.SettingsCallback settingsCallback;

    static void request(Activity activity, List<String> permissions, PermissionRequest request) {
        PermissionFragment fragment = add(activity);
        fragment.request = request;
        // Runs after the synchronous commit, so the fragment is attached when it asks.
        fragment.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    static void openSettings(Activity activity, SettingPage.SettingsCallback callback) {
        PermissionFragment fragment = add(activity);
        fragment.settingsCallback = callback;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    private static PermissionFragment add(Activity activity) {
        PermissionFragment fragment = new PermissionFragment();
        // Committed now rather than queued because the caller starts the request from this
        // fragment right away; allowing state loss lets this run after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not read: deliver checks each permission's
        // current state itself.
        remove();
        if (request != null) {
            request.deliver();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        remove();
        if (settingsCallback != null) {
            settingsCallback.onSettingsReturned();
        }
    }

    private void remove() {
        getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
    }
}
