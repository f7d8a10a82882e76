/*
 * A shot, sized by its launcher, that falls under its own constant gravity and is consumed on its
 * first block contact.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;

public final class BounceShot extends TileMover {
    public float speed;
    public float baseSpeed;
    public float gravity = 28.800001f;
    
    public final void launch(Level world, int halfWidth, int height, int facing) {
        super.setWorld(world, halfWidth, height);
        this.facing = facing;
        speed = 0;
        baseSpeed = 0;
    }
    
    @Override
    final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
        // A shot already at zero health ignores hits. Side hits snap flush exactly as Actor does,
        // and floor hits snap the bottom edge to the tile top. Because TileMover always passes
        // atTarget true, each contact zeroes the blocked velocity and calls consume once.
        if (health > 0) {
            if (hitX) {
                int leftTile = (int) ((posX - halfWidth) / 8);
                int rightTile = (int) ((posX + halfWidth) / 8);
                if (velocityX > 0) {
                    posX = rightTile * 8 - halfWidth;
                } else {
                    ++leftTile;
                    posX = leftTile * 8 + halfWidth;
                }
                
                if (atTarget) {
                    velocityX = 0;
                }
            }
            if (hitY) {
                int tileY = (int) (posY / 8);
                if (velocityY > 0) {
                    posY = tileY * 8;
                }
                if (atTarget) {
                    velocityY = 0;
                }
            }
            if (atTarget && (hitY || hitX)) {
                consume();
            }
        }
    }
    
    @Override
    public final void applyGravity(float timeDelta) {
        // baseSpeed stays 0 after launch, so velocityY gains 28.8 per second unless a caller
        // changes either field.
        speed = baseSpeed + gravity;
        velocityY += speed * timeDelta;
    }
}
