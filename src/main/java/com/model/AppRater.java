/*
 * Decides at each app launch whether to ask the user for a rating, using counters kept in the
 * private "apprater" SharedPreferences, then drives a small tree of dialogs. app_launched counts
 * launches and records the first launch time; once both thresholds are met it shows a like-us
 * dialog, whose buttons lead to a rate-us or a leave-feedback dialog. Each button logs an "App
 * Rater" analytics event. A final answer either sets dontshowagain for good or resets the counters
 * so the wait starts over.
 */
package com.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.ui.RateDialog;
import com.velrilio.live.wallpaper.R;

/**
 * Shows a rate dialog once the app has been launched often enough and long enough.
 */
public class AppRater {
    /**
     * The rate dialog is only shown once both LAUNCHES_UNTIL_PROMPT and DAYS_UNTIL_PROMPT are
     * reached
     */
    private final static String APP_TITLE = "Aquarium 3D Live Wallpaper Pro"; // App Name
    private final static String APP_PNAME = "com.jalsario.fishes.pro.wallpaper";// Package Name

    private final static int DAYS_UNTIL_PROMPT = 7;// Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 7;// Min number of launches

    private static SharedPreferences prefs;
    /**
     * Shared static state: prefs is reassigned on every app_launched call, editor only once the
     * dontshowagain check passes, and the dialog listeners later write and commit through this
     * same editor.
     */
    private static SharedPreferences.Editor editor;

    public static void app_launched(Context context) {
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // Once a listener sets dontshowagain, launches stop being counted and no dialog appears;
        // nothing in this class clears the flag.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        // The count is stored even when no dialog is shown: the first call stores 1, and the
        // seventh stores 7 and passes the launch test.
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A missing key reads as 0, so the current time is stored only on the first counted
        // launch; the reset listeners later overwrite it with a non-zero time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The window 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms is computed in int, which holds
            // up to 24 days (2,073,600,000 ms) but overflows at 25. For a first launch at T, a
            // seventh launch at T + 8 days passes, and one at T + 3 days waits.
            if (System.currentTimeMillis() >= date_firstLaunch
                + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // Showing the dialog leaves the counters unchanged, so every later launch that
                // still meets both thresholds shows it again until a button resets the counters or
                // sets dontshowagain.
                showRateDialog(context, editor);
                Tracker tracker = FishApplication.getTracker();
                tracker.send(new HitBuilders.EventBuilder().setCategory("App Rater")
                    .setAction("Launch rate flow").build());
            }
        }

        editor.commit();
    }

    /**
     * The later listeners save only through the static editor and skip saving while it is null,
     * which is the case before any app_launched call has got past the dontshowagain check.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        RateDialog likeUsDialog = new RateDialog(context, R.string.dialog_like_title,
            R.string.dialog_like_us_yes, R.string.dialog_like_us_no,
            new LikeUsYesListener(context), new LikeUsNoListener(context));
        likeUsDialog.show();
    }

    private static class LikeUsYesListener implements View.OnClickListener {
        private Context context;

        public LikeUsYesListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Tracker tracker = FishApplication.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("App Rater")
                .setAction("Like us 'Yes' clicked").build());

            RateDialog rateUsDialog = new RateDialog(context, R.string.dialog_rate_title,
                R.string.dialog_rate_us_yes, R.string.dialog_rate_us_no,
                new RateUsYesListener(context), new RateUsCancelListener());
            rateUsDialog.show();
        }
    }
    private static class RateUsYesListener implements View.OnClickListener {
        private Context context;

        public RateUsYesListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Tracker tracker = FishApplication.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("App Rater")
                .setAction("Rate us 'Yes' clicked").build());

            // With dontshowagain set, every later app_launched returns before counting, so the
            // prompt never comes back.
            if (editor != null) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                                                           + APP_PNAME)));
        }
    }

    /**
     * Declining to rate restarts both waits instead of stopping the prompts.
     */
    private static class RateUsCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Tracker tracker = FishApplication.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("App Rater")
                .setAction("Rate us 'No' clicked").build());

            if (editor != null) {
                // Zero launches and a first launch of now mean seven more launches and seven more
                // days. Declined at time N, the next prompt comes on the seventh launch at or
                // after N + 7 days.
                editor.putLong("launch_count", 0);
                editor.putLong("date_firstlaunch", System.currentTimeMillis());

                editor.commit();
            }
        }
    }

    private static class LikeUsNoListener implements View.OnClickListener {
        private Context context;

        public LikeUsNoListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Tracker tracker = FishApplication.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("App Rater")
                .setAction("Like us 'No' clicked").build());

            // Declining the first question leads to a feedback request instead of the store.
            RateDialog leaveFeedbackDialog = new RateDialog(context, R.string.dialog_feedback_title,
                R.string.dialog_leave_feedback_yes, R.string.dialog_leave_feedback_no,
                new LeaveFeedbackYesListener(context), new LeaveFeedbackCancelListener());
            leaveFeedbackDialog.show();
        }
    }
    
    private static class LeaveFeedbackYesListener implements View.OnClickListener {
        private Context context;

        public LeaveFeedbackYesListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Tracker tracker = FishApplication.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("App Rater")
                .setAction("Leave feedback 'Yes' clicked").build());

            // Agreeing to give feedback stops future prompts, the same as agreeing to rate.
            if (editor != null) {
                editor.putBoolean("dontshowagain", true);
                editor.commit();
            }

            // Uri.encode percent-encodes the subject so the spaces in the title survive inside the
            // mailto: URI.
            String uriText =
                "mailto:feedback@mail.example" + "?subject=" + Uri.encode(APP_TITLE + " Feedback");

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            Uri uri = Uri.parse(uriText);
            intent.setData(uri);
            context.startActivity(Intent.createChooser(intent, "Send Feedback"));
        }
    }

    private static class LeaveFeedbackCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Tracker tracker = FishApplication.getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("App Rater")
                .setAction("Leave feedback 'No' clicked").build());

            if (editor != null) {
                // Declining feedback resets the counters the same way as declining to rate.
                editor.putLong("launch_count", 0);
                editor.putLong("date_firstlaunch", System.currentTimeMillis());

                editor.commit();
            }
        }
    }
}
