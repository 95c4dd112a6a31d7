package com.q1.sdk.core.http;

import java.io.IOException;

/**
 * A failed exchange with the server.
 */
public class NetworkException extends IOException {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
