package com.q1.sdk.permission;

/**
 * Goes on with a request that waits for its rationale.
 */
public interface RequestExecutor {
    void execute();
}
