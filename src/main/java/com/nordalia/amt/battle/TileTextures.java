/*
 * Builds small procedural tile pixmaps. createTexture draws a white pattern of one PatternType,
 * mostly by mirroring random bits through applySymmetry. createTile colours such a pattern and
 * centres it on an 8x8 tile filled with a lightness variant of the given colour. randomTexture and
 * randomFrom return a bare pattern of a random type, and the returned Pixmap belongs to the
 * caller.
 */
package com.nordalia.amt.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.collections.PacmanFrames;

public final class TileTextures {

	/**
	 * Rotates hue by 0.2 with wraparound past 1 and raises lightness by 0.2, capped at 1. For
	 * example, hue 0.9 and lightness 0.7 become 0.1 and 0.9.
	 */
	public static int shiftHue(int color) {
		float[] hsl = RenderUtils.colorToHsl(color);
		hsl[0] += 0.2f;
		if (hsl[0] > 1) {
			hsl[0] -= 1;
		}

		hsl[2] += 0.2f;
		if (hsl[2] > 1) {
			hsl[2] = 1;
		}

		return RenderUtils.colorToArgb(RenderUtils.hslToColor(hsl));
	}

	/**
	 * Only the nine small, medium and large types are offered; half and checker patterns are never
	 * picked here.
	 */
	public static Pixmap randomTexture() {
		return randomFrom(new int[] {
				PatternType.MEDIUM_MIRRORED,
				PatternType.MEDIUM_SYMMETRIC,
				PatternType.LARGE_MIRRORED,
				PatternType.LARGE_SYMMETRIC,
				PatternType.SMALL_MIRRORED,
				PatternType.SMALL_SYMMETRIC,
				PatternType.SMALL_SYMMETRIC_FILLED,
				PatternType.SMALL_CREATURE,
				PatternType.SMALL_FIXED
		});
	}

	// Generates random tile texture
	public static Pixmap createTile(boolean mirrorX, boolean mirrorY, int variant, int type, boolean darkLike) {
		int tileSize = 8;
		Pixmap tile = new Pixmap(tileSize, tileSize, Pixmap.Format.RGBA8888);
		// col and shadow move the variant's lightness by +0.08 and -0.08; lighter is the
		// hue-shifted colour for the bottom edge.
		int col = RenderUtils.adjustLightness(variant, -0.00f + 0.08f);
		int shadow = RenderUtils.adjustLightness(variant, -0.00f - 0.08f);
		int base = variant;
		int lighter = shiftHue(variant);

		Pixmap map = createTexture(type);

		// When mirrorX is set, the caller's darkLike is discarded and replaced by a coin toss.
		if (mirrorX) {
			darkLike = RandomUtil.randomBoolean();
		}

		int mapCol = darkLike ? col : shadow;

		// For small patterns the background takes the opposite variant of the pattern colour
		// (shadow behind col, col behind shadow); larger patterns sit on the plain variant.
		if (type == PatternType.SMALL_CREATURE || type == PatternType.SMALL_FIXED || type == PatternType.SMALL_MIRRORED
				|| type == PatternType.SMALL_SYMMETRIC || type == PatternType.SMALL_SYMMETRIC_FILLED) {
			if (darkLike) {
				base = shadow;
			} else {
				base = col;
			}
		}

		// The second fill covers the whole tile, so the visible background is base.
		tile.setColor(variant);
		tile.fill();
		tile.setColor(base);
		tile.fillRectangle(0, 0, tile.getWidth(), tile.getHeight());

		// Centres the pattern: 4x4 lands at offset 2, while 6x5 and 6x6 land at 1, because (8 - 5)
		// / 2 is 1.
		int ox = (tile.getWidth() - map.getWidth()) / 2;
		int oy = (tile.getHeight() - map.getHeight()) / 2;

		for (int x = 0; x < map.getWidth(); x++) {
			for (int y = 0; y < map.getHeight(); y++) {
				if (!PacmanFrames.isBlank(map.getPixel(x, y))) {
					tile.drawPixel(x + ox, y + oy, mapCol);
				}
			}
		}

		// mirrorY adds a one-pixel bottom row in the lighter colour over the pattern.
		if (mirrorY) {
			for (int i = 0; i < tile.getWidth(); i++) {
				tile.drawPixel(i, tile.getHeight() - 1, lighter);
			}
		}

		// Only the intermediate pattern is freed here; the tile goes to the caller.
		map.dispose();

		return tile;
	}

