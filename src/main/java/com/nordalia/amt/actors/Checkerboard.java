/*
 * Shows an 8 × 8 pixel pattern built from a palette of at least five packed colors as a preview
 * sprite over a large tinted square, redrawing it into the same texture about once a second. The
 * constructor creates the pixmap and texture, fills them through redraw, then builds the preview
 * on that texture. update advances the timer, redraws when due, and draws the square and then the
 * preview. The preview is recentered only in setPosition, while the square follows the bounds
 * every frame.
 */
package com.nordalia.amt.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.battle.TileTextures;
import com.nordalia.amt.collections.PacmanFrames;
import com.nordalia.amt.display.EffectAtlas;

public final class Checkerboard extends Element {
	public Sprite sprite, preview;
	public Texture texture;
	public Pixmap pixmap;
	public IntArray colors;
	public int frame = 0;
	public float timer = 0f;
	private Color shade = new Color();

	public Checkerboard(IntArray colors) {
		super();
		toggleable = false;
		this.colors = colors;
		sprite = new Sprite(EffectAtlas.pixelRegion);
		sprite.setScale(32);
		sprite.setOriginCenter();
		sprite.setPackedColor(PaletteManager.primaryGlowBits);
		// redraw writes into this texture with glTexSubImage2D, and its check allows that only
		// when the texture data is not managed.
		pixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
		texture = new Texture(pixmap);
		redraw();
		preview = new Sprite(texture);
		preview.setScale(4);
		preview.setOriginCenter();
		super.setSize(8, 8);
	}

	private void redraw() {
		// Pattern pixels are written offset by one on both axes, so column 0 and row 0 are never
		// written by the loop.
		pixmap.setColor(colors.get(0));
		pixmap.fill();
		// One of the two large pattern types is chosen at random on every redraw, so the image can
		// change each time.
		int[] types = { TileTextures.PatternType.LARGE_MIRRORED, TileTextures.PatternType.LARGE_SYMMETRIC };
		Pixmap pattern = TileTextures.randomFrom(types);
		int color;
		int w = pattern.getWidth(), h = pattern.getHeight();
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Rows 0–1, 2–3, 4–5 and 6 up take colors.get(1) to colors.get(4).
				if (!PacmanFrames.isBlank(pattern.getPixel(x, y))) {
					// For example, a pattern pixel at (2, 4) falls in rows 4–5, takes
					// colors.get(3) and lands at (3, 5).
					if (y <= 1) color = colors.get(1); else
						if (y <= 3) color = colors.get(2); else
							if (y <= 5) color = colors.get(3); else
								color = colors.get(4);
					pixmap.drawPixel(x + 1, y + 1, color);
				}
			}
		}
		// The pattern pixmap is freed on each call; only this.pixmap persists between redraws.
		pattern.dispose();
		pixmap.setColor(colors.get(4));
		// The 2 × 2 square covering (3, 3) to (4, 4) marks the middle of the 8 × 8 image in
		// colors.get(4), and is drawn after the pattern so it sits on top.
		pixmap.fillRectangle(3, 3, 2, 2);
		// upload the redrawn pixmap into the existing texture
		if (texture.getTextureData().isManaged()) {
			throw new GdxRuntimeException("can't draw to a managed texture");
		}
		// The texture must be bound first, because glTexSubImage2D writes to the bound texture and
		// replaces the full pixmap area from offset 0, 0.
		texture.bind();
		Gdx.gl.glTexSubImage2D(texture.glTarget, 0, 0, 0, pixmap.getWidth(), pixmap.getHeight(), pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
	}

	@Override
	public final void dispose() {
		sprite = null;
		texture.dispose();
		texture = null;
		pixmap.dispose();
		pixmap = null;
		preview = null;
	}

	@Override
	public final void update(float delta) {
		if (!enabled) return;
		super.update(delta);
		timer += delta;
		// The timer is set back to 0 rather than reduced by 1, so any time past 1 second is
		// dropped.
		if (timer > 1f) {
			timer = 0;
			redraw();
		}
		float x, y;
		bounds.getCenter(position);
		x = position.x;
		y = position.y;
		// The half-unit shift moves the square's center; e.g. a bounds center of (10, 10) at scale
		// 1 gives (42, 42).
		x += 0.5f;
		y += 0.5f;
		x *= scale * 4f;
		y *= scale * 4f;
		sprite.setCenter(x, y);
		sprite.draw(RenderUtils.spriteBatch);
		preview.draw(RenderUtils.spriteBatch);
	}

	@Override
	public final void setPosition(float posx, float posy) {
		super.setPosition(posx, posy);
		bounds.getCenter(position);
		float x = position.x;
		float y = position.y;
		x *= scale * 4f;
		y *= scale * 4f;
		// This is the only place the preview's center is set, from the bounds center × scale × 4.
		preview.setCenter(x, y);
	}

	@Override
	public final void setSize(float bwidth, float bheight) {
		super.setSize(bwidth, bheight);
	}

	@Override
	public final void onReset() {
		super.onReset();
	}
}
