/*
 * Builds Request tasks that run on the UI thread executor: one shows a dialog, one does nothing,
 * and dispatchResponse reads the code from a JSON result and calls the business callback. The
 * shared static ResponseCodeResolver decides success and picks the message resource id passed to
 * onFailure.
 */
package com.q1.sdk.network.response;

import com.q1.sdk.core.Logger;
import com.q1.sdk.core.callback.DialogCallback;
import com.q1.sdk.core.task.Request;
import com.q1.sdk.ui.DialogManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Response result dispatcher
 */
public final class ResponseDispatcher {

    /**
     * Response code resolver
     */
    private static ResponseCodeResolver codeResolver = ResponseCodeResolver.getInstance();

    /**
     * The callback argument is unused; the task completes with null on the UI thread executor and
     * has no other effect.
     */
    static Request<Void> emptyTask(final DialogCallback callback) {
        return Request.call(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                return null;
            }
        }, Request.UI_THREAD_EXECUTOR);
    }

    static Request<Void> runOnUiThread(final DialogCallback callback) {
        return Request.call(new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                DialogManager.showDialogWithCallback(callback);
                return null;
            }
        }, Request.UI_THREAD_EXECUTOR);
    }

    /**
     * 调用{@link ResponseCallback#onSuccess(JSONObject)}
     *
     * @param json           Server's json result
     * @param cmd            Commands, 用来定位不用的响应handle
     * @param callback       业务层回调
     * @param dialogCallback 提供执行任务所需的 token
     */
    static Request<Void> dispatchResponse(final JSONObject json,
                                          final int cmd,
                                          final ResponseCallback callback,
                                          final DialogCallback dialogCallback) {

        // dialogCallback must be non-null, since its token is read while the task is being built
        // and handed to Request.call together with the executor.
        return Request.call(new Callable<Void>() {

            @Override
            public Void call() throws Exception {

                int code = JsonResultParser.parseCode(json);
                Logger.log("InnerCallbackParser code:" + code);
                // With a null callback the code is still parsed and logged, but nothing else
                // happens.
                if (callback != null) {
                    // On failure, commands 25 and 26 use the order key table and all others the
                    // general one, so an unmapped command makes the task throw.
                    if (codeResolver.isSuccess(code)) {
                        callback.onSuccess(json);
                    } else {
                        // 根据服务器端返回的code码取得相应的错误提示信息
                        callback.onFailure(code, cmd == 25 || cmd == 26
                                ? codeResolver.resolveOrderMessage(cmd, code) : codeResolver.resolveMessage(cmd, code));
                    }
                }
                return null;
            }
        }, Request.UI_THREAD_EXECUTOR, dialogCallback.getToken());
    }
}
