/*
 * Int codes from 0 to 7 for how an entity was hit, with 0 meaning no hit; they are plain
 * constants, so a stored code is compared against them directly and any new kind needs an unused
 * number.
 */
package com.nordalia.amt.entity;

/**
 * Hit events Level passes to applyHit. MatchStage stores the last one in the view's state, and
 * the view picks its hit or death particles from it.
 */
public final class HitEvent {
	protected HitEvent() {
	}

	public static final int NONE = 0;
	/** Hit by an attack entity. */
	public static final int PROJECTILE = 1;
	/** Hit from above or by a powered contact that is neither left nor right. */
	public static final int STOMP = 2;
	/** Knocked to the left. */
	public static final int KNOCK_LEFT = 3;
	/** Knocked to the right. */
	public static final int KNOCK_RIGHT = 4;
	public static final int DEATH = 5;
	public static final int HURT = 6;
	/** Hit by a spinning attacker. */
	public static final int SPIN = 7;
}
