/*
 * Offers a visitor Google or Facebook sign-in to bind their account. Both login helpers are
 * initialized when the page is constructed. A successful Google sign-in leads to bindAccount with
 * bind type 2. An error code of 6 then either opens the bind hint dialog with the same token and
 * openid, or shows a toast, depending on AppConfig.isBindAllowed. Facebook is handed to
 * FacebookLogin after all dialogs are dismissed.
 */
package com.q1.sdk.ui;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.q1.sdk.callback.Q1UserInfo;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.FacebookLogin;
import com.q1.sdk.core.GoogleLogin;
import com.q1.sdk.core.ResourceUtil;
import com.q1.sdk.core.SdkContext;
import com.q1.sdk.core.SdkState;
import com.q1.sdk.core.UserInfoStore;
import com.q1.sdk.network.response.DefaultResponseCallback;
import com.q1.sdk.network.response.HttpRequest;

import org.json.JSONObject;

class VisitorLoginPage extends BasePage {

    private View googleButton;
    private View facebookButton;

    public VisitorLoginPage() {
        // Both helpers are initialized at construction, before any button can be clicked.
        GoogleLogin.getInstance().init();
        FacebookLogin.getInstance().init();
    }

    @Override
    public int getLayoutRes() {
        return ResourceUtil.getLayoutId("q1_layout_visitor_login_hint2");
    }

    @Override
    public int getTitleRes() {
        return ResourceUtil.getStringId("q1_visitor_hint");
    }

    @Override
    public boolean isBackVisible() {
        return false;
    }

    @Override
    public boolean isCloseVisible() {
        // The close control is hidden only when the login type is 2.
        return AppConfig.getLoginType() != 2;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);

        googleButton = root.findViewById(ResourceUtil.getViewId("q1visitorhint_google"));
        facebookButton = root.findViewById(ResourceUtil.getViewId("q1visitorhint_facebook"));
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All dialogs close before the Google flow starts, so this page is already gone
                // when the callbacks run.
                DialogManager.dismissAll();
                GoogleLogin.getInstance().login(SdkContext.getInstance().getContext(), new GoogleLogin.LoginCallback() {
                    @Override
                    public void onSuccess(final String token, String email, final String openid) {
                        Log.d("Dana", "Google Login onSuccess token: " + token);
                        Log.d("Dana", "Google Login onSuccess openid: " + openid);
                        Log.d("Dana", "Google Login onSuccess email: " + email);
                        // The first two flags are true and false, the pid is sent as a string, and
                        // bind type 2 is reused for the hint dialog below.
                        HttpRequest.bindAccount(true, false, String.valueOf(AppConfig.getPid()), token, "2", openid, new DefaultResponseCallback(){

                            @Override
                            public void onSuccess(JSONObject object) {
                                super.onSuccess(object);
                                UserInfoStore.getInstance().saveUserInfo(Q1UserInfo.createFromExisting());
                                Toast.makeText(SdkContext.getInstance().getContext(), ResourceUtil.getStringId("q1_tourist_binded_success"), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int errorCode, int messageResId) {
                                // Code 6 gets its own handling, and every other code falls back to
                                // the default.
                                if (errorCode == 6) {
                                    DialogManager.dismissCurrent();
                                    if (AppConfig.isBindAllowed()) {
                                        // The same pid, token, bind type and openid are handed on
                                        // to the hint dialog for this Google account.
                                        DialogManager.showBindedHint(true, String.valueOf(AppConfig.getPid()), token, "2", openid);
                                    } else {
                                        // Any exception while building or showing the toast is
                                        // swallowed. The message is formatted with Google as its
                                        // argument.
                                        try {
                                            String message = SdkContext.getInstance().getActivity().getResources().getString(ResourceUtil.getStringId("q1_tourist_binded_toast"), "Google");
                                            Toast.makeText(SdkContext.getInstance().getContext(), message, Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {

                                        }
                                    }
                                } else {
                                    super.onFailure(errorCode, messageResId);
                                }
                            }
                        }, getPendingRequest());
                    }

                    @Override
                    public void onFailure() {
                        Log.e("Dana", "Google Login onFailure");
                        // A sign-in failure without a code is reported as code 1. onError passes
                        // the helper's own code with the same message resource.
                        UserInfoStore.getInstance().notifyFailure(1, ResourceUtil.getStringId("Q1_Resp_Login_N1"));
                    }

                    @Override
                    public void onError(int code) {
                        UserInfoStore.getInstance().notifyFailure(code, ResourceUtil.getStringId("Q1_Resp_Login_N1"));
                    }
                });
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissAll();
                // The second argument is true, and the result is handled inside FacebookLogin, not
                // on this page.
                FacebookLogin.getInstance().login(SdkContext.getInstance().getContext(), true);
            }
        });
    }
}
