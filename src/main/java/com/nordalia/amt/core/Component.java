/*
 * Builds, once per run, a 16-column sheet of fixed 8x16 glyph cells from the classpath bitmap font
 * and hands out its regions. loadComponents reads the font data and its page, drawCell copies or
 * squeezes each glyph into its cell, then one managed texture wraps the sheet and a region per
 * character goes into glyphs. getGlyph, createPixelAnimations and buildAnimationMap all read that
 * shared static map, so loadComponents must run before any of them; before it, glyphs is null and
 * they throw.
 */
package com.nordalia.amt.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.nordalia.game.AtlasManager;
import com.nordalia.amt.entity.Particle;

/**
 * The glyph store: one 8x16 region per printable character (' ' to '~'), cut from the font
 * libGDX itself ships (lsans-15 in the gdx jar). Text is drawn glyph by glyph into these fixed
 * cells. Like the packed effect images, every cell is stored upside down for the y-down cameras.
 */
public final class Component {
	public static final int CELL_WIDTH = 8, CELL_HEIGHT = 16;
	static final String FONT = "com/badlogic/gdx/utils/lsans-15.fnt";
	// Font rows 2 to 17 of the 18-row line land in the 16 rows of a cell.
	static final int TOP_ROW = 2;
	static final char FIRST = ' ', LAST = '~';

	static Texture texture;
	static IntMap<TextureRegion> glyphs;

	/**
	 * Builds the glyph texture once; later calls (every createRegions) keep it, so regions already
	 * handed out stay valid. The texture lives as long as the application.
	 */
	public static void loadComponents() {
		// Makes repeat calls no-ops; texture and glyphs are only ever assigned in this method.
		if (glyphs != null) return;
		// The true argument loads the font flipped, to match the y-down cameras; the page image
		// the font data names is read next.
		BitmapFont.BitmapFontData font = new BitmapFont.BitmapFontData(Gdx.files.classpath(FONT), true);
		Pixmap source = new Pixmap(Gdx.files.classpath(font.imagePaths[0]));
		int columns = 16;
		// 94 / 16 + 1 gives 6 rows for the 95 characters, so the sheet is 128 by 96 pixels.
		int rows = (LAST - FIRST) / columns + 1;
		Pixmap sheet = new Pixmap(columns * CELL_WIDTH, rows * CELL_HEIGHT, Pixmap.Format.RGBA8888);
		// Without blending, drawPixel stores each computed alpha as is instead of mixing it with
		// the empty sheet.
		sheet.setBlending(Pixmap.Blending.None);
		for (char c = FIRST; c <= LAST; c++) {
			BitmapFont.Glyph glyph = font.getGlyph(c);
			// Characters the font lacks leave their cell transparent but still get a region below,
			// so getGlyph returns a blank cell for them, not null.
			if (glyph == null) continue;
			int n = c - FIRST;
			drawCell(source, glyph, sheet, (n % columns) * CELL_WIDTH, (n / columns) * CELL_HEIGHT);
		}
		// Managed like the packer's pages: the sheet is kept so the texture reloads after a lost
		// GL context.
		texture = new Texture(new PixmapTextureData(sheet, sheet.getFormat(), false, false, true));
		glyphs = new IntMap<TextureRegion>();
		for (char c = FIRST; c <= LAST; c++) {
			int n = c - FIRST;
			glyphs.put(c, new TextureRegion(texture, (n % columns) * CELL_WIDTH, (n / columns) * CELL_HEIGHT,
				CELL_WIDTH, CELL_HEIGHT));
		}
		// Only the font page is freed; the sheet stays alive as the texture's data.
		source.dispose();
	}

	/**
	 * Copies one glyph into its cell, rows flipped. Glyphs wider than the cell are squeezed by
	 * averaging the columns each cell pixel covers; the others are copied pixel for pixel and
	 * centred.
	 */
	static void drawCell(Pixmap source, BitmapFont.Glyph glyph, Pixmap sheet, int cellX, int cellY) {
		// The font pads each glyph by one pixel on every side.
		int inkWidth = glyph.width - 2;
		// Glyphs with no ink, such as the space, leave the cell empty.
		if (inkWidth <= 0) return;
		// Ink 10 wide gives scale 0.8 and left 0; ink 5 wide gives scale 1 and left 1, the
		// centring offset of 1.5 cut down to an int.
		float scale = Math.min(1f, (float)CELL_WIDTH / inkWidth);
		int left = (int)((CELL_WIDTH - inkWidth * scale) / 2f);
		for (int y = 0; y < CELL_HEIGHT; y++) {
			// Cell row y reads glyph row y plus TOP_ROW minus the glyph's yoffset; rows outside
			// the glyph stay transparent.
			int row = y + TOP_ROW - glyph.yoffset;
			if (row < 0 || row >= glyph.height) continue;
			for (int x = 0; x < CELL_WIDTH; x++) {
				// from and to bound the span of ink columns this cell pixel covers; at scale 0.8,
				// pixel 0 covers 0 to 1.25.
				float from = (x - left) / scale, to = (x + 1 - left) / scale;
				float sum = 0f;
				for (int col = (int)Math.floor(from); col < to; col++) {
					// Partial overlap weights each source column: with from 0 and to 1.25, column
					// 0 adds all of its alpha and column 1 a quarter.
					float cover = Math.min(col + 1, to) - Math.max(col, from);
					if (cover <= 0f || col < 0 || col >= inkWidth) continue;
					// Only the alpha byte of the RGBA8888 source pixel is read; the + 1 steps past
					// the padding column.
					sum += cover * (source.getPixel(glyph.srcX + 1 + col, glyph.srcY + row) & 0xff);
				}
				// Multiplying by scale turns the covered sum into an average, since a cell pixel
				// spans 1 / scale columns; rounding can pass 255, hence the clamp.
				int alpha = Math.min(255, Math.round(sum * scale));
				// Writes white with the computed alpha at the mirrored row CELL_HEIGHT - 1 - y,
				// which is what stores the cell upside down.
				if (alpha > 0) sheet.drawPixel(cellX + x, cellY + CELL_HEIGHT - 1 - y, 0xffffff00 | alpha);
			}
		}
	}

	/**
	 * Null for characters outside ' ' to '~'.
	 */
	public static TextureRegion getGlyph(char c) {
		// glyphs is null until loadComponents has run.
		return glyphs.get(c);
	}

	/**
	 * A fresh map from character to glyph region; clearing it leaves the store intact.
	 */
	public static IntMap<TextureRegion> createPixelAnimations() {
		IntMap<TextureRegion> map = new IntMap<TextureRegion>();
		// The entries point at the same region objects as the store, so only the map itself is
		// new.
		map.putAll(glyphs);
		return map;
	}

	/**
	 * One particle per pixel of each glyph (1x1 slices aligned as the fountain of the skill map),
	 * keyed by the glyph region, for labels that burst into particles.
	 */
	public static ObjectMap<TextureRegion, Array<Particle>> buildAnimationMap(IntMap<TextureRegion> regions) {
		ObjectMap<TextureRegion, Array<Particle>> map = new ObjectMap<TextureRegion, Array<Particle>>();
		for (IntMap.Entry<TextureRegion> entry : regions.entries()) {
			// Each glyph region is cut into 1x1 slices, one particle frame per pixel, with the
			// same 0.8 and FOUNTAIN settings for every glyph.
			Array<TextureRegion> slices = AtlasManager.split(entry.value, 1f, 1f);
			map.put(entry.value, Particle.spawnFramesAligned(slices, entry.value, 0.8f, Particle.Effect.FOUNTAIN));
		}
		return map;
	}
}
