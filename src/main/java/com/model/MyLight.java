/*
 * Carries a point light's position, its red, green and blue components and an intensity through
 * getters only; with no constructor or setter, each field stays zero unless written reflectively.
 */
package com.model;

/**
 * A point light of the scene: colour, position and intensity.
 */
public class MyLight {
    private float x;
    private float y;
    private float z;
    private float red;
    private float green;
    private float blue;
    private float intensity;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    public float getIntensity() {
        return intensity;
    }
}
