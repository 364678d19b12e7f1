/*
 * Animates one target through an IMovableRotatable wrapper, in repeated passes: each pass picks a
 * random start, end, depth, speed and time limit from a Movement, then moves the target in a
 * straight line. An optional Rotation spins it about a fixed axis. update must be called once per
 * frame with the elapsed time; particle targets are also started on each new pass and advanced
 * every frame.
 */
package com.model;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector3;
import com.jalsario.planets.application.JalsarioUtils;

public class MyInstance {
    private IMovableRotatable iMovableRotatable;

    private float timeSinceLastAppearance = 0;
    /**
     * Starting at -1 makes the first update begin a pass, since 0 + deltaTime >= -1 for any
     * non-negative delta.
     */
    private float timeOfNextAppearance = -1f;
    private float elapsedTime;

    private float startY;
    private float y;

    private float speedX;
    private float speedY;

    private float endX;
    private float endY;

    private float scale;

    private float speed = 0f;
    private Vector3 rotationAxis;

    private Movement movement;
    private Rotation rotation;
    private boolean isVisible = true;
    private float z;
    private float x;
    private float startX;

    /**
     * 
     * @param iMoveRotInstance
     *            the object being moved and rotated
     * @param movement
     *            object defining different movement parameters
     * @param rotation
     *            object defining the rotation, may be null
     */
    public MyInstance(
        IMovableRotatable iMoveRotInstance,
        Movement movement,
        Rotation rotation)
    {
        this.iMovableRotatable = iMoveRotInstance;
        this.movement = movement;
        this.rotation = rotation;
        if (rotation != null) {
            rotationAxis = new Vector3(rotation.getAxisX(), rotation.getAxisY(), rotation.getAxisZ());
        }
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void update(float deltaTime) {
        if (movement != null) {
            timeSinceLastAppearance += deltaTime;
            // The timer counts from the start of the pass, so timeOfNextAppearance caps how long a
            // pass runs; reaching it restarts the pass even if x never reached endX.
            if (timeSinceLastAppearance >= timeOfNextAppearance) {
                initNewAppearance();
            }
            else {

                // update the position
                x += speedX * deltaTime;
                y += speedY * deltaTime;
                iMovableRotatable.setPosition(x, y, z);
                // The exit test depends only on the sign of endX and ignores y. A positive endX
                // ends the pass once x reaches it or goes past it; a negative endX ends it once x
                // falls to it; with endX of 0 only the timer ends the pass.
                if ((endX > 0 && x >= endX) || (endX < 0 && x <= endX)) {
                    isVisible = false;
                    // disappeared from the screen
                    // set the time for disappearing sufficiently long to have the next appearance
                    // immediately
                    timeSinceLastAppearance = timeOfNextAppearance + 1f;
                }
            }
        }
        if (rotation != null) {
            elapsedTime += deltaTime;
            // The angle is rotationSpeed times total elapsed time, set absolutely each frame
            // rather than added to, and it keeps counting across passes.
            iMovableRotatable.setRotation(rotationAxis, rotation.getRotationSpeed() * elapsedTime);
        }
        if (iMovableRotatable instanceof ParticleSystemWrapper) {
            ((ParticleEffect) ((ParticleSystemWrapper) iMovableRotatable).getTarget()).update(deltaTime);
        }
    }

    private void initNewAppearance() {
        // calculate the Y coordinate of where it should start
        float startY = JalsarioUtils.getRandom(movement.startMinY, movement.startMaxY);

        float startX = movement.startX;
        float z = JalsarioUtils.getRandom(movement.minZ, movement.maxZ);

        // calculate the speed
        float speed = JalsarioUtils.getRandom(movement.speedMin, movement.speedMax);
        // calculate how long it should not appear
        float timeOfNextAppearance = JalsarioUtils.getRandom(movement.minInterval, movement.maxInterval);

        float endX = movement.endX;
        float endY = JalsarioUtils.getRandom(movement.endMinY, movement.endMaxY);

        this.startX = startX;
        this.startY = startY;
        this.z = z;
        this.endX = endX;
        this.endY = endY;

        this.x = this.startX;
        this.y = this.startY;
        
        // speed is proportional to distance
        speedX = speed * (endX - startX);
        speedY = speed * (endY - startY);

        this.timeOfNextAppearance = timeOfNextAppearance;
        timeSinceLastAppearance = 0f;

        isVisible = true;
        if (iMovableRotatable instanceof ParticleSystemWrapper) {
            ((ParticleEffect) ((ParticleSystemWrapper) iMovableRotatable).getTarget()).start();
        }
    }

    public Object getTargetObject() {
        return iMovableRotatable.getTarget();
    }

    /**
     * This cast throws ClassCastException unless the target was wrapped in a
     * ParticleSystemWrapper.
     */
    public MyParticleSystemInfo getMyParticleSystemInfo() {
        return ((ParticleSystemWrapper) iMovableRotatable).getParticleSystemInfo();
    }

}
