package com.q1.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A runtime-permission request on Android's own API: asks the rationale, requests the missing
 * permissions and reports the granted or the denied ones.
 */
public class PermissionRequest {

    private final Context context;
    private String[] permissions = new String[0];
    private PermissionRationale<List<String>> rationale;
    private PermissionAction<List<String>> granted;
    private PermissionAction<List<String>> denied;

    private PermissionRequest(Context context) {
        this.context = context;
    }

    /**
     * @param context the activity that asks
     */
    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public PermissionRequest runtime() {
        return this;
    }

    public SettingPage settings() {
        return new SettingPage(context);
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest rationale(PermissionRationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(PermissionAction<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(PermissionAction<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    /**
     * Reports at once when all is granted; else asks the rationale, then requests what is missing.
     */
    public void start() {
        final List<String> missing = getDenied(context, Arrays.asList(permissions));
        if (missing.isEmpty()) {
            deliver();
            return;
        }
        RequestExecutor executor = new RequestExecutor() {
            @Override
            public void execute() {
                PermissionFragment.request((Activity) context, missing, PermissionRequest.this);
            }
        };
        if (rationale != null) {
            rationale.onRationale(context, missing, executor);
        } else {
            executor.execute();
        }
    }

    /**
     * Reports the outcome from the permissions' state now.
     */
    void deliver() {
        List<String> list = Arrays.asList(permissions);
        List<String> missing = getDenied(context, list);
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(list);
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }

    public static boolean hasPermission(Context context, String... permissions) {
        return getDenied(context, Arrays.asList(permissions)).isEmpty();
    }

    /**
     * True when one of the permissions is denied and the activity would show no rationale for it,
     * so the system no longer asks the user.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> permissions) {
        for (String permission : getDenied(context, permissions)) {
            if (!((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> getDenied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
