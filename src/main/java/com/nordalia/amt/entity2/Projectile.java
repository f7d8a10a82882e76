/*
 * A 3-by-3 shot that is consumed when it meets a wall and bounces off floors and ceilings by
 * reversing its vertical speed.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;

public final class Projectile extends TileMover {
    public final void launch(Level world, int facing) {
        super.setWorld(world, 3, 3);
        this.facing = facing;
    }
    
    @Override
    final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
        if (health > 0) {
            // A hit on both axes counts as a side hit.
            if (hitX) {
                consume();
            } else if (hitY) {
                int tileY = (int) (posY / 8);
                if (velocityY > 0) {
                    posY = tileY * 8;
                }
                if (atTarget) {
                    velocityY = -velocityY;
                }
            }
        }
    }
}
