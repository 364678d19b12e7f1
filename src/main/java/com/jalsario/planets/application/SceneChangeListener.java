package com.jalsario.planets.application;

/**
 * Told by FishApplication.changeScene after the current scene changed.
 */
public interface SceneChangeListener {
    void onSceneChanged();
}
