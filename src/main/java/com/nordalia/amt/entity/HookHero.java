/*
 * Configures a hero-faction actor with twenty rotations, no soft-drop factor and a small hard-drop
 * factor.
 */
package com.nordalia.amt.entity;

public final class HookHero extends AnimatedActor {
	public HookHero() {
		super(false, "heros/hook/", "hero_hook_");
		maxRotations = 20;

		defaultKind = EntityKind.HERO;
		dangerFactor = 6;

		softDropFactor = 0;
		hardDropFactor = 0.2f;
		comboFactor = 0.8f;
		levelFactor = 1.2f;
	}

}
