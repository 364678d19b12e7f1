/*
 * Plain holder for one placed model: position, scale, model name, initial rotation values,
 * animation speed and interval ranges, a Rotation, a Movement and the ModelInstance attached to
 * it. Apart from getters and setters, nothing here computes or checks values, so min/max pairs are
 * not kept ordered and any field may be left at its default. Callers read the configuration and
 * store the built ModelInstance back with setModelInstance.
 */
package com.model;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Vector3;

public class MyModelInfo {
    private float x;
    private float y;
    private float z;
    private float scale;
    private String model;
    /**
     * The Rotation is stored as animation: getRotation reads it and setAnimation writes it, so
     * both names refer to this one field.
     */
    private Rotation animation;
    private float initRotationX;
    private float initRotationY;
    private float initRotationZ;
    private float initRotationAngle;
    /**
     * Each min/max pair is stored as given; nothing checks that the minimum is below the maximum.
     */
    private float minAnimationSpeed;
    private float maxAnimationSpeed;
    private float maxIntervalLength;
    private float minIntervalLength;
    /**
     * Unlike the other configuration fields, movement has a getter but no setter.
     */
    private Movement movement;
    /**
     * setModelInstance stores the given instance by reference, and getModelInstance returns that
     * same object.
     */
    private ModelInstance modelInstance;
    private Vector3 axis;

    public float getX() {
        return x;
    }
    public void setX(float x) {
        this.x = x;
    }
    public float getY() {
        return y;
    }
    public void setY(float y) {
        this.y = y;
    }
    public float getZ() {
        return z;
    }
    public void setZ(float z) {
        this.z = z;
    }
    public float getScale() {
        return scale;
    }
    public void setScale(float scale) {
        this.scale = scale;
    }
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public Rotation getRotation() {
        return animation;
    }
    public void setAnimation(Rotation animation) {
        this.animation = animation;
    }
    public float getInitRotationX() {
        return initRotationX;
    }
    public void setInitRotationX(float initRotationX) {
        this.initRotationX = initRotationX;
    }
    public float getInitRotationY() {
        return initRotationY;
    }
    public void setInitRotationY(float initRotationY) {
        this.initRotationY = initRotationY;
    }
    public float getInitRotationZ() {
        return initRotationZ;
    }
    public void setInitRotationZ(float initRotationZ) {
        this.initRotationZ = initRotationZ;
    }
    public float getInitRotationAngle() {
        return initRotationAngle;
    }
    public void setInitRotationAngle(float initRotationAngle) {
        this.initRotationAngle = initRotationAngle;
    }
    public float getMinAnimationSpeed() {
        return minAnimationSpeed;
    }
    public void setMinAnimationSpeed(float minAnimationSpeed) {
        this.minAnimationSpeed = minAnimationSpeed;
    }
    public float getMaxAnimationSpeed() {
        return maxAnimationSpeed;
    }
    public void setMaxAnimationSpeed(float maxAnimationSpeed) {
        this.maxAnimationSpeed = maxAnimationSpeed;
    }
    public float getMaxIntervalLength() {
        return maxIntervalLength;
    }
    public void setMaxIntervalLength(float maxIntervalLength) {
        this.maxIntervalLength = maxIntervalLength;
    }
    public float getMinIntervalLength() {
        return minIntervalLength;
    }
    public void setMinIntervalLength(float minIntervalLength) {
        this.minIntervalLength = minIntervalLength;
    }
    public Movement getMovement() {
        return movement;
    }
    public ModelInstance getModelInstance() {
        return modelInstance;
    }
    public void setModelInstance(ModelInstance modelInstance) {
        this.modelInstance = modelInstance;
    }

}
