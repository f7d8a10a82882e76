/*
 * Gives every non-empty tile of a stage a texture chosen from its TileType and stores it with
 * setTile, the same texture slot that TileRenderer clears with a null. Brick, stone and pipe types
 * map to a fixed atlas region. All other types get a random pick from atlas lists, so calling this
 * again can change how a stage looks.
 */
package com.nordalia.amt.battle;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.RandomUtil;
import com.nordalia.amt.display.GameAtlas;

/**
 * Assigns textures to stage tiles based on their types.
 */
public final class TileTextureAssigner {
	
	/**
	 * Assigns textures to all tiles in a stage based on their types.
	 * 
	 * @param stage The stage to process
	 */
	public static void assignTextures(MatchStage stage) {
		for (int x = 0; x < Level.levelWidth; x++) {
			for (int y = 0; y < Level.levelHeight; y++) {
				
				final TileType tile = stage.getTile(x, y);
				// null and None cells keep whatever texture they already hold.
				if (tile == null || tile == TileType.None) {
					continue;
				}
				
				final int height;
				final Array<TextureRegion> regions;
				final Array<TextureRegion> textures;
				TextureRegion texture;
				
				switch (tile) {
				
				case BrickNormal:
					texture = GameAtlas.brickRegion;
					break;
					
				case BrickQuest:
					texture = GameAtlas.questRegion;
					break;
					
				case BrickEmpty:
					// BrickEmpty shares Stone0's region.
					texture = GameAtlas.stone0Region;
					break;
					
				case BrickSlide:
					texture = GameAtlas.iceRegion;
					break;
					
				case Stone0:
					texture = GameAtlas.stone0Region;
					break;
					
				case Stone1:
					texture = GameAtlas.stone1Region;
					break;
					
				case Stone2:
					texture = GameAtlas.stone2Region;
					break;
					
				case PipeVert:
					texture = GameAtlas.pipeVerticalRegion;
					break;
					
				case PipeHorz:
					texture = GameAtlas.pipeHorizontalRegion;
					break;
					
				default:
					// Types without a case land here, including spawn markers and bridge parts;
					// TileGroups.isHorizontal decides which random branch they take.
					if (TileGroups.isHorizontal(tile)) {
						// Horizontal decorated tiles
						height = stage.getTileHeight(x, y);
						// For flat tiles the tile's height selects the list pair, so each height
						// layer has its own set; TopH and the two top corners use nestedTiles,
						// other flat types nestedRegions.
						regions = GameAtlas.nestedTiles.get(height);
						textures = GameAtlas.nestedRegions.get(height);
						final boolean decor;
						switch (tile) {
						case TopH:
						case CornerLTH:
						case CornerRTH:
							decor = true;
							break;
						default:
							decor = false;
						}
						if (decor) {
							texture = regions.get(RandomUtil.randomInt(3));
						} else {
							texture = textures.get(RandomUtil.randomInt(3));
						}
					} else {
						// Regular decorated tiles
						final boolean decor;
						switch (tile) {
						case Top:
						case CornerRT:
						case CornerLT:
							decor = true;
							break;
						default:
							decor = false;
						}
						if (decor) {
							// Top and the two top corners draw from tileTextures, other upright
							// types from questTextures, each with index randomInt(7).
							texture = GameAtlas.tileTextures.get(RandomUtil.randomInt(7));
						} else {
							texture = GameAtlas.questTextures.get(RandomUtil.randomInt(7));
						}
					}
				}
				
				stage.setTile(x, y, texture);
			}
		}
	}
}
