package com.q1.sdk.permission;

/**
 * Called with the granted or the denied permissions of a request.
 */
public interface PermissionAction<T> {
    void onAction(T data);
}
