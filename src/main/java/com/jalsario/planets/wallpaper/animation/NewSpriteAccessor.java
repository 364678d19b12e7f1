/*
 * Lets the tween engine animate a libGDX Decal by writing its corner x coordinates straight into
 * the vertex array. The array holds six floats per vertex, so indices 0, 6, 12 and 18 are the four
 * corner x values. getValues supplies each tween type's start values and their count. setValues
 * rebuilds the corner positions from the decal's center x and width plus the tweened offsets.
 */
package com.jalsario.planets.wallpaper.animation;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g3d.decals.Decal;

public class NewSpriteAccessor implements TweenAccessor<Decal> {

    public static final int SKEW_X1X2 = 1;
    public static final int SKEW_X3X4 = 2;
    public static final int SCALE_HORIZONTAL = 3;

    float x1;
    float x2;
    float x3;
    float x4;

    @Override
    public int getValues(Decal target, int tweenType, float[] returnValues)
    {
        float[] vs = target.getVertices();
        // SKEW_X1X2 and SCALE_HORIZONTAL tween one value starting at 0, SKEW_X3X4 tweens four, and
        // -1 marks an unknown type.
        int rValues = 1;
        switch (tweenType)
        {
            case SKEW_X1X2: returnValues[0] = 0f; break;
            case SKEW_X3X4: {
                // Each corner's offset from its unskewed place around the center, times 4 since
                // setValues quarters it.
                returnValues[0] = (vs[0] - target.getX() + target.getWidth() / 2) * 4;
                returnValues[1] = (vs[6] - target.getX() - target.getWidth() / 2) * 4;
                returnValues[2] = (vs[12] - target.getX() + target.getWidth() / 2) * 4;
                returnValues[3] = (vs[18] - target.getX() - target.getWidth() / 2) * 4;
                rValues = 4;
            } ; break;
            case SCALE_HORIZONTAL:  returnValues[0] = 0f; break;
            default : rValues = -1; break;
        }
        return rValues;
    }

    @Override
    public void setValues(Decal target, int tweenType, float[] newValues)
    {
        float[] vs = target.getVertices();
        float x1;
        float x2;
        switch (tweenType)
        {
            // Moves only corners 0 and 6 by the same offset, which shears the quad. With x=0,
            // width=2 and value 0.3 they land at -0.7 and 1.3, while the other two corners stay
            // where they are.
            case SKEW_X1X2:
                x1 = target.getX() - target.getWidth() / 2;
                x2 = x1 + target.getWidth();
                vs[0] = newValues[0] + x1;
                vs[6] = newValues[0] + x2;
                break;
            case SKEW_X3X4:
                x1 = target.getX() - target.getWidth() / 2;
                x2 = x1 + target.getWidth();
                vs[0] = newValues[0] / 4 + x1;
                vs[6] = newValues[1] / 4 + x2;
                x3 = target.getX() - target.getWidth() / 2;
                x4 = x3 + target.getWidth();
                vs[12] = x3 + newValues[2] / 4;
                vs[18] = x4 + newValues[3] / 4;
                break;
            case SCALE_HORIZONTAL:
                float x = target.getX();
                float width = target.getWidth();
                // Each side sits (v+1) x half the width from x. With x=0, width=2 and v=0.1, the
                // edges are at -1.1 and 1.1.
                vs[0] = x - (newValues[0] + 1) * width / 2;
                vs[12] = x - (newValues[0] + 1) * width / 2;
                vs[6] = (newValues[0] + 1) * width / 2 + x;
                vs[18] = (newValues[0] + 1) * width / 2 + x;
                break;
            default:
                break;
        }
    }
}
