/*
 * Picks a fish's next motion and sets up endless tweens for decorative sprites and decals.
 * createAndSetNewAnimation tries a U-turn, then an angle change, then a move, each gated by the
 * fish's state and random draws. It then starts the matching animation object the fish already
 * owns, with timing drawn from its fish data. All randomness comes from one shared Random seeded
 * with System.nanoTime.
 */
package com.jalsario.planets.wallpaper.animation;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.gdxuser.util.DecalSprite;
import com.model.MyAnimatedDecal;
import com.jalsario.planets.wallpaper.entity.Fish;

import java.util.Random;

public class AnimationFactory {
    public static final Random RANDOM = new Random(System.nanoTime());

    public static final int DEFAULT_FISH_Z_INDEX = 2;
//    Position limits
    public static final float TOP_LIMIT_X = 6.0f;
    public static final float BOTTOM_LIMIT_X = -TOP_LIMIT_X;
    public static final float TOP_LIMIT_Y = 2.0f;
    public static final float BOTTOM_LIMIT_Y = -2.5f;
//    Near border value
    public static final float BORDER_DISTANCE = 0.2f;

    private float topLimitX = 6.0f;
    private float bottomLimitX = -TOP_LIMIT_X;
    private float topLimitY = 2.0f;
    private float bottomLimitY = -2.5f;


    private final static Vector3 POSITION_PLACEHOLDER = new Vector3();

    /**
     * The position goes into a shared static vector, so calls must not overlap across threads. The
     * recursion only happens in the MOVING state, where the move check fails and both random
     * checks missed (0.7 × 0.5, a 35% chance per try).
     */
    public static void createAndSetNewAnimation(Fish aFish){
        aFish.transform.getTranslation(POSITION_PLACEHOLDER);
        if(shouldUturn(POSITION_PLACEHOLDER, aFish.currentState)){
            setupUturnAnimation(aFish.uTurnAnimation, aFish);
        }else if (shouldChangeAngle(POSITION_PLACEHOLDER, aFish.currentState)){
            setupRotateAnimation(aFish.rotateAnimation, aFish);
        }else if(shouldMove(POSITION_PLACEHOLDER, aFish.currentState)){
            setupMoveAnimation(aFish.moveAnimation, aFish);
        }else{
            createAndSetNewAnimation(aFish);
        }
    }

    /**
     * The angle range is offset by the current angle: at a current angle of 10 the value lies
     * between -40 and 20.
     */
    private static void setupRotateAnimation(RotateAnimation aNewAnimation, Fish aFish){

        float maxSurfaceAngle = 30.0f - aFish.currentAngle;
        float minDiveAngle = -30.0f - aFish.currentAngle;

        aNewAnimation.startAnimation(random(aFish.fishData.getMinAngleSpeed(), aFish.fishData.getMaxAngleSpeed()),
                random(minDiveAngle, maxSurfaceAngle));
    }

    private static void setupUturnAnimation(UTurnAnimation aNewAnimation, Fish aFish){
        aNewAnimation.startAnimation(random(aFish.fishData.getMinUTurnSpeed(), aFish.fishData.getMaxUTurnSpeed()));
    }

    private static void setupMoveAnimation(MoveAnimation aNewAnimation, Fish aFish){
        float duration = random(aFish.fishData.getMinMovementSpeed(), aFish.fishData.getMaxMovementSpeed());
        // Both literals are ints, so random(int, int) is chosen and the distance is exactly 4 or
        // 5, widened to float.
        float distance = random(4, 5);
        aNewAnimation.startAnimation(duration, distance);
    }

    /**
     * Uniform in [min, max): with min 2, max 6 and a draw of 0.5 the result is 4.
     */
    public static final float random(float min, float max)
    {
        return RANDOM.nextFloat() * (max - min) + min;
    }

    /**
     * Never during an angle change or U-turn. NEED_U_TURN forces it, and any other state gets it
     * 30% of the time.
     */
    private static boolean shouldUturn(Vector3 aFishPosition, Fish.FishState aCurrentState){
        boolean shouldUturn = false;
        if(aCurrentState != Fish.FishState.CHANGE_ANGLE && aCurrentState != Fish.FishState.U_TURN){
            if (aCurrentState == Fish.FishState.NEED_U_TURN) {
                return true;
            }else if(RANDOM.nextFloat() < (0.3)){
                shouldUturn = true;
            }
        }
        return shouldUturn;
    }

    private static boolean shouldChangeAngle(Vector3 aFishPosition, Fish.FishState aCurrentState){
        boolean shouldChangeAngle = false;
        if(aCurrentState != Fish.FishState.CHANGE_ANGLE && aCurrentState != Fish.FishState.U_TURN){
            if(RANDOM.nextFloat() < (0.5)){
                shouldChangeAngle = true;
            }
        }
        return shouldChangeAngle;
    }

    /**
     * Any state but MOVING starts a move, which ends the chain for the CHANGE_ANGLE and U_TURN
     * states.
     */
    private static boolean shouldMove(Vector3 aFishPosition, Fish.FishState aCurrentState){
        return aCurrentState != Fish.FishState.MOVING;
    }

    public static final int random(int min, int max){
        return RANDOM.nextInt(max - min + 1) + min;
    }

    private static float tweenAmplitude;
    public static void createAndRegisterTween(TweenManager aTweenManager, DecalSprite aDecalSprite){
        tweenAmplitude = -0.1f * aDecalSprite.sprite.getHeight();
        // Tween type 1 heads toward minus a tenth of the sprite height over 3 to 5 seconds, then
        // yoyos forever with no pause (repeat count -1).
        Tween.to(aDecalSprite.sprite, 1, MathUtils.random() * 2.0f + 3.0f).target(tweenAmplitude, tweenAmplitude).ease(Sine.INOUT).repeatYoyo(-1, 0.0f).start(aTweenManager);
    }
    public static void createAndRegisterTweenForRays(TweenManager aTweenManager, DecalSprite aDecalSprite){
        tweenAmplitude = 0.001f * aDecalSprite.sprite.getHeight();
        // The duration falls between 5 and 10 seconds and the start waits up to 1 second, so
        // several rays run out of step.
        Tween.to(aDecalSprite.sprite, 2, MathUtils.random() * 5.0f + 5.0f).target(0.1f, 0.1f, 0.1f, 0.1f).ease(Sine.INOUT).repeatYoyo(-1, 0.0f).delay((float) Math.random()).start(aTweenManager);
    }
    public static void createAndRegisterTweenNew(TweenManager aTweenManager, Decal aDecal, MyAnimatedDecal aAnimatedDecal){
        // Any type other than "scale" keeps the X1X2 skew.
        int animationType = NewSpriteAccessor.SKEW_X1X2;
        if(aAnimatedDecal.getAnimationType().equals("scale")) {
            animationType = NewSpriteAccessor.SCALE_HORIZONTAL;
        } else if(aAnimatedDecal.getAnimationType().equals("skewTop")) {
            animationType = NewSpriteAccessor.SKEW_X1X2;
        }
        float animationValue = random(aAnimatedDecal.getAnimationValueFrom(), aAnimatedDecal.getAnimationValueTo());
        float duration = random(aAnimatedDecal.getDurationFrom(), aAnimatedDecal.getDurationTo());
        Tween.to(aDecal, animationType, duration).target(animationValue, animationValue).ease(Sine.INOUT).repeatYoyo(-1, 0.0f).start(aTweenManager);
    }
}
