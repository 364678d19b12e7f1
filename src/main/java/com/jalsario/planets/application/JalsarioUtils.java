package com.jalsario.planets.application;

import java.util.Random;

public class JalsarioUtils {
    private static final Random RANDOM = new Random();

    /**
     * Returns a value in [min, max).
     */
    public static float getRandom(float min, float max) {
        return min + RANDOM.nextFloat() * (max - min);
    }
}
