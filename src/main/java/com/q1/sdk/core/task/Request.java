/*
 * Runs a Callable on a chosen executor, wrapped as a Runnable that first checks an optional
 * DialogCallback token. A cancelled token makes the task skip. Otherwise the result is dropped, a
 * NetworkException goes to the one static error listener, any other exception is printed, and the
 * token is marked finished.
 */
package com.q1.sdk.core.task;

import android.os.Handler;
import android.os.Looper;

import com.q1.sdk.core.callback.DialogCallback;
import com.q1.sdk.core.http.NetworkException;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * A task run on an executor. A task with a cancelled token is skipped; a NetworkException goes to
 * the error listener.
 */
public class Request<T> implements Runnable {

    public interface ErrorListener {
        void onError(Request<?> request, NetworkException error);
    }

    /**
     * Posts to the main looper, so tasks run on the UI thread in the order they were posted.
     */
    public static final Executor UI_THREAD_EXECUTOR = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    };

    /**
     * One listener for every request, written from any thread and read on the thread each task
     * runs on.
     */
    private static volatile ErrorListener errorListener;

    private final Callable<T> callable;
    private final DialogCallback token;

    private Request(Callable<T> callable, DialogCallback token) {
        this.callable = callable;
        this.token = token;
    }

    public static void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public static <T> Request<T> call(Callable<T> callable, Executor executor) {
        return call(callable, executor, null);
    }

    public static <T> Request<T> call(Callable<T> callable, Executor executor, DialogCallback token) {
        Request<T> request = new Request<T>(callable, token);
        // Execution starts at once, so a direct executor would run the task before call returns.
        executor.execute(request);
        return request;
    }

    @Override
    public void run() {
        // A cancelled token returns here, before the try, so finish is not called again.
        if (token != null && token.isCancelled())
            return;
        try {
            callable.call();
        } catch (NetworkException e) {
            if (errorListener != null)
                errorListener.onError(this, e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (token != null)
                token.finish();
        }
    }
}
