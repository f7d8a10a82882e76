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
	 * Returns null, so callers of createPlayer must handle a missing player for this entity.
	 */
	@Override
	public final Player createPlayer(Level level, int playerIndex) {
		// Creates no player
		return null;
	}
}
