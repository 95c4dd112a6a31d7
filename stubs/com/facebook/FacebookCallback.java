// Stand-in for Facebook's result callback (stubs/): success, cancel or error of a login or dialog.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
