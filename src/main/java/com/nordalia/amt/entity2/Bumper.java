package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;

public final class Bumper extends TileMover {
	public float turnDelay = 180;
	
	public final void spawn(Level parent, int direction) {
		super.setWorld(parent, 3, 6);
		this.facing = direction;
	}

	@Override
	final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
		if (health <= 0) {
			return;
		}
		// Only a purely horizontal hit consumes it, and then the world's clearBullets hook runs.
		if (atTarget && ! hitY && hitX) {
			consume();
			world.clearBullets();
		}
	}
}
