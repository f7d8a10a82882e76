/*
 * Six distinct int ids from 0 to 5 for the sides an entity can belong to; the class holds nothing
 * else and has only a protected constructor.
 */
package com.nordalia.amt.entity;

/**
 * Faction of a Tetromino, kept in Tetromino.faction. PixelSprite builds DEFAULT heroes and HELPER
 * (enemy) sprites, AnimatedActor builds HERO and ENEMY actors, ParticlePiece is NEUTRAL and
 * PlaceholderEntity (the bobbing fireball) is PLACEHOLDER.
 */
public final class Faction {
	protected Faction() {
	}

	public static final int DEFAULT = 0;
	public static final int HELPER = 1;
	public static final int HERO = 2;
	public static final int ENEMY = 3;
	public static final int NEUTRAL = 4;
	public static final int PLACEHOLDER = 5;
}
