package com.jalsario.planets.wallpaper.entity;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.jalsario.planets.wallpaper.animation.MoveAnimation;
import com.jalsario.planets.wallpaper.animation.RotateAnimation;
import com.jalsario.planets.wallpaper.animation.UTurnAnimation;
import com.model.MyFishData;

/**
 * A fish swimming in the x-y plane: its position, its heading (0 degrees swims towards +x, 180
 * towards -x) and its climb angle make up its transform.
 */
public class Fish {
    public enum FishState {
        MOVING, CHANGE_ANGLE, U_TURN, NEED_U_TURN
    }

    public final Matrix4 transform = new Matrix4();
    public final Vector3 position = new Vector3();
    public FishState currentState = FishState.MOVING;
    public float heading;
    public float currentAngle;
    public MyFishData fishData;

    public final MoveAnimation moveAnimation = new MoveAnimation(this);
    public final RotateAnimation rotateAnimation = new RotateAnimation(this);
    public final UTurnAnimation uTurnAnimation = new UTurnAnimation(this);

    public Fish(MyFishData fishData, float x, float y, float z) {
        this.fishData = fishData;
        position.set(x, y, z);
        updateTransform();
    }

    public void updateTransform() {
        transform.setToTranslation(position).rotate(Vector3.Y, heading).rotate(Vector3.Z, currentAngle);
    }

    /** Writes this fish's transform into the 16 floats given. */
    public void update(float[] transformationMatrix) {
        System.arraycopy(transform.val, 0, transformationMatrix, 0, 16);
    }
}
