/*
 * Tests the live wallpaper end to end on HeadlessHost. Each test gets a fresh service whose game
 * has already rendered ten frames, and tearDown exits the libGDX app on its render thread and
 * resets Parse. One test checks what the planets scene loads at low and high resolution, that
 * switching screens releases the old screen's texture, and that a scene extracted into the files
 * dir loads. The other checks that touch drags pan the camera and clamp at its limits.
 */
package com.jalsario.planets.wallpaper;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.jalsario.planets.application.FishApplication;
import com.model.FishesScene;
import com.model.MyModelInfo;
import com.parse.ParseReset;

import net.lingala.zip4j.core.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The live wallpaper: scene loading, the renderer's parts, dragging and switching scenes. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private FishApplication application;
    private HeadlessHost wallpaper;

    @Before
    public void setUp() throws Exception {
        application = FishApplication.getInstance();
        wallpaper = Robolectric.setupService(HeadlessHost.class);
        // The ten frames that follow let the game's create run on the render thread before any
        // test looks at the screen.
        wallpaper.onCreateApplication();
        HeadlessHost.frames(10);
    }

    @After
    public void tearDown() throws Exception {
        HeadlessHost.onRenderThread(new Runnable() {
            public void run() {
                // exit is posted to the render thread and waited for, so the headless loop stops
                // before the next test builds a new one.
                Gdx.app.exit();
            }
        });
        ParseReset.reset();
    }

    private static String describe(AquariumScreen screen) {
        // Cuts off the camera position and everything after it, so the comparisons do not depend
        // on where the camera is.
        return HeadlessHost.describe(screen).replaceAll(", camera x .*", "");
    }

    @Test
    public void scenesLoadByResolutionAndSwitchOnTheRenderThread() throws Exception {
        AquariumScreen lowRes = wallpaper.loadedScreen();
        // The low-resolution planets scene has one of each part.
        assertEquals("scene planets: lights 1, static decals 1, animated decals 1, rays 1, particle systems 1, models 1",
                describe(lowRes));

        // The high-resolution flag takes effect through changeScene with the same scene, which
        // gives a new screen after the frames below.
        application.setHighRes(true);
        application.changeScene(application.getScenes().get(0));
        HeadlessHost.frames(10);
        AquariumScreen highRes = wallpaper.loadedScreen();
        assertNotSame(lowRes, highRes);
        // The screen that was switched away from has released its atlas.
        assertEquals(0, texture(lowRes).getTextureObjectHandle());
        assertNotEquals(0, texture(highRes).getTextureObjectHandle());
        // High resolution differs here only by a second static decal.
        assertEquals("scene planets: lights 1, static decals 2, animated decals 1, rays 1, particle systems 1, models 1",
                describe(highRes));
        FishesScene data = HeadlessHost.field(highRes, "currentSceneData");
        assertEquals(40f, data.getLights().get(0).getIntensity(), 0);
        assertEquals(7f, data.getStaticDecals().get(1).getMovement().endX, 0);
        assertEquals(30f, data.getStaticDecals().get(1).getRotation().getRotationSpeed(), 0);
        assertEquals("skewTop", data.getRays()[0].getAnimationType());
        assertEquals("stars.p", data.getParticleSystems()[0].getFile());
        MyModelInfo model = data.getModels()[0];
        assertEquals("planets/planet", model.getModel());
        assertEquals(10f, model.getRotation().getRotationSpeed(), 0);
        assertEquals(1.5f, model.getMaxAnimationSpeed(), 0);

        // A downloaded scene is read from the files dir, where HttpDownloadService extracts it.
        new ZipFile("src/test/resources/scenes/1/saturn.zip").extractAll(application.getFilesDir() + "/data/");
        application.changeScene(application.getScenes().get(1));
        HeadlessHost.frames(10);
        assertTrue(describe(wallpaper.loadedScreen()).startsWith("scene saturn: lights 1, static decals 2"));
    }

    private static Texture texture(AquariumScreen screen) {
        // The atlas is reached through the first static decal's target Decal and its texture
        // region.
        return ((Decal) screen.staticDecals[0].getTargetObject()).getTextureRegion().getTexture();
    }

    private void touch(WallpaperService.Engine engine, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Events share downTime and eventTime and always use y 100, so only x tells the moves
        // apart.
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    @Test
    public void dragPansTheCameraWithinItsLimits() throws Exception {
        AquariumScreen screen = wallpaper.screen();
        assertEquals(0f, screen.cam.position.x, 1e-4);
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        touch(engine, MotionEvent.ACTION_DOWN, 300);
        // ACTION_DOWN sets the touch flag, and the move plus a few frames clear it again.
        assertTrue(wallpaper.getTouchDetected());
        touch(engine, MotionEvent.ACTION_MOVE, 200);
        HeadlessHost.frames(3);
        assertTrue(!wallpaper.getTouchDetected());
        float x = screen.cam.position.x;
        // A move from x 300 to x 200 is a 100 px drag to the left, and the camera lands where
        // screen x width/2 + 100 maps in scene coordinates, which is positive.
        assertEquals(screen.screenToSceneCoordinates(screen.getScreenWidth() / 2 + 100), x, 1e-4);
        assertTrue(x > 0);

        // A drag far past either side clamps both the total touch offset and the camera: rightward
        // to the min pair, leftward to the max pair.
        touch(engine, MotionEvent.ACTION_MOVE, 100000);
        HeadlessHost.frames(3);
        assertEquals(screen.getCameraMinScreenX(), wallpaper.getTotalTouchOffsetScreenX(), 1e-3);
        assertEquals(screen.getCameraMinX(), screen.cam.position.x, 1e-4);
        touch(engine, MotionEvent.ACTION_MOVE, -100000);
        HeadlessHost.frames(3);
        assertEquals(screen.getCameraMaxScreenX(), wallpaper.getTotalTouchOffsetScreenX(), 1e-3);
        assertEquals(screen.getCameraMaxX(), screen.cam.position.x, 1e-4);
    }
}
