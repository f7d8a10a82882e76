/*
 * Four season ids numbered 0 to 3 in calendar order, spring first, held as plain int constants.
 */
package com.nordalia.a.terrain;

/**
 * Seasons of the terrain; each picks its own tileset and background.
 */
public final class Season {

	public static final int SPRING = 0;

	public static final int SUMMER = 1;

	public static final int AUTUMN = 2;

	public static final int WINTER = 3;
}
