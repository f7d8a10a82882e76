/*
 * Configures an enemy-faction actor that can hold but neither moves nor rotates, with ten
 * rotations and unit-size drop and wall-kick steps.
 */
package com.nordalia.amt.entity;

public final class RedJellyEnemy extends AnimatedActor {
	public RedJellyEnemy() {
		super(true, "enemies/jelly_red/", "enemy_jelly_");
		maxRotations = 10;

		defaultKind = EntityKind.ENEMY;
		canMove = false;
		canRotate = false;

		dropSpeedNormal = unitSize;
		wallKickDistance = unitSize;
		jumpSpeed = 1;
		walkSpeed = 1;
	}
}
