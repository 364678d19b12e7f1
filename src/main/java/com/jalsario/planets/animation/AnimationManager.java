package com.jalsario.planets.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Advances the running animations on every frame. An animation leaves the list when it ends and
 * is then told so, after which it may start again.
 */
public class AnimationManager {
    private static final AnimationManager INSTANCE = new AnimationManager();

    private final List<Animation> running = new ArrayList<Animation>();

    public static AnimationManager getInstance() {
        return INSTANCE;
    }

    public void start(Animation animation) {
        if (!running.contains(animation)) {
            running.add(animation);
        }
    }

    public void update(float delta) {
        for (Animation animation : new ArrayList<Animation>(running)) {
            if (!animation.step(delta)) {
                running.remove(animation);
                animation.onEnd();
            }
        }
    }

    public abstract static class Animation {
        /** Advances by delta seconds; returns false once the animation has ended. */
        protected abstract boolean step(float delta);

        protected abstract void onEnd();
    }
}
