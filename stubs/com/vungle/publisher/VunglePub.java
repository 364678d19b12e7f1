package com.vungle.publisher;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Vungle ad SDK: it shows no ads.
 */
public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        Log.i("Vungle", "init " + appId);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
