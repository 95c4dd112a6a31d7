package com.q1.sdk.core;

import com.q1.sdk.callback.IQ1BindingCallback;
import com.q1.sdk.callback.IQ1SdkLoginCallback;
import com.q1.sdk.callback.Q1SDKListener;
import com.q1.sdk.callback.Q1UserInfo;

/**
 * Keeps the game's login callback and the current user, and tells the game of logins and binds.
 */
public class UserInfoStore {
    private static final UserInfoStore instance = new UserInfoStore();

    private IQ1SdkLoginCallback loginCallback;
    private Q1SDKListener listener;
    private IQ1BindingCallback bindingCallback;
    private Q1UserInfo userInfo;

    public static UserInfoStore getInstance() {
        return instance;
    }

    void setLoginCallback(IQ1SdkLoginCallback callback) {
        loginCallback = callback;
    }

    void setListener(Q1SDKListener listener) {
        this.listener = listener;
    }

    void setBindingCallback(IQ1BindingCallback callback) {
        bindingCallback = callback;
    }

    Q1UserInfo getUserInfo() {
        return userInfo;
    }

    void clear() {
        userInfo = null;
    }

    /**
     * Makes the user current and tells the game of the login.
     */
    public void setUserInfo(Q1UserInfo info) {
        userInfo = info;
        SdkContext.getInstance().onLogin();
        if (loginCallback != null)
            loginCallback.onLogin(info);
    }

    /**
     * Makes the user current after a bind and tells the bind listeners of the account's bindings.
     */
    public void saveUserInfo(Q1UserInfo info) {
        info.setOpenInfo(AccountManager.getInstance().getOpenInfo());
        userInfo = info;
        if (listener != null)
            listener.onBindSuccess(info.getOpenInfo());
        if (bindingCallback != null) {
            bindingCallback.onBind(info.getOpenInfo());
            bindingCallback = null;
        }
    }

    /**
     * A pending bind hears of the failure; otherwise the game's login callback does.
     */
    public void notifyFailure(int code, int messageResId) {
        String message = messageResId == 0 ? "" : SdkContext.getInstance().getString(messageResId);
        if (bindingCallback != null) {
            bindingCallback.onError(code, message);
            bindingCallback = null;
        } else if (loginCallback != null) {
            loginCallback.onError(code, message);
        }
    }
}
