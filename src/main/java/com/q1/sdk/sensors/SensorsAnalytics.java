/*
 * Sends start, resume and pause events to the Sensors Analytics library. init starts the library
 * with AppConfig's server URL and sets a flag. Each report method builds a JSON object with PID,
 * the device hash, radid, rsid and uuid (plus isFirst for start) and hands it to track. track
 * fetches the library's shared instance, sends the event and logs it. Before init, every report is
 * dropped with a log line, and caught failures are logged instead of thrown.
 */
package com.q1.sdk.sensors;

import android.content.Context;
import android.util.Log;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.analytics.launch.LaunchState;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsAnalytics {
    private static final String TAG = "SensorsAnalytics";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private static volatile SensorsAnalytics instance;

    /**
     * Only init sets this, and nothing clears it. reportPause, reportStart and track all check it
     * before sending.
     */
    private boolean initialized = false;

    private SensorsAnalytics() {
    }

    public static SensorsAnalytics getInstance() {
        if (instance == null) {
            synchronized (SensorsAnalytics.class) {
                if (instance == null) {
                    instance = new SensorsAnalytics();
                }
            }
        }
        return instance;
    }


    /**
     * Starts the Sensors SDK; SdkContext.init calls it once.
     */
    public void init(Context context) {
        SensorsDataAPI.sharedInstance(context, AppConfig.getServerUrl());
        initialized = true;
    }

    private SensorsDataAPI getSensorsApi() {
        // If the lookup below throws, api stays null. track's call on it then throws, and track's
        // own catch logs it.
        SensorsDataAPI api = null;
        try {
            // throws when the Sensors SDK is not present
            SensorsDataAPI.class.getMethod("sharedInstance");
            api = SensorsDataAPI.sharedInstance();
        } catch (Exception e) {

        }
        return api;
    }

    /**
     * This method has no init check of its own. The properties are still built, and track drops
     * them with a log line if init has not run.
     */
    public void reportResume() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("PID", Q1PlatformSDK.pid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            properties.put("uuid", AccountUtil.getUuid());
            track("on_resume", properties);
        } catch (JSONException e) {
            Log.d(TAG,"onResume: Exception");
        }

    }

    public void reportPause() {
        if(!initialized){
            Logger.log("please init first....");
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("PID", Q1PlatformSDK.pid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            properties.put("uuid", AccountUtil.getUuid());
            track("on_pause", properties);
        } catch (Exception e) {
            Log.d(TAG,"onPause: Exception");
        }
    }

    public void reportStart() {
        if(!initialized){
            Logger.log("please init first....");
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            properties.put("PID", Q1PlatformSDK.pid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            properties.put("uuid", AccountUtil.getUuid());
            // When called from AnalyticsDispatcher.onStart, this read happens before the flag is
            // cleared.
            properties.put("isFirst", LaunchState.getFirstFlag());
            track("on_start", properties);
        } catch (JSONException e) {
            Log.d(TAG,"onStart: Exception");
        }
    }

    private void track(String eventName, JSONObject properties) {
        if(!initialized){
            Logger.log("please init first....");
            return;
        }

        try {
            SensorsDataAPI sdk = getSensorsApi();
            // Any exception from this call, including one from a null api, is caught and logged
            // below instead of propagating to the lifecycle caller.
            sdk.track(eventName, properties);
            Log.d(TAG,"eventName: " + eventName);
            Log.d(TAG,"properties: " + properties.toString());
        } catch (Exception e) {
            Log.d(TAG,"track:" + eventName + " Exception");
        }
    }
}
