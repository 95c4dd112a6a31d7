/*
 * Gates log output through Android's Log. log and info write at info level only while logcat is
 * on. debug writes at debug level only while both logcat and debug are on. Both switches start
 * off, so nothing is written until setLogcat(true).
 */
package com.q1.sdk.core;

import android.util.Log;

/**
 * SDK log output. Nothing reaches logcat while logcat is off, and debug lines only while debug is
 * on.
 */
public final class Logger {
    private static final String TAG = "Q1SDK";
    private static boolean logcat;
    private static boolean debug;

    public static void setLogcat(boolean enable) {
        logcat = enable;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void log(String msg) {
        logWithTag(TAG, msg);
    }

    public static void log(String tag, String msg) {
        logWithTag(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        if (logcat)
            Log.i(tag, msg);
    }

    public static void info(String msg) {
        logWithTag(TAG, msg);
    }

    public static void info(String tag, String msg) {
        logWithTag(tag, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (logcat && debug)
            Log.d(tag, msg);
    }
}
