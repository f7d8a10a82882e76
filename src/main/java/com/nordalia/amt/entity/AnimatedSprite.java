/*
 * Maps an actor's physics state to an animation state each frame, keeps idle, walk and cooldown
 * timers, and draws the current frame scaled by four and mirrored by facing direction. draw calls
 * update first, so timers advance once per drawn frame. While the actor's cooldown is positive the
 * sprite blinks. Subclasses supply initialize and can use countDown and resetTimer for their own
 * timing.
 */
package com.nordalia.amt.entity;

import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.Actor;
import com.nordalia.amt.entity2.PhysicsEntity;

public abstract class AnimatedSprite extends EntityView {

    /**
     * resetTimer copies this into timer, so with the default of 1 countDown keeps returning true
     * for about one second of accumulated delta.
     */
    public float resetTime = 1f;

    public int animState = AnimState.STATE_ONE;

    public boolean stateLocked = false;
    public float idleTimer = 0.00f;
    public float walkTimer = 0.00f;

    /**
     * Seeded from the actor's dir in the constructor, so the first update does not count as a
     * direction change.
     */
    int lastDir = 1;
    /**
     * Cycles from 0.2 down to 0 while the actor's cooldown is positive, and draw hides the sprite
     * while it is above 0.1, so each 0.2 cycle has a hidden half and a visible half.
     */
    float cooldownTimer = 0f;
    public float timer = 0f;
    Actor data;
    Tetromino piece;

    public static final class AnimState {
        protected AnimState() {
        }

        public static final int STATE_ONE = 1;
        public static final int STATE_TWO = 2;
        public static final int STATE_THREE = 3;
        public static final int STATE_FOUR = 4;

        private static final int[] allStates = new int[]{STATE_ONE, STATE_TWO, STATE_THREE, STATE_FOUR};
    }

    public AnimatedSprite(PhysicsEntity pEntity) {
        super(pEntity);
        // The constructor requires pEntity to be an Actor; any other PhysicsEntity fails this
        // cast.
        data = (Actor) pEntity;
        piece = data.kind;
        lastDir = data.dir;
    }

    @Override
    public void update(float delta) {
        // When stateLocked is set, animState keeps whatever was last assigned to it and only the
        // timers below keep running.
        if (!stateLocked) {
            if (data.landed) {
                if (data.velocityX != 0f) {
                    animState = AnimState.STATE_TWO;
                } else {
                    animState = AnimState.STATE_ONE;
                }
            } else {
                // While airborne, a positive velocityY selects STATE_FOUR, and zero or negative
                // selects STATE_THREE.
                if (data.velocityY > 0) {
                    animState = AnimState.STATE_FOUR;
                } else {
                    animState = AnimState.STATE_THREE;
                }
            }
        }
        // All timers freeze once health is zero or below.
        if (data.health > 0) {
            if (data.cooldown > 0f) {
                if (cooldownTimer <= 0f) {
                    cooldownTimer = 0.2f;
                }
                cooldownTimer -= delta;
            } else {
                cooldownTimer = 0f;
            }
            // Zeroing the timers of inactive states makes idleTimer and walkTimer each measure
            // time since their state was last entered.
            if (animState != AnimState.STATE_ONE) {
                idleTimer = 0f;
            }
            if (animState != AnimState.STATE_TWO) {
                walkTimer = 0f;
            }
            // A direction change restarts the walk timer.
            if (lastDir != data.dir) {
                walkTimer = 0f;
                lastDir = data.dir;
            }
            if (animState == AnimState.STATE_ONE) {
                idleTimer += delta;
            } else if (animState == AnimState.STATE_TWO) {
                walkTimer += delta;
            }
        }

    }

    @Override
    public void draw(float delta) {
        update(delta);
        // blink while the cooldown is running
        if (cooldownTimer > 0.1f)
            return;

        // Example: a 16-pixel-wide region at scale 1 gives rw 64, and px = posX*4 - 32 + offsetX,
        // which centres the sprite horizontally (rw / 2 is integer division); py puts the bottom
        // edge at posY*4.
        int rw = (int) (frame.getRegionWidth() * 4 * scale);
        int rh = (int) (frame.getRegionHeight() * 4 * scale);
        float px = (data.posX * 4) - rw / 2 + offsetX;
        float py = (data.posY * 4) - rh + offsetY;
        boolean flipX = data.dir != 1;

        // For a mirrored sprite the draw starts at the right edge with a negative width, so the
        // region is flipped inside the same box.
        RenderUtils.drawRegionSized(frame, px + (flipX ? rw : 0), py, flipX ? -rw : rw, rh);
    }

    public abstract void initialize();

    /**
     * Decrements timer and returns true while timer exceeds delta; once it does not, it returns
     * false and leaves timer unchanged until resetTimer is called.
     */
    public boolean countDown(float delta) {
        if (timer > delta) {
            timer -= delta;
            return true;
        } else {
            return false;
        }
    }

    public void resetTimer() {
        timer = resetTime;
    }
}
