package com.jalsario.planets.application;

import android.app.Activity;
import android.view.View;

import com.crashlytics.android.Crashlytics;

/**
 * Click handler for buy buttons. The clicked view's tag must hold the scene's product id.
 */
public class BuyClickListener implements View.OnClickListener {
    private Activity activity;
    private FishApplication application;

    public BuyClickListener(Activity activity) {
        this.activity = activity;
        this.application = FishApplication.getInstance();
    }

    @Override
    public void onClick(View v) {
        String item = (String) v.getTag();
        Crashlytics.log("Starting purchase for: " + item);
        application.purchase(activity, item);
    }
}
