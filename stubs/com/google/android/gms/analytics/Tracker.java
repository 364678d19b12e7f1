package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: nothing leaves the device; the screen name and every
 * hit are kept and logged.
 */
public class Tracker {
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.i("Analytics", screenName + ": " + hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
