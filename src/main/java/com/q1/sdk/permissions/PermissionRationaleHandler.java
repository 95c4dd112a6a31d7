/*
 * Rationale handler that shows nothing and immediately resumes the pending permission request
 * through the executor.
 */
package com.q1.sdk.permissions;

import android.content.Context;

import com.q1.sdk.permission.PermissionRationale;
import com.q1.sdk.permission.RequestExecutor;

import java.util.List;

/**
 * 权限申请时的提示处理，直接继续申请
 */
public final class PermissionRationaleHandler implements PermissionRationale<List<String>> {
    @Override
    public void onRationale(Context context, List<String> data, RequestExecutor executor) {
        executor.execute();
    }
}
