/*
 * Asks the user to confirm before unlocking an item, then calls FishApplication.startUnlock with
 * the product id taken from the clicked view's tag. Declining only sends an analytics event and
 * dismisses the dialog. One instance can serve many rows, since the item comes from the view
 * rather than from a field.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velrilio.live.wallpaper.R;

public class UnlockClickListener implements View.OnClickListener {
    private Activity activity;
    private FishApplication application;

    /**
     * The activity is kept because the confirmation dialog needs it as its context.
     */
    public UnlockClickListener(Activity activity) {
        this.activity = activity;
        this.application = FishApplication.getInstance();
    }


    @Override
    public void onClick(View v) {
        // The tag must be a String product id, or the cast throws. It is final so the dialog's
        // button listener can capture it.
        final String item = (String) v.getTag();
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.app_name);
        alert.setMessage(R.string.unlock_fish_confirmation_dialog_text);
        alert.setPositiveButton(R.string.unlock_confirmation_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Crashlytics.log("Starting unlock for: " + item);
                // Only a confirmed click reaches startUnlock. Closing the dialog any other way
                // starts nothing.
                application.startUnlock(item);
            }
        });

        alert.setNegativeButton(R.string.unlock_confirmation_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Tracker tracker = FishApplication.getTracker();
                // Only the "No" button is reported to analytics. The "Yes" path logs to
                // Crashlytics instead.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Unlock")
                        .setAction("Unlock dialog 'No' clicked")
                        .build());
                // Canceled.
                dialog.dismiss();
            }
        });

        alert.show();
    }
}
