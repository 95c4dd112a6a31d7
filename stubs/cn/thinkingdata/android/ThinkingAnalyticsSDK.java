// Stand-in for the ThinkingData analytics SDK (stubs/): one instance per app id, keeping what it tracks.
package cn.thinkingdata.android;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThinkingAnalyticsSDK {

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    public final List<String> trackedEvents = new ArrayList<>();
    public final List<JSONObject> trackedProperties = new ArrayList<>();

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            instances.put(appId, sdk);
        }
        return sdk;
    }

    /**
     * This only records the event in memory, whereas the ThinkingData SDK queues it for upload to
     * its server.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        trackedEvents.add(eventName);
        trackedProperties.add(properties);
    }
}
