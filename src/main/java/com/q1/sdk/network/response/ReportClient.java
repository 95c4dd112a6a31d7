package com.q1.sdk.network.response;

import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.http.NetworkException;

import java.util.HashMap;

/**
 * Posts one report to the server's report path for its tag. It runs on the caller's thread.
 */
class ReportClient {
    static void send(int tag, HashMap<String, Object> params) throws NetworkException {
        HttpRequest.exchange(AppConfig.getServerUrl() + "report/" + tag, params);
    }
}
