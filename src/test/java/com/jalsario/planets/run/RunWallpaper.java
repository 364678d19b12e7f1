package com.jalsario.planets.run;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalsario.planets.TestSupport;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.MainSettings;
import com.jalsario.planets.application.SceneListTest;
import com.jalsario.planets.application.SceneSelectionSettings;
import com.jalsario.planets.wallpaper.HeadlessHost;
import com.jirbo.adcolony.AdColony;

import com.velrilio.live.wallpaper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the live wallpaper under Robolectric: creates the AquariumWallpaper service, runs its
 * FishGame on libGDX's headless backend (HeadlessHost), renders, drags, then unlocks, downloads and
 * picks Nebula in the scene list as a user would, and prints what was loaded and where the camera went.
 * Needs the README's scene-download server. Run: mvn -q test -Dtest=RunWallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class RunWallpaper {
    @Test
    public void run() throws Exception {
        FishApplication application = FishApplication.getInstance();
        String zip = application.getString(R.string.scenes_url) + "1/nebula.zip";
        try {
            if (((HttpURLConnection) new URL(zip).openConnection()).getResponseCode() != 200) {
                throw new IOException("answered " + zip + " without the file");
            }
        } catch (IOException e) {
            throw new AssertionError("Start the scene-download server first (python3 -m http.server 8765"
                    + " --bind localhost --directory src/test/resources): " + e.getMessage());
        }

        HeadlessHost wallpaper = Robolectric.setupService(HeadlessHost.class);
        wallpaper.onCreateApplication();
        HeadlessHost.frames(30);
        System.out.println("== rendered " + HeadlessHost.describe(wallpaper.loadedScreen()));

        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        HeadlessHost.frames(5);
        System.out.println("== after a drag of 200 px to the left: touch offset " + wallpaper.getTotalTouchOffsetScreenX()
                + ", camera x " + wallpaper.screen().cam.position.x);

        // The main screen registers the reward listener; the scene list is opened from it.
        Robolectric.buildActivity(MainSettings.class).setup();
        SceneSelectionSettings list = Robolectric.buildActivity(SceneSelectionSettings.class).setup().get();
        // Wallpapers from the Parse server, when it runs, come between the scenes.
        ListAdapter rows = ((ListView) list.findViewById(R.id.scenes_container)).getAdapter();
        int saturn = 0, nebula = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            saturn = rows.getItem(i) == application.getScenes().get(1) ? i : saturn;
            nebula = rows.getItem(i) == application.getScenes().get(2) ? i : nebula;
        }
        SceneListTest.row(list, nebula).findViewById(R.id.scene_item_unlock_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Stands where the ad SDK reports the rewarded video as watched.
        AdColony.notifyReward(true);
        System.out.println("== Nebula after the rewarded video: " + SceneListTest.control(SceneListTest.row(list, nebula))
                + ", Saturn: " + SceneListTest.control(SceneListTest.row(list, saturn)));

        SceneListTest.row(list, nebula).findViewById(R.id.scene_item_download_button).performClick();
        TestSupport.runStartedDownload(application, "nebula");
        View toggle = SceneListTest.row(list, nebula).findViewById(R.id.scene_item_toggle);
        if (toggle.getVisibility() != View.VISIBLE) {
            throw new AssertionError("Nebula's download from " + zip + " did not finish");
        }
        toggle.performClick();
        System.out.println("== downloaded and picked in the scene list: " + application.getCurrentScene().getName());
        HeadlessHost.frames(30);
        System.out.println("== after the switch: " + HeadlessHost.describe(wallpaper.loadedScreen()));
    }
}
