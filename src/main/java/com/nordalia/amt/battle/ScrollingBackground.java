/*
 * Draws an endlessly scrolling field of randomly tinted atlas icons behind the screen. reset
 * builds a wrapping grid two cells larger than the screen in each direction. update runs each
 * frame: it paints the backdrop, advances the scroll offset and draws every cell shifted by the
 * start indices. Before the first reset, cols and rows are 0 and tiles is null, so update draws
 * only the backdrop.
 */
package com.nordalia.amt.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.battle.background.GradientSprite;
import com.nordalia.amt.display.AtlasBuilder;

public final class ScrollingBackground implements Disposable {
	public Sprite[][] tiles;

	public int cols;
	public int rows;
	public int tileSize = 8;

	public int startCol;
	public int startRow;

	public int dirX;
	public int dirY;

	public float offsetX;
	public float offsetY;

	/**
	 * Chance that a cell is left empty; at 0.6 roughly four cells in ten get an icon.
	 */
	float density = 0.6f;

	public IntArray palette;
	public Color tint;
	GradientSprite gradient;

	public ScrollingBackground(IntArray palette) {
		this.tileSize = 8;
		this.palette = palette;

		tint = new Color();
		// Palette entry 0 is the clear colour used when no gradient is set.
		Color.rgba8888ToColor(tint, palette.get(0));
	}

	public final void reset() {
		dirX = -1;
		dirY = -1;

		offsetX = 0.0f;
		offsetY = 0.0f;

		startCol = 0;
		startRow = 0;
		// The extra column and row on each side keep gaps from showing while the grid sits
		// part-way between cells, because drawing starts at index -1.
		cols = RenderUtils.tileCountX + 2;
		rows = RenderUtils.tileCountY + 2;

		if (gradient != null) {
			gradient.setSize(RenderUtils.screenWidth, RenderUtils.screenHeight);
		}

		tiles = new Sprite[cols][rows];
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				if (RandomUtil.randomUnit() < this.density) {
					tiles[x][y] = null;
				} else {
					Sprite icon = new Sprite(
							AtlasBuilder.idRegions[RandomUtil.randomInt(AtlasBuilder.idRegions.length - 1)]);
					icon.setScale(4.0f);

					// Without a gradient, each icon takes a random palette entry other than 0,
					// blended with entry 0 at weight 0.25. With a gradient, any entry including 0
					// can be picked.
					if (gradient == null) {
						int value = RenderUtils.blendColors(
								palette.get(RandomUtil.randomIntRange(1, palette.size - 1)),
								palette.get(0), 0.25f);
						Color valueColor = new Color();
						Color.rgba8888ToColor(valueColor, value);
						icon.setColor(valueColor);
					} else {
						int value = palette.get(RandomUtil.randomInt(palette.size - 1));
						Color valueColor = new Color();
						Color.rgba8888ToColor(valueColor, value);
						icon.setColor(valueColor);
					}

					tiles[x][y] = icon;
				}
			}
		}
	}

	public final void update(float dt) {
		if (gradient != null) {
			gradient.draw(RenderUtils.spriteBatch);
		} else {
			RenderUtils.clearScreen(tint);
		}

		// Moves 5 grid units per second on each axis; reset sets both directions to -1, so content
		// drifts toward lower coordinates.
		offsetX += (dirX * dt * 5.0f);
		offsetY += (dirY * dt * 5.0f);
		// Once a full cell has scrolled, the offset is pulled back by one cell and the start
		// column advances instead. For example, offsetX -8.02 with dirX -1 becomes -0.02, and
		// startCol goes from 0 to 1.
		if (Math.abs(offsetX) >= this.tileSize) {
			offsetX -= (dirX * this.tileSize);
			startCol -= dirX;
		}
		if (Math.abs(offsetY) >= this.tileSize) {
			offsetY -= (dirY * this.tileSize);
			startRow -= dirY;
		}
		// Keeps the start indices in [0, cols) and [0, rows) so the modulo lookup below stays
		// non-negative.
		if (startCol < 0) {
			startCol += cols;
		} else if (startCol >= cols) {
			startCol -= cols;
		}

		if (startRow < 0) {
			startRow += rows;
		} else if (startRow >= rows) {
			startRow -= rows;
		}

		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				Sprite icon = (tiles == null)
						? null
						: tiles[(startCol + x) % cols][(startRow + y) % rows];
				if (icon != null) {
					// Grid units are multiplied by 4 to match the 4x sprite scale set in reset.
					icon.setPosition(((x - 1) * this.tileSize + offsetX) * 4,
							((y - 1) * this.tileSize + offsetY) * 4);
					icon.draw(RenderUtils.spriteBatch);
				}
			}
		}
	}

	@Override
	public final void dispose() {
	}
}
