/*
 * Shared Color constants: the first two reuse libGDX's built-in Color objects, and the rest are
 * built from RGBA8888 values.
 */
package com.nordalia.amt.colors;

import com.badlogic.gdx.graphics.Color;

public final class Palette {
	public static final Color BLACK = Color.RED;
	public static final Color GREEN = Color.BLUE;
	public static final Color TEAL = new Color(0x0000FF88);
	public static final Color PINK = new Color(0x00FF0088);
	public static final Color DARK_RED = new Color(0xFF000088);
	public static final Color BROWN = new Color(0xA020F088);
}
