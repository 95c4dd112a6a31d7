package com.q1.sdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission helpers for the settings hint.
 */
public final class PermissionUtils {

    /**
     * Readable names of the permissions: their labels, or the part after the last dot.
     */
    public static List<String> getPermissionNames(Context context, List<String> permissions) {
        PackageManager pm = context.getPackageManager();
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            try {
                names.add(pm.getPermissionInfo(permission, 0).loadLabel(pm).toString());
            } catch (PackageManager.NameNotFoundException e) {
                names.add(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        return names;
    }
}
