package com.q1.sdk.core.callback;

/**
 * Handle of one page's requests. Cancelling it stops pending responses from being dispatched; the
 * request layer marks it finished once a response has been handled.
 */
public class DialogCallback {
    private volatile boolean cancelled;
    private volatile boolean finished;

    public void cancel() {
        cancelled = true;
        finished = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public void finish() {
        finished = true;
    }

    /**
     * The token that Request.call checks before it runs a task.
     */
    public DialogCallback getToken() {
        return this;
    }
}
