/*
 * Runs the wallpaper's FishGame and keeps a horizontal screen offset that drags change. Each
 * engine turns touch events on and passes every touch to onTouch, which moves the offset and
 * raises touchDetected. getTotalTouchOffsetScreenX, getTouchDetected and setTouchHandled let a
 * reader take the offset and clear the flag.
 */
package com.jalsario.planets.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * The live wallpaper service. It runs a FishGame and turns the user's horizontal drags into the
 * screen offset that the scene's camera follows.
 */
public class AquariumWallpaper extends AndroidLiveWallpaperService {

    private FishGame game;
    /**
     * Volatile, so values written by onTouch are seen by readers on other threads.
     */
    private volatile float totalTouchOffsetScreenX;
    private volatile boolean touchDetected;
    /**
     * Only onTouch reads or writes this; it holds the x of the last down or move event.
     */
    private float lastTouchX;

    @Override
    public void onCreate() {
        super.onCreate();
        // The screen's centre puts the camera at x 0.
        totalTouchOffsetScreenX = getResources().getDisplayMetrics().widthPixels / 2;
    }

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        game = new FishGame(this);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        initialize(game, config);
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new TouchEngine();
    }

    /**
     * Dragging the finger left moves the view right. The offset stays within the game's camera
     * limits.
     */
    private void onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            touchDetected = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // For example, with offset 540, last x 300 and a new x of 250, the offset becomes 540
            // + 300 - 250 = 590. A 50-pixel drag to the left moves the offset 50 to the right.
            float offset = totalTouchOffsetScreenX + lastTouchX - event.getX();
            lastTouchX = event.getX();
            // Before the game exists, the offset is not clamped.
            if (game != null) {
                offset = Math.max(game.getCameraMinScreenX(), Math.min(game.getCameraMaxScreenX(), offset));
            }
            totalTouchOffsetScreenX = offset;
            touchDetected = true;
        }
    }

    public float getTotalTouchOffsetScreenX() {
        return totalTouchOffsetScreenX;
    }

    public boolean getTouchDetected() {
        return touchDetected;
    }

    public void setTouchHandled() {
        touchDetected = false;
    }

    private class TouchEngine extends AndroidWallpaperEngine {
        @Override
        public void onCreate(android.view.SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this call the engine receives no touch events, and the offset never changes.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            onTouch(event);
        }
    }
}
