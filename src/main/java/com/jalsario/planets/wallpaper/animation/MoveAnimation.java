package com.jalsario.planets.wallpaper.animation;

import com.badlogic.gdx.math.MathUtils;
import com.jalsario.planets.animation.AnimationManager;
import com.jalsario.planets.wallpaper.entity.Fish;

/**
 * Swims the fish a distance along its heading and climb angle over a duration. A fish that swims
 * out past the x limits stops and needs a U-turn.
 */
public class MoveAnimation extends AnimationManager.Animation {
    private final Fish fish;
    private float duration;
    private float elapsed;
    private float speed;

    public MoveAnimation(Fish fish) {
        this.fish = fish;
    }

    public void startAnimation(float duration, float distance) {
        this.duration = duration;
        this.elapsed = 0;
        this.speed = distance / duration;
        fish.currentState = Fish.FishState.MOVING;
        AnimationManager.getInstance().start(this);
    }

    @Override
    protected boolean step(float delta) {
        float time = Math.min(delta, duration - elapsed);
        elapsed += time;
        float direction = MathUtils.cosDeg(fish.heading);
        fish.position.x += direction * MathUtils.cosDeg(fish.currentAngle) * speed * time;
        fish.position.y += MathUtils.sinDeg(fish.currentAngle) * speed * time;
        fish.updateTransform();
        if (direction * fish.position.x > AnimationFactory.TOP_LIMIT_X) {
            fish.currentState = Fish.FishState.NEED_U_TURN;
            return false;
        }
        // Climbing or diving past the y limits ends the move, so a new angle can be drawn.
        boolean outY = (fish.position.y > AnimationFactory.TOP_LIMIT_Y && fish.currentAngle > 0)
                || (fish.position.y < AnimationFactory.BOTTOM_LIMIT_Y && fish.currentAngle < 0);
        return !outY && elapsed < duration;
    }

    @Override
    protected void onEnd() {
        AnimationFactory.createAndSetNewAnimation(fish);
    }
}
