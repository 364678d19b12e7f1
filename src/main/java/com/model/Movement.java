package com.model;

/**
 * How an object crosses the scene: it starts at startX with y and z drawn from their ranges, moves
 * to endX and a y drawn from the end range at a speed drawn from speedMin..speedMax, and starts
 * again after an interval drawn from minInterval..maxInterval.
 */
public class Movement {
    public float startMaxY;
    public float startMinY;
    public float startX;
    public float endX;
    public float maxZ;
    public float minZ;
    public float endMaxY;
    public float endMinY;
    public float minInterval;
    public float maxInterval;
    public float speedMin;
    public float speedMax;
}
