package com.model;

/**
 * A 2D particle effect file of the scene folder, placed at x, y, z with a uniform scale, and
 * optionally moved.
 */
public class MyParticleSystemInfo {
    private String file;
    private float x;
    private float y;
    private float z;
    private float scale;
    private Movement movement;

    public String getFile() {
        return file;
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

    public float getScale() {
        return scale;
    }

    public Movement getMovement() {
        return movement;
    }
}
