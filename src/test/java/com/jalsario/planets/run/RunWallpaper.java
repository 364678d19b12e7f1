package com.jalsario.planets.run;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.wallpaper.AquariumScreen;
import com.jalsario.planets.wallpaper.HeadlessHost;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the live wallpaper under Robolectric: creates the AquariumWallpaper service, runs its
 * FishGame on libGDX's headless backend (HeadlessHost), renders, drags, switches scene through
 * FishApplication and prints what was loaded and where the camera went.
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
        System.out.println("== rendered " + HeadlessHost.describe(wallpaper.screen()));

        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        HeadlessHost.frames(5);
        System.out.println("== after a drag of 200 px to the left: touch offset " + wallpaper.getTotalTouchOffsetScreenX()
                + ", camera x " + wallpaper.screen().cam.position.x);

        // The scene-download server's saturn.zip, extracted where HttpDownloadService puts it.
        new ZipFile("src/test/resources/scenes/1/saturn.zip").extractAll(application.getFilesDir() + "/data/");
        application.downloadComplete("saturn");
        application.changeScene(application.getScenes().get(1));
        HeadlessHost.frames(30);
        AquariumScreen screen = wallpaper.screen();
        System.out.println("== after changeScene(saturn): " + HeadlessHost.describe(screen));
    }
}
