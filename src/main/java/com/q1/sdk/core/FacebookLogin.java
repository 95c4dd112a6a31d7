/*
 * Drives Facebook sign-in, sharing and game requests through one lazily made CallbackManager. init
 * creates it once and registers the login callback, and every entry point calls init first.
 * Results reach the registered callbacks only when the host forwards activity results to
 * onActivityResult. A successful sign-in either logs in to the server with the access token and
 * type "1", or, when the flag from the latest login call is set, binds the token to the current
 * account. Cancels and errors go to UserInfoStore as failures carrying the login-failed text.
 */
package com.q1.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.q1.sdk.callback.IQ1SdkShareCallback;
import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.core.callback.DialogCallback;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;
import com.q1.sdk.ui.DialogManager;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook sign-in, sharing and game requests. Their results come back through the activity
 * result. A sign-in logs in to the server or, for a visitor's bind, binds the account.
 */
public class FacebookLogin {
    private static final FacebookLogin instance = new FacebookLogin();

    private CallbackManager callbackManager;
    /**
     * Set by each login call and read when its result arrives, so it reflects only the latest
     * request.
     */
    private boolean binding;

    public static FacebookLogin getInstance() {
        return instance;
    }

    public void init() {
        // The guard makes repeat calls cheap and keeps exactly one login callback registered.
        if (callbackManager != null)
            return;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Both the token and the Facebook user id go to the server; "1" marks the Facebook
                // type, as "2" marks Google in SdkContext.signInWithGoogle.
                String token = result.getAccessToken().getToken();
                String openid = result.getAccessToken().getUserId();
                if (binding) {
                    bind(token, openid);
                } else {
                    HttpRequest.socialLogin(token, "1", openid, new DialogDismissResponse(), new DialogCallback());
                }
            }

            @Override
            public void onCancel() {
                // Cancel reports code 1 and an SDK error reports -1, both with the same message
                // resource.
                UserInfoStore.getInstance().notifyFailure(1, ResourceUtil.getStringId("Q1_Resp_Login_N1"));
            }

            @Override
            public void onError(FacebookException error) {
                UserInfoStore.getInstance().notifyFailure(-1, ResourceUtil.getStringId("Q1_Resp_Login_N1"));
            }
        });
    }

    /**
     * With bind set, the signed-in visitor is bound to the Facebook account instead of a login.
     */
    public void login(Context context, boolean bind) {
        // init comes first so the login callback exists before the login screen opens; the
        // activity is taken from SdkContext.
        init();
        binding = bind;
        LoginManager.getInstance().logInWithReadPermissions(SdkContext.getInstance().getActivity(),
                Arrays.asList("public_profile", "email"));
    }

    private void bind(final String token, final String openid) {
        final String pid = String.valueOf(AppConfig.getPid());
        // Passes the flags true and false, the app pid, the token, the type "1" and the Facebook
        // id.
        HttpRequest.bindAccount(true, false, pid, token, "1", openid, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // On success the stored user info is rebuilt through createFromExisting and saved,
                // then a success toast is shown.
                UserInfoStore.getInstance().saveUserInfo(Q1UserInfo.createFromExisting());
                Toast.makeText(SdkContext.getInstance().getContext(), ResourceUtil.getStringId("q1_tourist_binded_success"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int code, int messageResId) {
                // 6: the Facebook account is bound to another account already.
                if (code == 6 && AppConfig.isBindAllowed()) {
                    // When the config allows it, the same pid, token, type and id go to a hint
                    // dialog instead of a failure.
                    DialogManager.showBindedHint(true, pid, token, "1", openid);
                } else {
                    super.onFailure(code, messageResId);
                    // Otherwise the default failure handling runs and the failure also reaches the
                    // login callback through UserInfoStore.
                    UserInfoStore.getInstance().notifyFailure(code, messageResId);
                }
            }
        }, new DialogCallback());
    }

    public void shareImage(Bitmap image, IQ1SdkShareCallback callback) {
        // Wraps the bitmap as a share with a single photo.
        share(new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setBitmap(image).build()).build(), callback);
    }

    public void shareUrl(String url, IQ1SdkShareCallback callback) {
        share(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build(), callback);
    }

    private void share(ShareContent content, final IQ1SdkShareCallback callback) {
        init();
        // A new dialog per share, with its callback registered on the shared manager, so its
        // result also depends on forwarded activity results.
        ShareDialog dialog = new ShareDialog(SdkContext.getInstance().getActivity());
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onShare(result.getPostId());
            }

            @Override
            public void onCancel() {
                // Codes mirror the login: 1 for cancel, and -1 with the SDK's message for an
                // error.
                callback.onError(1, "cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(-1, error.getMessage());
            }
        });
        dialog.show(content);
    }

    public void inviteFriends(String message) {
        init();
        GameRequestDialog dialog = new GameRequestDialog(SdkContext.getInstance().getActivity());
        // Results are only logged; the caller gets no callback.
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Logger.log("inviteFbFriends request: " + result.getRequestId());
            }

            @Override
            public void onCancel() {
                Logger.log("inviteFbFriends cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.log("inviteFbFriends error: " + error.getMessage());
            }
        });
        dialog.show(new GameRequestContent.Builder().setMessage(message).build());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any init there is no manager, so the result is dropped.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
