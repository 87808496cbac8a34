package com.obrito.plugin.utility;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The plug-in's log: android.util.Log behind one switch that the host turns on and off
 * (SynchronyPlugIn.enableLogging / disableLogging).
 */
public final class SypiLog {

    private static final String DEFAULT_TAG = "Sypi";
    private static volatile boolean loggingIsEnabled = true;

    private SypiLog() {
    }

    public static void setLoggingIsEnabled(boolean enabled) {
        loggingIsEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingIsEnabled;
    }

    private static String tag(String tag) {
        return tag == null || tag.isEmpty() ? DEFAULT_TAG : tag;
    }

    public static void d(String tag, String message) {
        if (loggingIsEnabled) Log.d(tag(tag), String.valueOf(message));
    }

    public static void i(String tag, String message) {
        if (loggingIsEnabled) Log.i(tag(tag), String.valueOf(message));
    }

    public static void w(String tag, String message) {
        if (loggingIsEnabled) Log.w(tag(tag), String.valueOf(message));
    }

    public static void e(String tag, String message) {
        if (loggingIsEnabled) Log.e(tag(tag), String.valueOf(message));
    }

    public static void logStackTrace(Throwable throwable) {
        if (loggingIsEnabled && throwable != null) Log.e(DEFAULT_TAG, Log.getStackTraceString(throwable));
    }

    /** The message, or the fallback when the message is null or empty. */
    public static String checkString(String message, String fallback) {
        return message == null || message.isEmpty() ? fallback : message;
    }

    /** "Class.method" of the caller of the method that calls this. */
    public static String callingMethod() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) return "";
        return stack[2].getClassName() + "." + stack[2].getMethodName();
    }

    /** The intent's action and extras as one line. */
    public static String logIntentData(Intent intent) {
        if (intent == null) return "null";
        StringBuilder text = new StringBuilder("action=").append(intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(", ").append(key).append('=').append(extras.get(key));
            }
        }
        return text.toString();
    }
}
