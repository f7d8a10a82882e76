/*
 * Plain int ids from 0 to 9 for attack kinds, with 0 for none. Ids 1 to 7 name weapon styles and 8
 * and 9 the two animated kinds, so a new kind needs a fresh number. The class holds only
 * constants, and its protected constructor keeps it from being instantiated outside subclasses and
 * the package.
 */
package com.nordalia.amt.entity;

/**
 * Attack kind of a Tetromino, kept in Tetromino.defaultKind. PixelSprite classifies its weapon
 * into one of the weapon kinds (NONE when it holds none); the animated heroes and enemies set
 * theirs in their constructors. Actor.spawnAttack, ActorAnimator and Level switch on it.
 */
public final class EntityKind {
	protected EntityKind() {
	}

	public static final int NONE = 0;
	/** Bow: shoots an arrow (Goomba) and draws the bow while attacking. */
	public static final int RANGER = 1;
	/** Short bow-like weapon: no projectile, pushed forward on the last attack stage. */
	public static final int SHORT_RANGER = 2;
	/** Staff: shoots a bouncing bolt (Projectile). */
	public static final int WIZARD = 3;
	/** Lance: thrust held forward with a medium attached hit box. */
	public static final int LANCER = 4;
	/** Blade: swung with a small attached hit box (a large one for animated owners); spins. */
	public static final int SABER = 5;
	/** Short blade: thrown along its flight (BounceShot). */
	public static final int NINJA = 6;
	/** Axe: thrown spinning in an arc (SlideShot). */
	public static final int VIKING = 7;
	/** Animated hero whose attack spawns its own shot (Bumper, Hopper or Koopa). */
	public static final int HERO = 8;
	/** Animated enemy: attacks in place and spawns nothing. */
	public static final int ENEMY = 9;
}
