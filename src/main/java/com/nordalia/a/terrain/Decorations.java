package com.nordalia.a.terrain;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Pixmap;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.RenderUtils;

import java.util.HashMap;

/**
 * Contains all in-game decorations.
 */
public final class Decorations {

	/**
	 * Decoration types; each ordinal indexes {@link #allShapes}.
	 */
	public static enum DecorationType {
		/**
		 * Ordinals index allShapes by position: Bush takes bushShapes, Wood takes
		 * woodShapes, and so on. Reordering or adding constants changes which shape each type
		 * gets. allShapes needs at least as many entries as there are constants.
		 */
		Bush,

		Wood,

		Tree,

		TallTree,

		DoubleTree,

		ThreeTree,

		LongWood
	}

	/**
	 * Shape and size of one decoration type.
	 */
	public static final class Decoration {

		/**
		 * Type of this decoration.
		 */
		public  DecorationType type = null;

		/**
		 * Shape of this decoration.
		 */
		public   int[][] shape = null;

		/**
		 * Width of this decoration.
		 */
		public  int width = 0;

		/**
		 * Height of this decoration.
		 */
		public  int height = 0;

		public Decoration (DecorationType type) {
			this.type   = type;
			// The shared array is referenced, not copied, so changing it affects allShapes.
			this.shape  = allShapes[this.type.ordinal()];
			// Rows are flat (x, y) pairs, so the width is half the row length. Example: a
			// woodShapes row has 8 ints, giving width 4 and height 2.
			this.width  = this.shape[0].length / 2;
			this.height = this.shape.length;
		}
	}

	/**
	 * Instances of DecorationType.
	 */
	public static HashMap<DecorationType, Decoration> instances;

	/**
	 * Default decorations.
	 */
	public static DecorationType[] defaultTypes = new DecorationType[] {
		DecorationType.Bush,
		DecorationType.Wood,
	};

	/**
	 * Bush shape in double dimensional arrays.
	 */
	public static final int[][]
	bushShapes = new int[][] {
		new int[] { 8,1, 9,1 },
		new int[] { 8,2, 9,2 },
	};

	/**
	 * Wood shape in double dimensional arrays.
	 */
	public static final int[][]
	woodShapes = new int[][] {
		new int[] { 8,1, 9,1, 8,1, 9,1 },
		new int[] { 8,2, 9,2, 8,2, 9,2 },
	};

	/**
	 * Tree shape in double dimensional arrays.
	 */
	public static final int[][]
	treeShapes = new int[][] {
		new int[] { 10,0, 11,0 },
		new int[] { 10,1, 11,1 },
		new int[] { 10,2, 11,2 },
	};

	/**
	 * TallTree shape in double dimensional arrays.
	 */
	public static final int[][]
	tallTreeShapes = new int[][] {
		new int[] { 12,0, 13,0, 14,0, 15,0 },
		new int[] { 12,1, 13,1, 14,1, 15,1 },
		new int[] { 12,2, 13,2, 14,2, 15,2 },
	};

	/**
	 * Pipe shape in double dimensional arrays.
	 */
	public static final int[][]
	pipeShapes = new int[][] {
				new int[] { 6,0 },
	};

	/**
	 * Bridge shape in double dimensional arrays.
	 */
	public static final int[][]
	bridgeShapes = new int[][] {
				new int[] { 1,0, 2,0, 3,0 },
	};

	/**
	 * Ladder shape in double dimensional arrays.
	 */
	public static final int[][]
	ladderShapes = new int[][] {
				new int[]  { 1,0, 2,0, 2,0, 3,0 },
	};
	
	/**
	 * All decoration shapes.
	 */
	public static final int[][][]
	allShapes = new int[][][] {
			bushShapes,
			woodShapes,
			treeShapes,
			tallTreeShapes,
			pipeShapes,
			bridgeShapes,
			ladderShapes,
	};
	
	//=============================================================================
	// Methods
	//=============================================================================

	/**
	 * Initialize decorations.
	 */
	public static final void init () {
		// clear() assumes init has run, or instances is null.
		instances = new HashMap<DecorationType, Decoration>(0);
		DecorationType[] types = DecorationType.values();
		for (int i=0; i<types.length; ++i) {
			instances.put( types[i], new Decoration(types[i]) );
		}
	}

	/**
	 * Pack the decoration tiles into the current atlas.
	 * 
	 * @param tileRegions			Tiles supplied from BlockTiles
	 */
	public static final void loadRegions (TextureRegion[][] tileRegions) {
		for (int typeIndex=0; typeIndex<allShapes.length; ++typeIndex) {
			int[][] shapes = allShapes[typeIndex];

			for (int sIndex=0; sIndex<shapes.length; ++sIndex) {
				int[] shape = shapes[sIndex];

				// Pairs are read as x then y, and tileRegions is indexed [x][y].
				for (int index=0; index<shape.length; index+=2) {
					int x = shape[index];
					int y = shape[index+1];
					Pixmap pixmap = RenderUtils.regionToPixmap(tileRegions[x][y]);

					String name = "deco_" + x + "_" + y;
					// The same tile appears in several shapes (8,1 in bush and wood, 2,0 twice in
					// ladder). The isPacked check packs each "deco_" name only once.
					if (!AtlasManager.isPacked(AtlasManager.currentIndex, name)) {
						AtlasManager.packPixmap(AtlasManager.currentIndex, pixmap, name);
					}

					pixmap.dispose();
				}
			}
		}

		// The atlas is updated once after all tiles are packed, not once per tile.
		AtlasManager.updateAtlas(AtlasManager.currentIndex);
	}

	/**
	 * Clean up resources.
	 */
	public static final void clear () {
		Decorations.instances.clear();
	}
}
