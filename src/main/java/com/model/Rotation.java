package com.model;

/**
 * A spin about the axis (axisX, axisY, axisZ) at rotationSpeed degrees per second.
 */
public class Rotation {
    private float axisX;
    private float axisY;
    private float axisZ;
    private float rotationSpeed;

    public float getAxisX() {
        return axisX;
    }

    public float getAxisY() {
        return axisY;
    }

    public float getAxisZ() {
        return axisZ;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }
}
