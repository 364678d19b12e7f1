package com.bugsense.trace;

import android.util.Log;

/**
 * Stand-in for the BugSense crash reporting SDK: it reports nothing anywhere and only logs what
 * it is given.
 */
public class BugSenseHandler {
    private static final String TAG = "BugSense";

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i(TAG, "breadcrumb: " + breadcrumb);
    }

    public static void sendEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void sendExceptionMessage(String key, String value, Exception exception) {
        Log.w(TAG, key + ": " + value, exception);
    }
}
