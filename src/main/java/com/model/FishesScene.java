/*
 * Holds one scene's contents: models, animated and static decals, lights, particle systems,
 * plankton, rays and a name, exposed through getters only.
 */
package com.model;

import java.util.List;

public class FishesScene {
    private MyModelInfo[] models;
    private MyAnimatedDecal[] animatedDecals;
    private List<MyDecalInfo> staticDecals;
    private List<MyLight> lights;
    private String name;
    private MyParticleSystemInfo[] particleSystems;
    private MyParticleSystemInfo[] plankton;
    private MyAnimatedDecal[] rays;

    /**
     * No constructor or setter assigns these fields, and each getter returns the stored array or
     * list itself, so a change made by a caller shows in the scene.
     */
    public List<MyLight> getLights() {
        return lights;
    }
    public List<MyDecalInfo> getStaticDecals() {
        return staticDecals;
    }

    public String getName() {
        return name;
    }

    public MyParticleSystemInfo[] getPlankton() {
        return plankton;
    }

    public MyAnimatedDecal[] getAnimatedDecals() {
        return animatedDecals;
    }

    public MyAnimatedDecal[] getRays() {
        return rays;
    }

    public MyParticleSystemInfo[] getParticleSystems() {
        return particleSystems;
    }

    public MyModelInfo[] getModels() {
        return models;
    }
}
