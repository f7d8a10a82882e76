/*
 * Int ids for the drawn poses, numbered 1 to 13 with no 0, so pose n maps to row n - 1 of a 13-row
 * table; the private array lists all of them in ascending order.
 */
package com.nordalia.amt.entity;

/**
 * Poses ActorAnimator draws. values() starts with the four walk steps and the four run steps,
 * and attachOffsets has one row per pose, row pose - 1.
 */
public final class Pose {
	protected Pose() {
	}

	public static final int STAND = 1;
	public static final int WALK_1 = 2;
	public static final int WALK_2 = 3;
	public static final int WALK_3 = 4;
	public static final int RUN_0 = 5;
	public static final int RUN_1 = 6;
	public static final int RUN_2 = 7;
	public static final int RUN_3 = 8;
	public static final int DASH = 9;
	public static final int DUCK = 10;
	public static final int FALL = 11;
	public static final int JUMP = 12;
	public static final int HURT = 13;

	private static final int[] allPoses = new int[]{STAND, WALK_1, WALK_2, WALK_3, RUN_0, RUN_1, RUN_2, RUN_3,
			DASH, DUCK, FALL, JUMP, HURT};

	/**
	 * Returns a new copy on each call, so callers may change the array without touching allPoses.
	 */
	public static int[] values() {
		return allPoses.clone();
	}
}
