/*
 * Configures a hero-faction actor that starts holding, allows one lock and has small nonzero drop
 * factors.
 */
package com.nordalia.amt.entity;

public final class NinjaHero extends AnimatedActor {
	public NinjaHero() {
		super(false, "heros/ninja/", "hero_ninja_");

		defaultKind = EntityKind.HERO;
		dangerFactor = 6;

		softDropFactor = 0.15f;
		hardDropFactor = 0.25f;
		comboFactor = 0.5f;
		levelFactor = 1.2f;

		maxLockCount = 1;
		isHolding = true;
	}
}
