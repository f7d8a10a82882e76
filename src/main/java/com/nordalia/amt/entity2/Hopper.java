/*
 * Falls with a constant downward acceleration, and is consumed on a sideways block hit. On a
 * vertical hit while falling it snaps onto the tile row and bounces up at 100 px/s.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;

public final class Hopper extends TileMover {
	public float turnDelay = 180;
	public float bounceSpeed = 0;
	public float baseSpeed = 0;
	@Override
	public final void reset() {
		super.reset();
		bounceSpeed = 0;
		baseSpeed = 0;
	}
	public final void spawn(Level parent, int direction) {
		setWorld(parent, 3, 6);
		this.facing = direction;
	}

	@Override
	final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
		if (health <= 0) {
			return;
		}
		if (hitX) {
			consume();
		}
		if (hitY) {
			// Example: posY 50 while falling gives ty 6, so posY snaps to 48.
			final int ty = (int) (posY / 8.0f);
			if (velocityY > 0) {
				// Snap onto the tile while falling.
				posY = ty * 8;
			}
			if (atTarget) {
				velocityY = -100;
			}
		}
	}
	@Override
	public final void applyGravity(float delta) {
		// Since baseSpeed starts at 0 and reset() sets it back to 0, the default acceleration is
		// 180 px/s².
		bounceSpeed = baseSpeed + turnDelay;
		velocityY += bounceSpeed * delta;
	}
}
