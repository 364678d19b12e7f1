package com.jirbo.adcolony;

import android.util.Log;

/**
 * Stand-in for AdColony's rewarded-video (V4VC) ad: show() plays nothing and grants no reward.
 */
public class AdColonyV4VCAd {
    private final String zoneId;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public void show() {
        Log.i("AdColony", "no video to show in zone " + zoneId);
    }
}
