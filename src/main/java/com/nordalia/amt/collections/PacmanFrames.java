package com.nordalia.amt.collections;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.RenderUtils;

import java.util.Comparator;

public final class PacmanFrames {
	public static Array<Pixmap> frames;

	public static void loadFrames() {
		// Only element [i][0] of each tile row is kept. The texture, the flipped buffer and the
		// other tiles are disposed here, while the kept tiles live until disposeFrames.
		frames = new Array<Pixmap>();
		Texture pacmanFrames = AtlasManager.getTexture("effects/pacman_frames.png");
		Pixmap frameBuffer = RenderUtils.regionToPixmapFlipped(new TextureRegion(pacmanFrames), true, false);
		Pixmap[][] frameMatrix = RenderUtils.splitIntoTiles(frameBuffer, 8, 8);
		for (int i = 0; i < frameMatrix.length; i++) {
			Pixmap frameRow = frameMatrix[i][0];
			frames.add(frameRow);
			for (int j = 1; j < frameMatrix[i].length; j++) frameMatrix[i][j].dispose();
		}
		pacmanFrames.dispose();
		frameBuffer.dispose();
	}

	/**
	 * In RGBA8888 the low byte is alpha, so any fully transparent pixel counts as blank whatever
	 * its RGB.
	 */
	public static boolean isBlank(int pixel) {
		return (pixel & 0x000000FF) == 0;
	}

	/**
	 * True when the span found by rowRunLength holds no blank pixel.
	 */
	public static boolean isGapless(Pixmap frame, int row) {
		// Reads scanStart/scanEnd, so it depends on rowRunLength having just run on this line.
		// row is the y coordinate.
		int res = rowRunLength(frame, row);
		if (res > 0) {
			for (int r = PacmanFrames.scanStart; r <= PacmanFrames.scanEnd; r++) {
				if (isBlank(frame.getPixel(r, row))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static boolean sameMask(Pixmap f1, Pixmap f2) {
		if (f1.getWidth() != f2.getWidth()) return false;
		if (f1.getHeight() != f2.getHeight()) return false;
		for (int x = 0; x < f1.getWidth(); x++) {
			for (int y = 0; y < f1.getHeight(); y++) {
				int c1 = f1.getPixel(x, y);
				int c2 = f2.getPixel(x, y);
				boolean f1Blank = isBlank(c1);
				boolean f2Blank = isBlank(c2);
				if (f1Blank != f2Blank) return false;
			}
		}
		return true;
	}

	/**
	 * Overwritten by every rowRunLength call; read them before the next call.
	 */
	public static int scanStart, scanEnd;

	/**
	 * Length of the span between the first and last non-blank pixel of the given line,
	 * kept in scanStart/scanEnd; -1 when the line is outside the frame.
	 */
	public static int rowRunLength(Pixmap frame, int row) {
		if (row < 0 || row >= frame.getHeight()) return -1;
		boolean found = false;
		for (scanStart = 0; scanStart < frame.getWidth(); scanStart++) {
			if (isBlank(frame.getPixel(scanStart, row))) continue;
			found = true;
			break;
		}
		// For a wholly blank line, scanStart is left at the frame width.
		if (!found) return 0;
		found = false;
		for (scanEnd = frame.getWidth() - 1; scanEnd > scanStart; scanEnd--) {
			if (isBlank(frame.getPixel(scanEnd, row))) continue;
			found = true;
			break;
		}
		if (!found) return 1;
		return scanEnd - scanStart + 1;
	}

	public static void disposeFrames() {
		for (int i = 0; i < frames.size; i++)
			frames.get(i).dispose();
		frames.clear();
	}

	/**
	 * Most frequent non-blank color of the frame, or 0 when it has none.
	 */
	public static int dominantColor(Pixmap frame) {
		Comparator<IntPair> sortIntPairs = new Comparator<IntPair>() {
			@Override
			public int compare(IntPair source, IntPair dest) {
				// Sorts by count descending. Counts are small and non-negative, so the subtraction
				// cannot overflow.
				int over = dest.second - source.second;
				return over;
			}
		};
		Array<IntPair> dominantColors = new Array<IntPair>();
		int color = 0;
		for (int x = 0; x < frame.getWidth(); x++) {
			for (int y = 0; y < frame.getHeight(); y++) {
				int c = frame.getPixel(x, y);
				if (isBlank(c)) continue;
				int index = -1;
				for (int i = 0; i < dominantColors.size; i++) {
					IntPair dom = dominantColors.get(i);
					if (dom.first == c) {
						index = i;
						break;
					}
				}
				if (index == -1) {
					IntPair dom = new IntPair(c, 1);
					dominantColors.add(dom);
				} else {
					dominantColors.get(index).second++;
				}
			}
		}
		dominantColors.sort(sortIntPairs);
		// Returns the color of the top entry, not its count. Example: 5 red and 3 blue pixels
		// return red.
		color = dominantColors.size > 0 ? dominantColors.get(0).first : 0;
		return color;
	}
}
