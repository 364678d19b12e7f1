package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK: it reports nothing anywhere and only logs what it is given.
 */
public class Crashlytics {
    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
