// Stand-in for the Sensors Analytics SDK (stubs/): started once, keeping what it tracks.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SensorsDataAPI {

    private static SensorsDataAPI instance;

    public final List<String> trackedEvents = new ArrayList<>();
    public final List<JSONObject> trackedProperties = new ArrayList<>();

    /** Starts the SDK on first call; later calls return the started one. */
    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl) {
        if (instance == null) {
            instance = new SensorsDataAPI();
        }
        return instance;
    }

    /** The started SDK, or null before sharedInstance(Context, String). */
    public static synchronized SensorsDataAPI sharedInstance() {
        return instance;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        trackedEvents.add(eventName);
        trackedProperties.add(properties);
    }
}
