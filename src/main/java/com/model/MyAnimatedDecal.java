package com.model;

/**
 * A decal that is tweened without end: animationType "scale" or a skew, with the value and the
 * duration drawn from their ranges.
 */
public class MyAnimatedDecal {
    private String name;
    private float width;
    private float height;
    private float x;
    private float y;
    private float z;
    private String animationType;
    private float animationValueFrom;
    private float animationValueTo;
    private float durationFrom;
    private float durationTo;

    public String getName() {
        return name;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public String getAnimationType() {
        return animationType;
    }

    public float getAnimationValueFrom() {
        return animationValueFrom;
    }

    public float getAnimationValueTo() {
        return animationValueTo;
    }

    public float getDurationFrom() {
        return durationFrom;
    }

    public float getDurationTo() {
        return durationTo;
    }
}
