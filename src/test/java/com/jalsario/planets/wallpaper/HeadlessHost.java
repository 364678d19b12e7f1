/*
 * Subclasses AquariumWallpaper so that initialize, instead of attaching a device GL surface, runs
 * the wallpaper's FishGame listener inside a libGDX HeadlessApplication, which renders on its own
 * loop thread. Tests drive that thread with onRenderThread and frames, wait on loadedScreen until
 * a screen has finished loading, and read the screen's private state by reflection through field
 * and describe. game is set only in initialize, so screen and loadedScreen need initialize to have
 * run first.
 */
package com.jalsario.planets.wallpaper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.StandInGL20;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.PointLightsAttribute;
import com.model.FishesScene;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The wallpaper service with the host's part that a device's GL surface plays: its FishGame runs on
 * libGDX's headless backend with the GL stand-in, and Gdx.files reads the app's assets (internal)
 * and files dir (local).
 */
public class HeadlessHost extends AquariumWallpaper {
    /**
     * The listener passed to initialize; it stays null until initialize runs.
     */
    public FishGame game;

    @Override
    public void initialize(final ApplicationListener listener, AndroidApplicationConfiguration config) {
        game = (FishGame) listener;
        // HeadlessApplication calls this wrapper's create on its loop thread, and every other
        // callback is forwarded unchanged to the game.
        new HeadlessApplication(new ApplicationListener() {
            public void create() {
                // These are set before listener.create(), so the game's create already has a GL20
                // from StandInGL20.create() and reads files through AndroidFiles.
                Gdx.gl = Gdx.gl20 = StandInGL20.create();
                // Internal paths resolve against the app's assets, and local paths against the
                // files dir; the trailing slash makes a relative name such as "data/x" land at
                // filesDir + "/data/x".
                Gdx.files = new AndroidFiles(getAssets(), getFilesDir().getAbsolutePath() + "/");
                listener.create();
            }

            public void resize(int width, int height) {
                listener.resize(width, height);
            }

            public void render() {
                listener.render();
            }

            public void pause() {
                listener.pause();
            }

            public void resume() {
                listener.resume();
            }

            public void dispose() {
                listener.dispose();
            }
        });
    }

    /** Runs the task on the render thread after the frames already queued, and waits for it. */
    public static void onRenderThread(final Runnable task) throws InterruptedException {
        // A latch of one lets the calling thread block until the posted task has run.
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        // await returns false after 30 seconds without the task running, which means the render
        // loop no longer takes posted work.
        if (!done.await(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("render thread did not answer");
        }
    }

    /** Runs until the given number of frames more have been rendered. */
    public static void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            // An empty task: each wait returns only after the loop has reached the queued
            // runnables, so count calls advance the loop at least count passes.
            onRenderThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /** Renders until the current screen has loaded its models. */
    public AquariumScreen loadedScreen() throws InterruptedException {
        // This tries at most 600 single frames and stops once a screen exists and its loading flag
        // is false; after 600 frames it returns whatever screen is current.
        for (int i = 0; i < 600 && (game.getScreen() == null || screen().loading); i++) {
            frames(1);
        }
        return screen();
    }

    public AquariumScreen screen() {
        // This is null until the game sets a screen.
        return (AquariumScreen) game.getScreen();
    }

    public static String describe(AquariumScreen screen) {
        // Private fields are read by their names, so a renamed field makes describe throw
        // IllegalStateException.
        FishesScene data = field(screen, "currentSceneData");
        Environment environment = field(screen, "environment");
        List<?> models = field(screen, "modelsToRender");
        // The light count comes from the environment's PointLightsAttribute, and camera x comes
        // last, so callers can cut it off.
        return "scene " + data.getName() + ": lights "
                + environment.get(PointLightsAttribute.class, PointLightsAttribute.Type).lights.size
                + ", static decals " + screen.staticDecals.length + ", animated decals " + screen.animatedDecals.length
                + ", rays " + screen.rays.length + ", particle systems " + screen.particleEffectsBubbles.length
                + ", models " + models.size() + ", camera x " + screen.cam.position.x;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class of owner, not its superclasses, so
            // the field must be declared there.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Wraps both a missing field and a denied access in one unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
