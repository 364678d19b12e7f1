/*
 * Writes position and rotation straight into the model instance's transform matrix. It uses
 * scratch vectors and a quaternion held by the wrapper.
 */
package com.model;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

/**
 * Moves and rotates a model instance while keeping its scale.
 */
public class ModelWrapper implements IMovableRotatable {
    private final ModelInstance modelInstance;
    private final Vector3 position = new Vector3();
    private final Vector3 scale = new Vector3();
    private final Quaternion rotation = new Quaternion();

    public ModelWrapper(ModelInstance modelInstance) {
        this.modelInstance = modelInstance;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        // Only the translation changes; the matrix keeps its rotation and scale.
        modelInstance.transform.setTranslation(x, y, z);
    }

    @Override
    public void setRotation(Vector3 axis, float angle) {
        // Translation and scale are read back first because set rebuilds the whole matrix. Without
        // them the model would jump to the origin at scale 1.
        modelInstance.transform.getTranslation(position);
        modelInstance.transform.getScale(scale);
        modelInstance.transform.set(position, rotation.set(axis, angle), scale);
    }

    @Override
    public Object getTarget() {
        return modelInstance;
    }
}
