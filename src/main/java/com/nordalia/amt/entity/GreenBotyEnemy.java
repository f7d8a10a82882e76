/*
 * Configures an enemy-faction actor that can hold, cannot move but may rotate, with ten rotations
 * and unit-size drop and wall-kick steps.
 */
package com.nordalia.amt.entity;

public final class GreenBotyEnemy extends AnimatedActor {
	public GreenBotyEnemy() {
		super(true, "enemies/boty_green/", "enemy_boty_");
		maxRotations = 10;

		defaultKind = EntityKind.ENEMY;
		canMove = false;
		canRotate = true;

		dropSpeedNormal = unitSize;
		wallKickDistance = unitSize;
		jumpSpeed = 1;
		walkSpeed = 1;
	}
}
