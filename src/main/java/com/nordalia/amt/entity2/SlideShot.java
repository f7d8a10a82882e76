/*
 * An arcing shot whose gravity is set by its spawner. resolveTiles is emptied, so TileMover's tile
 * test never runs and the shot flies through blocks.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;

public final class SlideShot extends TileMover {
    public float gravity;
    public float speed;
    public float baseSpeed;
    
    public final void launch(Level world, int halfWidth, int height, int facing) {
        super.setWorld(world, halfWidth, height);
        this.facing = facing;
        speed = 0;
        baseSpeed = 0;
    }
    
    @Override
    final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
        
    }
    
    @Override
    final void resolveTiles() {
        // NOP
    }
    
    @Override
    public final void applyGravity(float timeDelta) {
        // baseSpeed stays 0 after launch, so velocityY gains exactly the spawner's gravity each
        // second.
        speed = baseSpeed + gravity;
        velocityY += speed * timeDelta;
    }
}
