/*
 * Walking enemy, half width 3.5 and height 3, that consumes itself only on a purely horizontal
 * block hit at its target.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;

public final class Goomba extends TileMover {
	public final void spawn(Level parent, int direction) {
		super.setWorld(parent, 3.5f, 3);
		this.facing = direction;
	}

	@Override
	final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
		if (health <= 0) {
			return;
		}
		if (atTarget && ! hitY && hitX) {
			consume();
		}
	}
}
