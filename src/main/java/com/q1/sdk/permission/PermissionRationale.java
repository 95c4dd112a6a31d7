package com.q1.sdk.permission;

import android.content.Context;

/**
 * Asked before the missing permissions are requested; the request goes on once the executor runs.
 */
public interface PermissionRationale<T> {
    void onRationale(Context context, T data, RequestExecutor executor);
}
