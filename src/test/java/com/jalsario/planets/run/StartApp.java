package com.jalsario.planets.run;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.MainSettings;
import com.jalsario.planets.application.OpenDialog;
import com.jalsario.planets.application.SceneSelectionSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, its host here: FishApplication, the launcher OpenDialog,
 * MainSettings and the scene list, printing what each screen shows.
 * Run: mvn -q test -Dtest=StartApp (add -DraterDue=true to start with the rate prompt due)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("== FishApplication: current scene " + FishApplication.getInstance().getCurrentScene().getName());
        if (Boolean.getBoolean("raterDue")) {
            // The rate prompt's stored state past both limits: 6 launches, the first 8 days ago.
            RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
                    .putLong("date_firstlaunch", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit();
        }
        show("OpenDialog", Robolectric.buildActivity(OpenDialog.class).setup().get());
        MainSettings main = Robolectric.buildActivity(MainSettings.class).setup().get();
        // Parse answers from the local datastore, then from the server at parse_server_url.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        show("MainSettings", main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog over MainSettings");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        show("SceneSelectionSettings", Robolectric.buildActivity(SceneSelectionSettings.class).setup().get());
    }

    static void show(String screen, Activity activity) {
        System.out.println("== " + screen);
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
