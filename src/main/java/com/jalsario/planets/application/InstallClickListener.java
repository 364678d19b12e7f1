/*
 * Opens the store page of the app named by the clicked view's tag, then records the click as a
 * cross-promotion analytics event.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

/**
 * Click handler for install buttons. The clicked view's tag must hold the app's package name; its
 * store page opens.
 */
public class InstallClickListener implements View.OnClickListener {
    private Activity activity;

    public InstallClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String packageName = (String) v.getTag();
        // Tries the store app's market link first. If no activity can handle it, the same page
        // opens through the web link instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
        // The event is sent after either link opens, with the package name in its action.
        FishApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Cross-promotion")
                .setAction("Scenes screen. navigated to " + packageName)
                .build());
    }
}
