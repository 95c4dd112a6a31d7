/*
 * Forwards each lifecycle moment to the ThinkingData tracker first and then the Sensors tracker.
 * onStart also resets the launch flag that both trackers put in their start event.
 */
package com.q1.sdk;

import com.q1.sdk.analytics.launch.LaunchState;
import com.q1.sdk.sensors.SensorsAnalytics;
import com.q1.sdk.thinking.ThinkingAnalytics;

/**
 * 分发给其他第三方数据
 */
public class AnalyticsDispatcher {
    /**
     * 数数和神策的默认调用场景
     */
    public static void onStart() {
        ThinkingAnalytics.getInstance().reportStart();
        SensorsAnalytics.getInstance().reportStart();

        //清除首次启动标记
        LaunchState.setFirstFlag(0);
    }

    public static void onResume() {
        ThinkingAnalytics.getInstance().reportResume();
        SensorsAnalytics.getInstance().reportResume();
    }

    public static void onPause() {
        ThinkingAnalytics.getInstance().reportPause();
        SensorsAnalytics.getInstance().reportPause();
    }
}
