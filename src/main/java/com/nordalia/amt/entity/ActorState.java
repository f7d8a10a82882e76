/*
 * Enumerates the actor states that key an actor's animation map, giving each state a lowercase
 * label and a sequential index from 0 to 19.
 */
package com.nordalia.amt.entity;

/**
 * The predefined actor states, used as keys of the animation map
 */
public enum ActorState {
	Idle ("idle", 0),
	FireIdle ("fire_idle", 1),
	Walk ("walk", 2),
	FireWalk ("fire_walk", 3),
	JumpUp ("jump_up", 4),
	JumpDown ("jump_down", 5),
	FireJump ("fire_jump", 6),
	Hurt ("hurt", 7),
	Cheer ("cheer", 8),
	DoubleJump ("double_jump", 9),
	Kick ("kick", 10),
	Proj ("proj", 11),
	ExpoProj ("expo_proj", 12),
	Tail0Proj ("tail0_proj", 13),
	Tail1Proj ("tail1_proj", 14),
	Tail2Proj ("tail2_proj", 15),
	Stun ("stun", 16),
	Sliding ("sliding", 17),
	Pie ("pie", 18),
	FireRotate("fire_rotate", 19);

	String label;
	int index;

	ActorState(String label, int index) {
		this.label = label;
		this.index = index;
	}

	@Override
	public final String toString() {
		return label;
	}
}
