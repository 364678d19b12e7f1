/*
 * Turns the fish's climb angle by a set amount over several frames. When done, it hands the fish
 * to AnimationFactory for its next animation.
 */
package com.jalsario.planets.wallpaper.animation;

import com.jalsario.planets.animation.AnimationManager;
import com.jalsario.planets.wallpaper.entity.Fish;

/**
 * Changes the fish's climb angle by an angle at a speed in degrees per second.
 */
public class RotateAnimation extends AnimationManager.Animation {
    private final Fish fish;
    private float speed;
    private float remaining;

    public RotateAnimation(Fish fish) {
        this.fish = fish;
    }

    public void startAnimation(float speed, float angle) {
        // The speed takes the sign of the angle, so the turn heads the right way whatever sign the
        // caller passed.
        this.speed = angle < 0 ? -Math.abs(speed) : Math.abs(speed);
        this.remaining = angle;
        fish.currentState = Fish.FishState.CHANGE_ANGLE;
        AnimationManager.getInstance().start(this);
    }

    @Override
    protected boolean step(float delta) {
        float turn = speed * delta;
        // The last step is cut to what remains, so remaining reaches exactly 0 and step returns
        // false. An angle of 0 ends on the first step.
        if (Math.abs(turn) >= Math.abs(remaining)) {
            turn = remaining;
        }
        remaining -= turn;
        fish.currentAngle += turn;
        fish.updateTransform();
        return remaining != 0;
    }

    @Override
    protected void onEnd() {
        AnimationFactory.createAndSetNewAnimation(fish);
    }
}