	public static Pixmap randomFrom(int[] types) {
		return createTexture(types[RandomUtil.randomInt(types.length - 1)]);
	}

	// Generates the pattern pixmap for the given type
	private static Pixmap createTexture(int type) {
		// Small and unknown types are 4x4, medium 6x5, large 6x6, and half and checker 8x8.
		int w = 4, h = 4;
		switch (type) {
		case PatternType.SMALL_SYMMETRIC:
			w = 4;
			h = 4;
			break;
		case PatternType.SMALL_MIRRORED:
			w = 4;
			h = 4;
			break;
		case PatternType.SMALL_FIXED:
			w = 4;
			h = 4;
			break;
		case PatternType.SMALL_CREATURE:
			w = 4;
			h = 4;
			break;
		case PatternType.SMALL_SYMMETRIC_FILLED:
			w = 4;
			h = 4;
			break;
		case PatternType.MEDIUM_SYMMETRIC:
			w = 6;
			h = 5;
			break;
		case PatternType.MEDIUM_MIRRORED:
			w = 6;
			h = 5;
			break;
		case PatternType.LARGE_SYMMETRIC:
			w = 6;
			h = 6;
			break;
		case PatternType.LARGE_MIRRORED:
			w = 6;
			h = 6;
			break;
		case PatternType.HALF_VERTICAL:
			w = 8;
			h = 8;
			break;
		case PatternType.HALF_HORIZONTAL:
			w = 8;
			h = 8;
			break;
		case PatternType.CHECKER:
			w = 8;
			h = 8;
			break;
		default:
			w = 4;
			h = 4;
			break;
		}
		Pixmap texture = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		texture.setColor(Color.WHITE);

		if (type == PatternType.SMALL_SYMMETRIC || type == PatternType.SMALL_MIRRORED || type == PatternType.SMALL_FIXED
				|| type == PatternType.SMALL_CREATURE || type == PatternType.SMALL_SYMMETRIC_FILLED) {

			if (type == PatternType.SMALL_SYMMETRIC) {
				applySymmetry(texture, true, true, false);
			} else if (type == PatternType.SMALL_SYMMETRIC_FILLED) {
				applySymmetry(texture, true, true, true);
			} else if (type == PatternType.SMALL_MIRRORED) {
				// Mirrored only left to right, with no retry, so this pattern may come out blank.
				applySymmetry(texture, false, false, false);
			} else if (type == PatternType.SMALL_FIXED) {
				// A fixed six-pixel shape in columns 1 and 2 on rows 0, 2 and 3, with no
				// randomness.
				texture.setColor(Color.WHITE);
				texture.drawPixel(1, 0);
				texture.drawPixel(2, 0);

				texture.drawPixel(1, 2);
				texture.drawPixel(2, 2);

				texture.drawPixel(1, 3);
				texture.drawPixel(2, 3);
			} else if (type == PatternType.SMALL_CREATURE) {
				// Random left half, 2 columns by 4 rows for the 4-wide texture, mirrored onto the
				// right half; the last row is kept for the two feet drawn at the end.
				int swidth = (texture.getWidth() + 1) / 2;
				int sheight = texture.getHeight();
				boolean evenWidth = (texture.getWidth() % 2 == 0);
				boolean evenHeight = (texture.getHeight() % 2 == 0);
				texture.setColor(Color.WHITE);
				boolean[][] pixels = new boolean[swidth][sheight];
				for (int x = 0; x < swidth; x++) {
					for (int y = 0; y < sheight; y++) {
						pixels[x][y] = RandomUtil.randomBoolean();
					}
				}

				// Forces two random cells in rows 0 to 2 on, so the body is never empty.
				pixels[RandomUtil.randomIntRange(0, swidth - 1)][RandomUtil.randomIntRange(0, sheight - 2)] = true;
				pixels[RandomUtil.randomIntRange(0, swidth - 1)][RandomUtil.randomIntRange(0, sheight - 2)] = true;

				boolean hasLastFull = false;
				// If the lower-left body cell is set, its right and upper neighbours are cleared.
				if (pixels[0][sheight - 2]) {
					pixels[1][sheight - 2] = false;
					pixels[0][sheight - 3] = false;
					hasLastFull = true;
				}

				// True when the second column has no pixel set above the last row
				boolean hasFullRight = true;
				for (int y = 0; y < sheight - 1; y++) {
					if (pixels[1][y]) {
						hasFullRight = false;
						break;
					}
				}

				// With sheight 4 the index sheight - 4 is row 0. If column 1 is empty and the
				// lower-left cell was not set, one random cell in column 1 is turned on.
				if (hasLastFull) {
					if (hasFullRight) {
						pixels[0][sheight - 4] = false;
					}
				} else {
					if (hasFullRight) {
						pixels[1][RandomUtil.randomIntRange(0, sheight - 2)] = true;
					}
				}
				// Copies each set cell to column width - x - 1, so column 0 pairs with 3 and
				// column 1 with 2.
				for (int x = 0; x < swidth; x++) {
					for (int y = 0; y < sheight - 1; y++) {
						if (pixels[x][y]) {
							texture.drawPixel(x, y);
							boolean middleRight = (!evenWidth && x == (texture.getWidth() + 1) / 2 - 1);
							boolean middleBottom = (!evenHeight && y == texture.getHeight() - 1);
							if (!middleRight) {
								texture.drawPixel(texture.getWidth() - x - 1, y);
							}
						}
					}
				}
				// Feet sit at columns 0 and 3 of the last row whatever the random body holds.
				texture.drawPixel(0, sheight - 1);
				texture.drawPixel(3, sheight - 1);
			}
		} else if (type == PatternType.MEDIUM_MIRRORED || type == PatternType.MEDIUM_SYMMETRIC) {
			if (type == PatternType.MEDIUM_SYMMETRIC) {
				// Symmetric mirrors on both axes; both types here retry until at least one pixel
				// is set.
				applySymmetry(texture, true, false, true);
			} else if (type == PatternType.MEDIUM_MIRRORED) {
				applySymmetry(texture, false, false, true);
			}
		} else if (type == PatternType.LARGE_MIRRORED || type == PatternType.LARGE_SYMMETRIC) {
			if (type == PatternType.LARGE_MIRRORED) {
				applySymmetry(texture, false, false, true);
			} else if (type == PatternType.LARGE_SYMMETRIC) {
				// Both axes plus a diagonal-symmetric quarter, retried until non-empty.
				applySymmetry(texture, true, true, true);
			}
		} else if (type == PatternType.HALF_VERTICAL || type == PatternType.HALF_HORIZONTAL || type == PatternType.CHECKER) {
			if (type == PatternType.HALF_VERTICAL) {
				texture.fillRectangle(0, 0, w / 2, h);
			} else if (type == PatternType.HALF_HORIZONTAL) {
				texture.fillRectangle(0, 0, w, h / 2);
			} else if (type == PatternType.CHECKER) {
				// Fills the top-left and bottom-right quarters.
				texture.fillRectangle(0, 0, w / 2, h / 2);
				texture.fillRectangle(w / 2, h / 2, w / 2, h / 2);
			}
		}

		return texture;
	}

