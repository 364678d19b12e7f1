/*
 * Tests, under Robolectric, the launcher dialog's buttons and the rate prompt shown over
 * MainSettings. The first test clicks through OpenDialog, checks each intent it starts, and checks
 * that a result for the preview request finishes the dialog. The rate tests seed the "apprater"
 * shared preferences with a launch count and a first-launch time through storeLaunches, start
 * MainSettings, and read the latest dialog through ShadowDialog to follow the like-us, rate and
 * feedback branches. tearDown runs ParseReset.reset() after every test.
 */
package com.jalsario.planets.application;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.jalsario.planets.wallpaper.AquariumWallpaper;
import com.parse.ParseReset;
import com.velrilio.live.wallpaper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome dialog and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    /**
     * Milliseconds in one day (86,400,000), used to backdate the first-launch time by whole days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @After
    public void tearDown() {
        ParseReset.reset();
    }

    @Test
    public void welcomeDialogOpensPreviewStorePagesAndClosesOnResult() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first findViewById.
        OpenDialog dialog = Robolectric.buildActivity(OpenDialog.class).setup().get();
        ShadowActivity shadow = shadowOf(dialog);
        assertEquals("Open wallpaper", ((TextView) dialog.findViewById(R.id.wallpaper_button)).getText().toString());
        assertEquals(dialog.getString(R.string.thx_open), ((TextView) dialog.findViewById(R.id.wallpaper_text)).getText().toString());

        dialog.findViewById(R.id.wallpaper_button).performClick();
        // The preview is started for a result, so it is read from the queue of for-result starts
        // together with its request code, which the end of the test answers.
        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.intent.getAction());
        assertEquals(new ComponentName(dialog, AquariumWallpaper.class),
                preview.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(1, preview.requestCode);

        dialog.findViewById(R.id.wallpaper_settings).performClick();
        // getNextStartedActivity takes the next intent from the shadow's queue, so each click is
        // checked against the intent it started, in click order.
        assertEquals("market://details?id=com.example.animatedlights", shadow.getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.wallpaper_imageMore).performClick();
        assertEquals("market://search?q=pub:exampledev", shadow.getNextStartedActivity().getDataString());

        assertFalse(dialog.isFinishing());
        // Any result for the preview request finishes the dialog, even RESULT_CANCELED with no
        // data; isFinishing was false just before.
        shadow.receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
        assertTrue(dialog.isFinishing());
    }

    /**
     * The prompt keeps its state here under the keys launch_count, date_firstlaunch and
     * dontshowagain.
     */
    private static SharedPreferences raterPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    private static void storeLaunches(long count, long firstLaunch) {
        // commit() writes synchronously, so the next activity start reads these values.
        raterPrefs().edit().putLong("launch_count", count).putLong("date_firstlaunch", firstLaunch).commit();
    }

    private static Dialog startMainScreen() {
        Robolectric.buildActivity(MainSettings.class).setup();
        // Null means no dialog has been shown yet in this test.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    private static String text(Dialog dialog) {
        // Every prompt dialog shows its title in R.id.dialog_text, which is how the tests tell the
        // dialogs apart.
        return ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString();
    }

    @Test
    public void promptNeedsSevenLaunchesAndSevenDays() {
        // Trace of the limits: stored 5 becomes 6 on start, which is too few launches; stored 6
        // becomes 7 but the first launch was only 6 days ago, so it is too soon; stored 6 with 8
        // days gives 7 launches and 8 days, and the prompt shows.
        long now = System.currentTimeMillis();
        storeLaunches(5, now - 8 * DAY);
        assertNull(startMainScreen());
        // Each start of MainSettings adds one to launch_count before the check.
        assertEquals(6, raterPrefs().getLong("launch_count", 0));

        storeLaunches(6, now - 6 * DAY);
        assertNull(startMainScreen());

        storeLaunches(6, now - 8 * DAY);
        Dialog likeUs = startMainScreen();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_like_title), text(likeUs));
    }

    @Test
    public void likeUsYesThenRateOpensStoreAndStopsPrompt() {
        storeLaunches(6, System.currentTimeMillis() - 8 * DAY);
        // Yes on the like-us dialog opens the rate dialog, which becomes the latest dialog.
        click(startMainScreen(), R.id.dialog_button_yes);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_rate_title), text(rate));
        click(rate, R.id.dialog_button_yes);
        assertEquals("market://details?id=com.jalsario.fishes.pro.wallpaper",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Rating stores dontshowagain as true, so the prompt is not offered again.
        assertTrue(raterPrefs().getBoolean("dontshowagain", false));
    }

    @Test
    public void rateNoRestartsTheCount() {
        storeLaunches(6, System.currentTimeMillis() - 8 * DAY);
        click(startMainScreen(), R.id.dialog_button_yes);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_button_no);
        // The default of -1 tells a stored 0 apart from a missing key; No resets the cycle instead
        // of stopping it.
        assertEquals(0, raterPrefs().getLong("launch_count", -1));
        // Any timestamp written during the test is within the last day.
        assertTrue(raterPrefs().getLong("date_firstlaunch", 0) > System.currentTimeMillis() - DAY);
        assertFalse(raterPrefs().getBoolean("dontshowagain", false));
    }

    @Test
    public void likeUsNoThenFeedbackOpensMailChooserAndStopsPrompt() {
        storeLaunches(6, System.currentTimeMillis() - 8 * DAY);
        // No on the like-us dialog leads to the feedback dialog instead of the rate dialog.
        click(startMainScreen(), R.id.dialog_button_no);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_feedback_title), text(feedback));
        click(feedback, R.id.dialog_button_yes);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser as EXTRA_INTENT, and its data is a mailto URI
        // that carries a subject query.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:feedback@mail.example?subject="));
        assertTrue(raterPrefs().getBoolean("dontshowagain", false));
    }
}
