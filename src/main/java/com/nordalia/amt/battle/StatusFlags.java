/*
 * Aliases the speed power bit of Level as TRAIL, so animators can test it against a player's power
 * flags.
 */
package com.nordalia.amt.battle;

/**
 * Player power bits read by the animators.
 */
public final class StatusFlags {
	/**
	 * The speed power ("Fast & Furious"): an animator keeps the trail on while it is set.
	 */
	public static int TRAIL = Level.flagSpeed;

	protected StatusFlags() {
	}
}
