package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;

public final class Projectile extends TileMover {
    public final void launch(Level world, int facing) {
        super.setWorld(world, 3, 3);
        this.facing = facing;
    }
    
    @Override
    final void onBlockHit(boolean y, boolean x, boolean relativeVelocity) {
        if (health > 0) {
            if (x) {
                consume();
            } else if (y) {
                int tileY = (int) (posY / 8);
                if (velocityY > 0) {
                    // When falling, the projectile snaps onto the top of the tile row that
                    // contains its bottom edge.
                    posY = tileY * 8;
                }
                if (relativeVelocity) {
                    velocityY = -velocityY;
                }
            }
        }
    }
}
