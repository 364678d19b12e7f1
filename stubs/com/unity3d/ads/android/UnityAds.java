package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity Ads SDK: it shows no ads.
 */
public class UnityAds {
    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        Log.i("UnityAds", "init " + gameId);
    }

    public static void changeActivity(Activity activity) {
    }
}
