package com.gdxuser.util;

import com.badlogic.gdx.graphics.g3d.decals.Decal;

/**
 * Holds the decal that the background tweens animate.
 */
public class DecalSprite {
    public Decal sprite;
}
