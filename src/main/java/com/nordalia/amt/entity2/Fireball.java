/*
 * Horizontal projectile that ignores gravity. On any block hit it marks a normal brick cell, or a
 * quest brick cell with no player, and its consume() is overridden to return false.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.TileType;

public final class Fireball extends TileMover {

	public final void spawn(Level parent, int direction) {
		super.setWorld(parent, 4, 8);
		this.facing = direction;
		// A direction of -1 gives -110 px/s, leftward.
		this.velocityX = 110 * direction;
		this.velocityY = 0;
		health = 1;
	}
	
	@Override
	final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
		if (! hitY && ! hitX) {
			return;
		}
		final TileType t = world.getTile(tileX, tileY);
		if (t == TileType.BrickNormal) {
			world.markCell(tileX, tileY);
		} else if (t == TileType.BrickQuest) {
			world.markPlayerCell(tileX, tileY, null);
		}
	}
	@Override
	public final boolean consume() {
		return false;
	}
	@Override
	public final void applyGravity(float delta) { }
	@Override
	final void onStep() { }
}
