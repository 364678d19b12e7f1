package com.gdxuser.util;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.MathUtils;
import com.model.MyModelInfo;

/**
 * Plays a model's animation at a speed drawn between the model info's min and max animation
 * speed, and draws a new speed after an interval drawn between its min and max interval length.
 */
public class CustomAnimationController extends AnimationController {
    private final MyModelInfo modelInfo;
    private float timeToNextSpeed;

    public CustomAnimationController(ModelInstance target, MyModelInfo modelInfo) {
        super(target);
        this.modelInfo = modelInfo;
    }

    @Override
    public void update(float delta) {
        timeToNextSpeed -= delta;
        if (timeToNextSpeed <= 0 && current != null) {
            current.speed = MathUtils.random(modelInfo.getMinAnimationSpeed(), modelInfo.getMaxAnimationSpeed());
            timeToNextSpeed = MathUtils.random(modelInfo.getMinIntervalLength(), modelInfo.getMaxIntervalLength());
        }
        super.update(delta);
    }
}
