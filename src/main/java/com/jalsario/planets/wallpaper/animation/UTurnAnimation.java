package com.jalsario.planets.wallpaper.animation;

import com.jalsario.planets.animation.AnimationManager;
import com.jalsario.planets.wallpaper.entity.Fish;

/**
 * Turns the fish half a circle about the vertical axis at a speed in degrees per second, so it
 * swims back the way it came.
 */
public class UTurnAnimation extends AnimationManager.Animation {
    private static final float U_TURN_ANGLE = 180f;

    private final Fish fish;
    private float speed;
    private float remaining;

    public UTurnAnimation(Fish fish) {
        this.fish = fish;
    }

    public void startAnimation(float speed) {
        this.speed = Math.abs(speed);
        this.remaining = U_TURN_ANGLE;
        fish.currentState = Fish.FishState.U_TURN;
        AnimationManager.getInstance().start(this);
    }

    @Override
    protected boolean step(float delta) {
        float turn = Math.min(speed * delta, remaining);
        remaining -= turn;
        fish.heading = (fish.heading + turn) % 360f;
        fish.updateTransform();
        return remaining > 0;
    }

    @Override
    protected void onEnd() {
        AnimationFactory.createAndSetNewAnimation(fish);
    }
}
