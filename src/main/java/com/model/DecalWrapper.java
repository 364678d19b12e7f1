/*
 * Lets a Decal be moved and rotated through IMovableRotatable, with each call passed straight to
 * the decal.
 */
package com.model;

import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class DecalWrapper implements IMovableRotatable {
    private final Decal decal;
    /**
     * One quaternion is reused on every setRotation, so no call allocates a new one.
     */
    private final Quaternion rotation = new Quaternion();

    public DecalWrapper(Decal decal) {
        this.decal = decal;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        decal.setPosition(x, y, z);
    }

    @Override
    public void setRotation(Vector3 axis, float angle) {
        decal.setRotation(rotation.set(axis, angle));
    }

    @Override
    public Object getTarget() {
        return decal;
    }
}
