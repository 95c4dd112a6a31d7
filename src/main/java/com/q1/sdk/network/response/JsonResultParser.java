package com.q1.sdk.network.response;

import org.json.JSONObject;

/**
 * Reads the common fields of a server answer.
 */
public final class JsonResultParser {
    public static int parseCode(JSONObject json) {
        return json == null ? -1 : json.optInt("code", -1);
    }

    public static int parseFlag(JSONObject json) {
        return json == null ? 0 : json.optInt("flag", 0);
    }
}
