/*
 * Answers per-cell queries for a stage whose grid repeats. Coordinates at or past the width or
 * height wrap by modulo. Negative coordinates are clamped to 0 for tiles and heights, but give
 * null for textures and overlays.
 */
package com.nordalia.amt.battle;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class TileMap extends MatchStage {
	protected TileMap() {
		super(0);
	}

	@Override
	public final TileType getTile(int x, int y) {
		// E.g. with levelWidth 10, x -3 reads column 0 and x 23 reads column 3.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		if (y >= levelHeight) {
			y = y % levelHeight;
		}
		if (x >= levelWidth) {
			x = x % levelWidth;
		}
		TileType cell = tiles[x][y];
		// The four brick types read as None once isVisited reports the cell; every other type
		// comes back unchanged.
		if (cell == TileType.BrickNormal || cell == TileType.BrickQuest || cell == TileType.BrickSlide || cell == TileType.BrickIce) {
			return isVisited(x, y) ? TileType.None : cell;
		} else {
			return cell;
		}
	}

	@Override
	public final TextureRegion getTileTexture(int x, int y) {
		TextureRegion t = null;

		// A negative coordinate skips the lookup and leaves the null result.
		if (x >= 0 && y >= 0) {
			if (x >= levelWidth) {
				x = x % levelWidth;
			}
			if (y >= levelHeight) {
				y = y % levelHeight;
			}
			t = tileTextures[x][y];
		}

		return t;
	}

	@Override
	public final TextureRegion getOverlayTile(int x, int y) {
		TextureRegion t = null;

		if (x >= 0 && y >= 0) {
			if (x >= levelWidth) {
				x = x % levelWidth;
			}
			if (y >= levelHeight) {
				y = y % levelHeight;
			}
			t = overlayTiles[x][y];
		}

		return t;
	}

	@Override
	public final int getTileHeight(int x, int y) {
		if (x < 0) {
			x = 0;
		} else if (x >= levelWidth) {
			x = x % levelWidth;
		}
		if (y < 0) {
			y = 0;
		} else if (y >= levelHeight) {
			y = y % levelHeight;
		}
		return tileHeights[x][y];
	}
}
