package com.nordalia.amt.colors;

import com.badlogic.gdx.graphics.b;

public final class Palette {
	public static final b BLACK = b.z;
	public static final b GREEN = b.g;
	/**
	 * All four custom colours share the same low byte, 0x88.
	 */
	public static final b TEAL = new b(0x0000FF88);
	public static final b PINK = new b(0x00FF0088);
	public static final b DARK_RED = new b(0xFF000088);
	public static final b BROWN = new b(0xA020F088);
}
