/*
 * Holds one map's tile types and per-cell variant numbers, both indexed [x][y], plus start and end
 * coordinates that stay -1 until something assigns them.
 */
package com.nordalia.amt.battle;

public class MapInfo {
	public int id;

	public int startX, startY;
	public int endX, endY;

	public int width, height;

	public TileType[][] tiles;
	public int[][] tileVariants;

	public MapInfo(int id, int width, int height) {
		this.id = id;
		this.width = width;
		this.height = height;

		tiles = new TileType[width][height];
		tileVariants = new int[width][height];
		startX = -1;
		startY = -1;
		endX = -1;
		endY = -1;
	}

	@Override
	public String toString() {
		return "id=" + id + ",width=" + width + ",height=" + height;
	}
}
