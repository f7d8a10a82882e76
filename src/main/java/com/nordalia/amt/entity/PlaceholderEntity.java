package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.Player;

public final class PlaceholderEntity extends Tetromino {
	public TextureRegion texture = EffectAtlas.fireballRegion;

	public PlaceholderEntity() {
		super(Faction.PLACEHOLDER);
		canHold = true;
		canMove = true;
		canRotate = false;
	}

	/**
	 * Returns null, so callers of createFrame must handle a missing frame for this entity.
	 */
	@Override
	public final Player createFrame(Level level, int index) {
		// Creates no frame
		return null;
	}
}
