/*
 * Plain JUnit tests, without Robolectric, of the motion rules the renderer uses. They cover
 * MyInstance moving and rotating a recording target, AnimationFactory's state changes for a Fish,
 * a fish turning at its limit as AnimationManager advances, NewSpriteAccessor writing decal corner
 * vertices, and CustomAnimationController drawing a speed for each interval. Private float fields
 * of the data classes are set by reflection through set, and min and max pairs are set equal where
 * the tests need a fixed result.
 */
package com.model;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.math.Vector3;
import com.gdxuser.util.CustomAnimationController;
import com.jalsario.planets.animation.AnimationManager;
import com.jalsario.planets.wallpaper.animation.AnimationFactory;
import com.jalsario.planets.wallpaper.animation.NewSpriteAccessor;
import com.jalsario.planets.wallpaper.entity.Fish;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The motion and animation rules the renderer rests on. */
public class MotionTest {

    /** Records what MyInstance applies. */
    private static class Target implements IMovableRotatable {
        /**
         * x starts as NaN so a position that was never applied stands out, and moves counts
         * setPosition calls.
         */
        float x = Float.NaN, y, angle;
        int moves;

        public void setPosition(float x, float y, float z) {
            this.x = x;
            this.y = y;
            moves++;
        }

        public void setRotation(Vector3 axis, float angle) {
            this.angle = angle;
        }

        public Object getTarget() {
            return this;
        }
    }

    private static void set(Object owner, String name, float value) throws Exception {
        // The field must be declared on the object's own class and be a float, or setFloat fails.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.setFloat(owner, value);
    }

    /**
     * Min and max are equal for y, speed and interval, so every random draw gives the same path: y
     * 1 at both ends, speed 0.5 and interval 100.
     */
    private static Movement movement(float startX, float endX) {
        Movement movement = new Movement();
        movement.startX = startX;
        movement.endX = endX;
        movement.startMinY = movement.startMaxY = 1;
        movement.endMinY = movement.endMaxY = 1;
        movement.speedMin = movement.speedMax = 0.5f;
        movement.minInterval = movement.maxInterval = 100;
        return movement;
    }

    @Test
    public void instanceAppearsCrossesToEndXAndStartsAgain() {
        Target target = new Target();
        MyInstance instance = new MyInstance(target, movement(-2, 2), null);
        // The first update only places the instance at startX -2 and does not touch the target, so
        // moves stays 0.
        instance.update(0.1f);
        assertEquals(-2f, instance.getX(), 1e-5);
        assertEquals(0, target.moves);
        // Trace: 0.5 s later the target is at -1 with y 1, and 1.5 s more brings it to endX 2,
        // that is 2 units per second over the 4-unit span.
        instance.update(0.5f);
        assertEquals(-1f, target.x, 1e-5);
        assertEquals(1f, target.y, 1e-5);
        instance.update(1.5f);
        assertEquals(2f, target.x, 1e-5);
        // The update after the end is reached starts again from startX.
        instance.update(0.1f);
        assertEquals(-2f, instance.getX(), 1e-5);

        // Reversed ends give the mirror trace: from 2 to -2 in 2 s, then back to 2.
        MyInstance leftwards = new MyInstance(target, movement(2, -2), null);
        leftwards.update(0.1f);
        leftwards.update(2f);
        assertEquals(-2f, target.x, 1e-5);
        leftwards.update(0.1f);
        assertEquals(2f, leftwards.getX(), 1e-5);
    }

    @Test
    public void instanceRotatesByTotalElapsedTime() throws Exception {
        Rotation rotation = new Rotation();
        set(rotation, "axisY", 1);
        set(rotation, "rotationSpeed", 90);
        Target target = new Target();
        MyInstance instance = new MyInstance(target, null, rotation);
        // Two half-second updates add up to one second at 90 per second, so the angle is 90; a
        // rotation alone never calls setPosition.
        instance.update(0.5f);
        instance.update(0.5f);
        assertEquals(90f, target.angle, 1e-4);
        assertEquals(0, target.moves);
    }

    private static Fish fish(float x) throws Exception {
        MyFishData data = new MyFishData();
        // All turn and angle speeds are 90, and movement speed is drawn from 1 to 2.
        for (String speed : new String[]{"minUTurnSpeed", "maxUTurnSpeed", "minAngleSpeed", "maxAngleSpeed"}) {
            set(data, speed, 90);
        }
        set(data, "minMovementSpeed", 1);
        set(data, "maxMovementSpeed", 2);
        return new Fish(data, x, 0, 2);
    }

    @Test
    public void factoryPicksTheNextAnimationByState() throws Exception {
        Fish fish = fish(0);
        // Trace: NEED_U_TURN goes to U_TURN, then to MOVING; CHANGE_ANGLE goes to MOVING.
        fish.currentState = Fish.FishState.NEED_U_TURN;
        AnimationFactory.createAndSetNewAnimation(fish);
        assertEquals(Fish.FishState.U_TURN, fish.currentState);
        AnimationFactory.createAndSetNewAnimation(fish);
        assertEquals(Fish.FishState.MOVING, fish.currentState);
        fish.currentState = Fish.FishState.CHANGE_ANGLE;
        AnimationFactory.createAndSetNewAnimation(fish);
        assertEquals(Fish.FishState.MOVING, fish.currentState);
        // From MOVING the next state always differs; repeating 20 times covers the case where that
        // state is chosen at random.
        for (int i = 0; i < 20; i++) {
            fish.currentState = Fish.FishState.MOVING;
            AnimationFactory.createAndSetNewAnimation(fish);
            assertNotEquals(Fish.FishState.MOVING, fish.currentState);
        }
    }

