package com.jalsario.planets.run;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import android.widget.ListView;

import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.SceneSelectionSettings;
import com.jalsario.planets.wallpaper.AquariumScreen;
import com.jalsario.planets.wallpaper.HeadlessHost;

import com.velrilio.live.wallpaper.R;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the live wallpaper under Robolectric: creates the AquariumWallpaper service, runs its
 * FishGame on libGDX's headless backend (HeadlessHost), renders, drags, switches to a scene picked
 * in the scene list and prints what was loaded and where the camera went.
 * Run: mvn -q test -Dtest=RunWallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class RunWallpaper {
    @Test
    public void run() throws Exception {
        FishApplication application = FishApplication.getInstance();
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

        // Saturn is bought in the scene list (the billing stand-in treats it as paid only through this
        // call), its download is done by extracting the server's zip where HttpDownloadService puts it,
        // and its toggle is picked.
        application.getIABHelper().addPurchase("saturn");
        SceneSelectionSettings list = Robolectric.buildActivity(SceneSelectionSettings.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.scenes_container);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.scene_item_buy_button).performClick();
        new ZipFile("src/test/resources/scenes/1/saturn.zip").extractAll(application.getFilesDir() + "/data/");
        application.downloadComplete("saturn");
        ShadowLooper.idleMainLooper();
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.scene_item_toggle).performClick();
        System.out.println("== picked in the scene list: " + application.getCurrentScene().getName());
        HeadlessHost.frames(30);
        AquariumScreen screen = wallpaper.loadedScreen();
        System.out.println("== after the switch: " + HeadlessHost.describe(screen));
    }
}