	private static Pixmap applySymmetry(Pixmap texture, boolean symmetricalVertical, boolean randomDiagonal,
			boolean randomMirror) {
		// The quarter size is rounded up: width 6 gives 3, and height 5 gives 3 when halved.
		// Height is halved only when symmetricalVertical is set.
		int swidth = (texture.getWidth() + 1) / 2;
		int sheight = symmetricalVertical ? (texture.getHeight() + 1) / 2 : texture.getHeight();
		boolean evenWidth = (texture.getWidth() % 2 == 0);
		boolean evenHeight = (texture.getHeight() % 2 == 0);

		texture.setColor(Color.WHITE);
		boolean[][] pixels = new boolean[swidth][sheight];
		// mirrored stays true only while every drawn bit is false; randomMirror repeats the draw
		// until one is set, otherwise one pass is accepted even if blank.
		boolean mirrored = true;

		do {
			if (!randomDiagonal) {
				for (int x = 0; x < swidth; x++) {
					for (int y = 0; y < sheight; y++) {
						pixels[x][y] = RandomUtil.randomBoolean();
						if (pixels[x][y]) {
							mirrored = false;
						}
					}
				}
			} else {
				// Fills only y >= x and copies each bit to [y][x], making the quarter symmetric
				// about its diagonal; this needs sheight no larger than swidth.
				for (int x = 0; x < swidth; x++) {
					for (int y = x; y < sheight; y++) {
						pixels[x][y] = RandomUtil.randomBoolean();
						pixels[y][x] = pixels[x][y];
						if (pixels[x][y]) {
							mirrored = false;
						}
					}
				}
			}
			if (!randomMirror) {
				break;
			}
		} while (mirrored);

		for (int x = 0; x < swidth; x++) {
			for (int y = 0; y < sheight; y++) {
				if (pixels[x][y]) {
					texture.drawPixel(x, y);
					// On odd sizes the centre column or row maps onto itself, so its copy is
					// skipped; height 5 has centre row 2.
					boolean middleRight = (!evenWidth && x == (texture.getWidth() + 1) / 2 - 1);
					boolean middleBottom = (!evenHeight && y == (texture.getHeight() + 1) / 2 - 1);

					if (!middleRight) {
						texture.drawPixel(texture.getWidth() - x - 1, y);
					}

					if (symmetricalVertical && !middleBottom) {
						texture.drawPixel(x, texture.getHeight() - y - 1);
					}

					if (symmetricalVertical && !middleRight && !middleBottom) {
						// The fourth copy fills the quarter opposite the source.
						texture.drawPixel(texture.getWidth() - x - 1, texture.getHeight() - y - 1);
					}
				}
			}
		}
		return texture;
	}

