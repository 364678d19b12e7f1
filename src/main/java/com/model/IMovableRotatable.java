package com.model;

import com.badlogic.gdx.math.Vector3;

/**
 * Something MyInstance can move and rotate.
 */
public interface IMovableRotatable {
    void setPosition(float x, float y, float z);

    /** Sets the absolute rotation: angle degrees about axis. */
    void setRotation(Vector3 axis, float angle);

    Object getTarget();
}
