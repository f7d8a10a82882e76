/*
 * Turns the season's tileset into one atlas region per TileType. load picks the tileset by season,
 * flips and splits it into a grid, and lets Decorations pack its tiles from that grid. It then
 * maps each TileType to a grid cell, packs the cell under a "tile_" name, and stores the packed
 * region in regions. Brick types also get a gridded "slice_" copy, whose pieces become particle
 * frames in the shared spriteAnimations. The ice brick also fills the static region and sprite.
 * load clears earlier results and must run before regions is read.
 */
package com.nordalia.a.terrain;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.core.EntityManager;
import com.nordalia.amt.battle.TileType;
import com.nordalia.amt.entity.Particle;
import com.nordalia.game2.MainGame;

/**
 * Tile data.
 */
public final class BlockTiles {
	
	/**
	 * Static, so it is shared across instances; it stays null until load handles BrickIce.
	 */
	public static TextureRegion iceBrickRegion;
	public static Sprite  iceBrickSprite;

	// Reference to assets cache
	EntityManager assets = MainGame.getCache();

	/**
	 * Current season.
	 * @see Season
	 */
	public int season = 0;
	
	/**
	 * Loaded regions.
	 */
	public ObjectMap<TileType, TextureRegion> regions = null;
	
	//=============================================================================
	// Methods
	//=============================================================================

	/**
	 * Constructor.
	 */
	public BlockTiles (int season) {
		this.season  = season;
		this.regions = new ObjectMap<TileType, TextureRegion>();
	}
	
	/**
	 * Load regions.
	 */
	public final void load () {
		// Clearing first means a repeated load leaves no entries from an earlier season.
		this.regions.clear();

		// The default covers any season value that matches no case below.
		String setName = "spring";
		switch (this.season) {
			case Season.SPRING:	setName = "spring"; break;
			case Season.AUTUMN:	setName = "autumn"; break;
			case Season.WINTER:	setName = "winter"; break;
			case Season.SUMMER:	setName = "summer"; break;
		}

		// Flipping a new TextureRegion copy leaves the region returned by getRegion unflipped.
		TextureRegion setRegion = new TextureRegion(AtlasManager.getRegion( "tilesets/" + setName));
		setRegion.flip(false, true);
		// The grid must reach index 19 in the first dimension and 3 in the second, for the bridge
		// cases below.
		TextureRegion[][] tiles = AtlasManager.splitTiles(setRegion);
		
		// Decorations reads the same flipped grid before any tile is packed.
		Decorations.loadRegions(tiles);

		int tileTypeCount = TileType.values().length;
		for (int i=0; i<tileTypeCount; ++i) {
			TileType tile = TileType.values()[i];
			TextureRegion region = null;

			// None, and any constant with no case, keeps region null; it is skipped below and has
			// no entry in regions.
			switch (tile) {
				case None:
					region = null;
					break;

				// These bottom-facing types all reuse the center cell [2][2].
				case CornerLD: case CornerRD:
				case InnerLD:  case InnerRD:
				case Bottom:
				case Center:
					region = tiles[2][2];
					break;

				case Top:			region = tiles[2][1];		break;
				case Left:			region = tiles[1][2];		break;
				case Right:			region = tiles[3][2];		break;
				case CornerLT:		region = tiles[1][1];		break;
				case CornerRT:		region = tiles[3][1];		break;
				case InnerLT:		region = tiles[1][3];		break;
				case InnerRT:		region = tiles[3][3];		break;

				// The H variants draw from cells [5..7][1..2]; their corner and inner types fall
				// back to [2][2].
				case BottomH:
				case CenterH:
					region = tiles[6][2];
					break;

				case TopH:			region = tiles[6][1];		break;
				case LeftH:			region = tiles[5][2];		break;
				case RightH:		region = tiles[7][2];		break;
				case CornerLTH:		region = tiles[5][1];		break;
				case CornerRTH:		region = tiles[7][1];		break;
				case CornerLDH:		region = tiles[2][2];		break;
				case CornerRDH:		region = tiles[2][2];		break;
				case InnerLTH:		region = tiles[2][2];		break;
				case InnerRTH:		region = tiles[2][2];		break;
				case InnerLDH:		region = tiles[2][2];		break;
				case InnerRDH:		region = tiles[2][2];		break;

				case BrickNormal:	region = tiles[0][0];		break;
				case BrickQuest:	region = tiles[0][1];		break;
				case BrickEmpty:	region = tiles[0][2];		break;
				case BrickSlide:	region = tiles[4][2];		break;
				case BrickIce:		region = tiles[4][0];		break;

				case PipeUp:		region = tiles[16][0];		break;
				case PipeDown:		region = tiles[16][1];		break;

				case BridgeLeft:	region = tiles[17][3];		break;
				case BridgeRight:	region = tiles[19][3];		break;
				case BridgeCenter:	region = tiles[18][3];		break;

				default: break;
			}

			if (region != null) {
				com.badlogic.gdx.graphics.Pixmap pixmap = RenderUtils.regionToPixmap(region);
				String name = "tile_" + tile.name();

				// The region is fetched only after updateAtlas, the same pack, update, fetch order
				// ScrollingBackground uses.
				AtlasManager.packPixmap(AtlasManager.currentIndex, pixmap, name);
				AtlasManager.updateAtlas(AtlasManager.currentIndex);
				TextureAtlas.AtlasRegion packed = AtlasManager.getPackedRegion(AtlasManager.currentIndex, name);
				this.regions.put( tile, packed );

				// Create sprite animation for brick blocks.
				if (tile == TileType.BrickNormal || tile == TileType.BrickQuest || tile == TileType.BrickIce) {
					// The grid is drawn on the pixmap already packed as the tile; the gridded copy
					// is packed under a separate "slice_" name.
					RenderUtils.drawGrid(pixmap, 8,8, RenderUtils.findOutlineColor(pixmap));

					AtlasManager.packPixmap( AtlasManager.currentIndex, pixmap, "slice_" + tile.name());
					AtlasManager.updateAtlas(AtlasManager.currentIndex);
					TextureAtlas.AtlasRegion sliceRegion = AtlasManager.getPackedRegion( AtlasManager.currentIndex, "slice_" + tile.name());
					com.badlogic.gdx.utils.Array<TextureRegion> sliceList = AtlasManager.split(sliceRegion, 8,8);

					// The split pieces become particle frames, keyed by the packed tile region.
					this.assets.spriteAnimations
					.put( packed, Particle.spawnFramesAligned( sliceList, sliceRegion, 1.0F, Particle.Effect.SPLIT_WAVE ));

					for (int j=0; j<sliceList.size; ++j)
						RenderUtils.regionToPixmapFlipped( sliceList.get(j), false, false).dispose();

					// The ice sprite is centered on its origin and drawn at 65% alpha.
					if      (tile == TileType.BrickIce	) {
						this.iceBrickRegion = this.regions.get(tile);
						this.iceBrickSprite = new Sprite(BlockTiles.iceBrickRegion);
						this.iceBrickSprite.setOriginCenter();
						this.iceBrickSprite.setAlpha(0.65f);
					}
				}

				// One pixmap per tile, disposed after the tile and any slice copy have been
				// packed.
				pixmap.dispose();
			}
		}
	}
}
