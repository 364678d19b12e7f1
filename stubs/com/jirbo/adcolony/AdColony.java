package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AdColony ad SDK: it shows no ads and grants no reward on its own. It keeps the
 * reward listeners; only a call to notifyReward reaches them, made by a test or by the wallpaper run
 * (RunWallpaper), which stands for a watched rewarded video there.
 */
public class AdColony {
    private static final List<AdColonyV4VCListener> listeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        Log.i("AdColony", "configured " + appId);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        listeners.add(listener);
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }

    /** For a test or the wallpaper run only: hands a reward result to every listener, as the SDK would after a video. */
    public static void notifyReward(boolean success) {
        AdColonyV4VCReward reward = new AdColonyV4VCReward(success);
        for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(listeners)) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}