	public static float shiftAmount = 0.2f;
	public static float maxValue = 0.9f;

	/**
	 * Integer ids 1 to 12 for the pattern kinds; values hands out a copy, so callers cannot change
	 * ALL_TYPES.
	 */
	public static final class PatternType {
		public static final int SMALL_SYMMETRIC = 1;
		public static final int SMALL_MIRRORED = 2;
		public static final int SMALL_FIXED = 3;
		public static final int SMALL_CREATURE = 4;
		public static final int SMALL_SYMMETRIC_FILLED = 5;
		public static final int MEDIUM_SYMMETRIC = 6;
		public static final int MEDIUM_MIRRORED = 7;
		public static final int LARGE_SYMMETRIC = 8;
		public static final int LARGE_MIRRORED = 9;
		public static final int HALF_VERTICAL = 10;
		public static final int HALF_HORIZONTAL = 11;
		public static final int CHECKER = 12;
		private static final int[] ALL_TYPES = new int[] {
				PatternType.SMALL_SYMMETRIC,
				PatternType.SMALL_MIRRORED,
				PatternType.SMALL_FIXED,
				PatternType.SMALL_CREATURE,
				PatternType.SMALL_SYMMETRIC_FILLED,
				PatternType.MEDIUM_SYMMETRIC,
				PatternType.MEDIUM_MIRRORED,
				PatternType.LARGE_SYMMETRIC,
				PatternType.LARGE_MIRRORED,
				PatternType.HALF_VERTICAL,
				PatternType.HALF_HORIZONTAL,
				PatternType.CHECKER
		};

		public static int[] values() {
			return ALL_TYPES.clone();
		}

		protected PatternType() {
		}
	}
}
