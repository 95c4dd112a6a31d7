/*
 * Wraps the runtime permission request builder for an Activity, always resuming at once past the
 * rationale step. requestPermission keeps asking until the permission is granted or reported
 * always denied, then shows a non-cancelable dialog that either opens the app settings page or
 * exits. requestPermissionWithCallback instead reports granted, denied or always denied to the
 * caller. Both dialog buttons finish the activity held by SdkContext, which may differ from the
 * one passed in. The single instance comes from a holder class.
 */
package com.q1.sdk.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.q1.sdk.callback.IQ1PermissionCallback;
import com.q1.sdk.core.Logger;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.permission.PermissionAction;
import com.q1.sdk.permission.PermissionRequest;
import com.q1.sdk.permission.PermissionUtils;
import com.q1.sdk.permission.SettingPage;

import java.util.List;

/**
 * 权限管理
 */
public class PermissionManager {

    public static PermissionManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder idiom: class initialization creates the instance once, on the first getInstance call,
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static PermissionManager instance = new PermissionManager();
    }

    private PermissionManager() {
    }

    /**
     * 是否已有权限
     * @param context Context
     * @param permission 权限名称
     */
    public boolean hasPermission(Activity context,String permission){
        return PermissionRequest.hasPermission(context,permission);
    }

    /**
     * 申请权限，被拒绝时再次申请
     * @param context Context
     * @param permission 权限名称
     */
    public void requestPermission(final Activity context, final String permission) {
        // Each call builds a fresh request whose rationale handler resumes immediately instead of
        // explaining anything to the user.
        PermissionRequest.with(context)
                .runtime()
                .permission(permission)
                .rationale(new PermissionRationaleHandler())
                .onGranted(new PermissionAction<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Logger.log("requestPermission onAction:" + data);
                    }
                })
                .onDenied(new PermissionAction<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // A denial not reported as always denied starts a new request for the same
                        // permission, so the user is asked again until they grant it or it becomes
                        // always denied.
                        if (PermissionRequest.hasAlwaysDeniedPermission(context, data)) {
                            showSettingsDialog(context, data);
                            Logger.log("requestPermission hasAlwaysDeniedPermission onDenied:" + data);
                        } else {
                            requestPermission(context,permission);
                        }
                        Logger.log("requestPermission onDenied:" + data);
                    }
                }).start();

    }

    /**
     * 申请权限
     * @param context Context
     * @param permission 权限名称
     * @param permissionCallback 回调
     */
    public void requestPermissionWithCallback(final Activity context, final String permission,final IQ1PermissionCallback permissionCallback) {
        // Same chain as requestPermission but with no retry and no settings dialog; the outcome
        // goes to permissionCallback, which may be null.
        PermissionRequest.with(context)
                .runtime()
                .permission(permission)
                .rationale(new PermissionRationaleHandler())
                .onGranted(new PermissionAction<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        Logger.log("requestPermission onAction:" + data);
                        if (permissionCallback!=null){
                            permissionCallback.onGranted();
                        }
                    }
                })
                .onDenied(new PermissionAction<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // One of onAlwaysDenied or onDenied fires per denial, chosen by
                        // hasAlwaysDeniedPermission.
                        if (PermissionRequest.hasAlwaysDeniedPermission(context, data)) {
                            Logger.log("requestPermission hasAlwaysDeniedPermission onDenied:" + data);
                            if (permissionCallback!=null){
                                permissionCallback.onAlwaysDenied();
                            }
                        } else {
                            if (permissionCallback!=null){
                                permissionCallback.onDenied();
                            }
                        }
                        Logger.log("requestPermission onDenied:" + data);
                    }
                }).start();

    }

    /**
     * 提示用户到应用设置页面设置权限
     * @param context Context
     * @param data 被拒绝的权限
     */
    public void showSettingsDialog(final Context context, final List<String> data) {
        // Readable names of the denied permissions follow the hint after a blank line, one per
        // line, e.g. hint, empty line, then two names on separate lines.
        List<String> permissionNames = PermissionUtils.getPermissionNames(context, data);
        String message = context.getResources().getString(ResourceUtil.getStringId("q1_permission_setting_hint")) +
                String.format("\n\n%1$s", TextUtils.join("\n", permissionNames));
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(ResourceUtil.getStringId("q1_permission_setting_title"))
                .setMessage(message)
                .setPositiveButton(ResourceUtil.getStringId("q1_permission_setting_dialog"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The SdkContext activity is finished right after the settings page is
                        // started, and the settings callback is empty, so nothing resumes when the
                        // user comes back.
                        openAppSettings(context);
                        Activity activity = SdkContext.getInstance().getActivity();
                        activity.finish();
                    }
                })
                .setNegativeButton(ResourceUtil.getStringId("q1_permission_setting_exit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit finishes the SdkContext activity without opening settings.
                        Activity activity = SdkContext.getInstance().getActivity();
                        activity.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * 到应用设置页面设置权限
     * @param context Context
     */
    public void openAppSettings(final Context context) {
        // The return-from-settings callback does nothing, so permission state is not checked again
        // afterwards.
        PermissionRequest.with(context).runtime().settings().onResult(new SettingPage.SettingsCallback() {
            @Override
            public void onSettingsReturned() {

            }
        }).start();
    }

}
