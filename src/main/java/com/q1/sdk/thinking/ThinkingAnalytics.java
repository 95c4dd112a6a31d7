/*
 * Sends start, resume and pause events to the ThinkingData library. init creates the library
 * instance from AppConfig's app id and server URL and keeps it. Each report method puts pid, the
 * device hash, radid, rsid and uuid (plus isFirst for start) into JSON and passes it to track.
 * Until init runs, every method returns silently with no log, and exceptions are printed rather
 * than thrown.
 */
package com.q1.sdk.thinking;

import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.q1.sdk.Q1PlatformSDK;
import com.q1.sdk.analytics.launch.LaunchState;
import com.q1.sdk.core.AccountUtil;
import com.q1.sdk.core.AppConfig;
import com.q1.sdk.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数数的入口类
 */
public class ThinkingAnalytics {
    /**
     * Created when the class loads, so getInstance needs no locking or null check.
     */
    private static final ThinkingAnalytics instance = new ThinkingAnalytics();

    /**
     * Null until init; it is assigned just before initialized becomes true, and track reads it
     * only after checking that flag.
     */
    private ThinkingAnalyticsSDK sdk;

    private boolean initialized = false;

    public static ThinkingAnalytics getInstance() {
        return instance;
    }

    /**
     * Starts the analytics SDK for the app; SdkContext.init calls it once.
     */
    public void init(Context context) {
        sdk = ThinkingAnalyticsSDK.sharedInstance(context, AppConfig.getAppId(), AppConfig.getServerUrl());
        initialized = true;
    }

    private ThinkingAnalyticsSDK getSdk() {
        return sdk;
    }

    public void reportResume() {
        if(!initialized){
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            // The key is lowercase pid here, while SensorsAnalytics sends the same value as PID.
            properties.put("pid", Q1PlatformSDK.pid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            properties.put("uuid", AccountUtil.getUuid());
            track("on_resume", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPause() {
        if(!initialized){
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("pid", Q1PlatformSDK.pid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            properties.put("uuid", AccountUtil.getUuid());
            track("on_pause", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportStart() {
        if(!initialized){
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            properties.put("pid", Q1PlatformSDK.pid());
            properties.put("imei_idfa", Q1PlatformSDK.imeiMD5());
            properties.put("radid", Q1PlatformSDK.radid());
            properties.put("rsid", Q1PlatformSDK.rsid());
            properties.put("uuid", AccountUtil.getUuid());
            // This reads the shared launch flag before AnalyticsDispatcher.onStart resets it to 0.
            properties.put("isFirst", LaunchState.getFirstFlag());
            track("on_start", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void track(String eventName, JSONObject properties) {
        if(!initialized){
            return;
        }

        try {
            // Any exception from the library is printed and swallowed, so a tracking failure does
            // not reach the lifecycle caller.
            getSdk().track(eventName,properties);
            Logger.log("eventName: " + eventName);
            Logger.log("properties: " + properties.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
