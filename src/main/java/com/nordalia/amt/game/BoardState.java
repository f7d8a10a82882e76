/*
 * Plain data holder for one board: its size, draw offset, current and previous cell grids, and
 * three IntPair values.
 */
package com.nordalia.amt.game;

import com.nordalia.amt.collections.IntPair;

public class BoardState {
	public int rows;
	public int columns;
	public float offsetX;
	public float offsetY;
	public int[][] grid;
	public int[][] previousGrid;
	public IntPair items = new IntPair();
	public IntPair reserve = new IntPair();
	public IntPair discard = new IntPair();
}
