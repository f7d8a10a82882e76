/*
 * Configures a hero-faction actor of kind SABER that starts holding, with zero soft- and hard-drop
 * factors.
 */
package com.nordalia.amt.entity;

public final class KnightHero extends AnimatedActor {
	public KnightHero() {
		super(false, "heros/knight/", "hero_knight_");

		defaultKind = EntityKind.SABER;
		dangerFactor = 6;
		softDropFactor = 0;
		hardDropFactor = 0;
		comboFactor = 1;
		levelFactor = 1.5f;

		isHolding = true;
	}
}
