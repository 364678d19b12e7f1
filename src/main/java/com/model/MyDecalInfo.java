/*
 * Holds the description of one static decal: an atlas region name, its width and height, its x, y,
 * z position, two flags, and a Movement and a Rotation. The class has only getters and no
 * constructor or setter, so every field stays at its Java default (0, false or null) unless it is
 * written reflectively.
 */
package com.model;

/**
 * A static decal: an atlas region by name, its size and position, and an optional movement and
 * rotation.
 */
public class MyDecalInfo {
    private String name;
    private float width;
    private float height;
    private float x;
    private float y;
    private float z;
    private boolean repeat;
    private boolean transparent;
    /**
     * Stays null unless set, so callers of getMovement and getRotation must allow for null.
     */
    private Movement movement;
    private Rotation rotation;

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

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public Movement getMovement() {
        return movement;
    }

    public Rotation getRotation() {
        return rotation;
    }
}
