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
    /**
     * A bind asked for by userBind, with or without its callback, that has not ended yet.
     */
    private boolean binding;
    private Q1UserInfo userInfo;

    public static UserInfoStore getInstance() {
        return instance;
    }

    /**
     * A login that the game asks for ends any pending bind.
     */
    void setLoginCallback(IQ1SdkLoginCallback callback) {
        loginCallback = callback;
        bindingCallback = null;
        binding = false;
    }

    void setListener(Q1SDKListener listener) {
        this.listener = listener;
    }

    void setBindingCallback(IQ1BindingCallback callback) {
        bindingCallback = callback;
        binding = true;
    }

    Q1UserInfo getUserInfo() {
        return userInfo;
    }

    void clear() {
        userInfo = null;
    }

    /**
     * Makes the user current and tells the game of the login. During a bind, a login that keeps
     * the current userid is the visitor's upgrade: the bind listeners hear of it instead.
     */
    public void setUserInfo(Q1UserInfo info) {
        if (binding && userInfo != null && userInfo.getUserId() == info.getUserId()) {
            saveUserInfo(info);
            return;
        }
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
        if (bindingCallback != null)
            bindingCallback.onBind(info.getOpenInfo());
        bindingCallback = null;
        binding = false;
    }

    /**
     * A pending bind hears of the failure (its callback, when it has one); otherwise the game's
     * login callback does.
     */
    public void notifyFailure(int code, int messageResId) {
        String message = messageResId == 0 ? "" : SdkContext.getInstance().getString(messageResId);
        if (binding) {
            if (bindingCallback != null)
                bindingCallback.onError(code, message);
            bindingCallback = null;
            binding = false;
        } else if (loginCallback != null) {
            loginCallback.onError(code, message);
        }
    }
}
