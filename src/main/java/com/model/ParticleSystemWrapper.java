/*
 * Adapts a 2D ParticleEffect to IMovableRotatable so that code which moves scene objects can drive
 * it, and keeps the MyParticleSystemInfo it was built from.
 */
package com.model;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector3;

/**
 * Moves a 2D particle effect in its own plane; such an effect has no rotation.
 */
public class ParticleSystemWrapper implements IMovableRotatable {
    private final ParticleEffect particleEffect;
    private final MyParticleSystemInfo particleSystemInfo;

    public ParticleSystemWrapper(ParticleEffect particleEffect, MyParticleSystemInfo particleSystemInfo) {
        this.particleEffect = particleEffect;
        this.particleSystemInfo = particleSystemInfo;
    }

    @Override
    public void setPosition(float x, float y, float z) {
        // z is dropped because a ParticleEffect position is two-dimensional.
        particleEffect.setPosition(x, y);
    }

    /**
     * Left empty, so rotation requests have no effect.
     */
    @Override
    public void setRotation(Vector3 axis, float angle) {
    }

    @Override
    public Object getTarget() {
        // Returns the wrapped effect itself, not this wrapper.
        return particleEffect;
    }

    public MyParticleSystemInfo getParticleSystemInfo() {
        return particleSystemInfo;
    }
}
