/*
 * Request error listener that only prints the stack trace of each NetworkException.
 */
package com.q1.sdk.core;

import com.q1.sdk.core.http.NetworkException;
import com.q1.sdk.core.task.Request;

class ErrorPrinter implements Request.ErrorListener {

    @Override
    public void onError(Request<?> request, NetworkException error) {
        error.printStackTrace();
    }

}
