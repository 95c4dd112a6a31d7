// Stand-in for Facebook's game request dialog (stubs/): opens the request screen for result and reads the request id it gives back.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    public static class Result {

        private final String requestId;

        public Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private static final int REQUEST_CODE = 64208;

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data != null && data.getStringExtra("request_id") != null) {
                    callback.onSuccess(new Result(data.getStringExtra("request_id")));
                } else {
                    callback.onError(new FacebookException(data == null ? null : data.getStringExtra("error")));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        // Sends an intent for result to whatever activity answers this action, with no canShow
        // check, whereas the Facebook SDK opens its own request dialog.
        Intent intent = new Intent("com.facebook.GAME_REQUEST").putExtras(content.getExtras());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
