package com.jalsario.planets.application;

import com.jalsario.planets.wallpaper.animation.AnimationFactory;

public class JalsarioUtils {

    /**
     * Returns a value in [min, max), drawn by the wallpaper's shared AnimationFactory.random.
     */
    public static float getRandom(float min, float max) {
        return AnimationFactory.random(min, max);
    }
}