    @Test
    public void fishPastTheLimitTurnsAroundAndComesBack() throws Exception {
        Fish fish = fish(5.5f);
        // The fish starts at x 5.5 and moves with startAnimation(4, 4); after 1 s it is turning,
        // and 2 s later its heading is 180 and it is moving again.
        fish.moveAnimation.startAnimation(4, 4);
        AnimationManager.getInstance().update(1f);
        assertEquals(Fish.FishState.U_TURN, fish.currentState);
        AnimationManager.getInstance().update(2f);
        assertEquals(180f, fish.heading, 1e-3);
        assertEquals(Fish.FishState.MOVING, fish.currentState);
        AnimationManager.getInstance().update(0.5f);
        assertTrue(fish.position.x < 6.5f);
        float[] matrix = new float[16];
        fish.update(matrix);
        // In libGDX's column-major 4x4 layout, index 12 holds the x translation, so the matrix
        // follows the fish.
        assertEquals(fish.position.x, matrix[12], 1e-5);
    }

    @Test
    public void spriteAccessorWritesCornerVertices() {
        // A 2 by 1 decal at the origin has its corners at x -1 and 1.
        Decal decal = new Decal();
        decal.setDimensions(2, 1);
        decal.setPosition(0, 0, 0);
        NewSpriteAccessor accessor = new NewSpriteAccessor();
        float[] values = new float[4];
        // getValues returns how many values it wrote: 1 for SKEW_X1X2, 4 for SKEW_X3X4 and -1 for
        // an unknown type.
        assertEquals(1, accessor.getValues(decal, NewSpriteAccessor.SKEW_X1X2, values));
        assertEquals(4, accessor.getValues(decal, NewSpriteAccessor.SKEW_X3X4, values));
        assertEquals(-1, accessor.getValues(decal, 99, values));

        // Each decal vertex takes 6 floats, so corner x values sit at 0, 6, 12 and 18; a scale of
        // 0.1 moves them from ±1 to ±1.1.
        accessor.setValues(decal, NewSpriteAccessor.SCALE_HORIZONTAL, new float[]{0.1f});
        float[] vs = decal.getVertices();
        assertEquals(-1.1f, vs[0], 1e-5);
        assertEquals(1.1f, vs[6], 1e-5);
        assertEquals(-1.1f, vs[12], 1e-5);
        assertEquals(1.1f, vs[18], 1e-5);
        // A scale tween starts from the value that getValues reports: the decal's own width.
        accessor.getValues(decal, NewSpriteAccessor.SCALE_HORIZONTAL, values);
        accessor.setValues(decal, NewSpriteAccessor.SCALE_HORIZONTAL, values);
        assertEquals(-1f, vs[0], 1e-5);
        assertEquals(1f, vs[18], 1e-5);
        // Skewing by 0.5 moves the corners at 0 and 6 right by 0.5, from -1 to -0.5 and from 1 to
        // 1.5.
        accessor.setValues(decal, NewSpriteAccessor.SKEW_X1X2, new float[]{0.5f});
        assertEquals(-0.5f, vs[0], 1e-5);
        assertEquals(1.5f, vs[6], 1e-5);
        // A skew tween starts from the corners where they are.
        float[] skewed = vs.clone();
        accessor.getValues(decal, NewSpriteAccessor.SKEW_X3X4, values);
        accessor.setValues(decal, NewSpriteAccessor.SKEW_X3X4, values);
        assertArrayEquals(skewed, vs, 1e-5f);
        // Both corners at 0 and 12 end at -0.9, from -0.5 and -1.
        accessor.setValues(decal, NewSpriteAccessor.SKEW_X3X4, new float[]{0.4f, 0.4f, 0.4f, 0.4f});
        assertEquals(-0.9f, vs[0], 1e-5);
        assertEquals(-0.9f, vs[12], 1e-5);
    }

    @Test
    public void animationControllerDrawsItsSpeedForEachInterval() {
        Animation animation = new Animation();
        animation.id = "spin";
        // One second long, which is well under the 10-second interval used below.
        animation.duration = 1;
        ModelInstance instance = new ModelInstance(new Model());
        instance.animations.add(animation);
        MyModelInfo info = new MyModelInfo();
        info.setMinAnimationSpeed(0.5f);
        info.setMaxAnimationSpeed(1.5f);
        info.setMinIntervalLength(10);
        info.setMaxIntervalLength(10);
        CustomAnimationController controller = new CustomAnimationController(instance, info);
        // Loops forever (-1) at speed 2; with both interval lengths at 10, a new speed is drawn
        // every 10 seconds.
        controller.setAnimation("spin", -1, 2f, null);
        controller.update(0.1f);
        float speed = controller.current.speed;
        assertTrue(speed >= 0.5f && speed <= 1.5f);
        // Trace: the speed drawn at 0.1 s holds at 5.1 s and is replaced after 10.1 s.
        controller.update(5f);
        assertEquals(speed, controller.current.speed, 0);
        controller.update(5f);
        assertNotEquals(speed, controller.current.speed, 0);
    }
}
