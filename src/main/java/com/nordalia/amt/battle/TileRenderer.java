/*
 * Draws a stage's tiles each frame and advances the timed effects tied to tiles. render works out
 * the visible column and row range into shared fields, then draws flat (horizontal) tiles one
 * height layer at a time, then overlay tiles, then ticks every entry of the stage's tileWeights
 * map and drops expired ones together with their particles. After that pass, drawBlocks draws the
 * remaining tiles and queues tiles whose weight is still positive into pending. drawQueuedEffects
 * then draws those tiles' particles in place of their texture. Tile keys pack the column into the
 * high 16 bits and the row into the low 16 bits.
 */
package com.nordalia.amt.battle;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntFloatMap;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity.Particle;

import java.util.NoSuchElementException;

/**
 * Renders tiles and their effects for a stage.
 * 
 * Handles:
 * - Tile drawing (bricks, pipes, etc.)
 * - Tile effect particles
 */
public final class TileRenderer implements Disposable {

	/** Rendering bounds for culling */
	int startCol, startRow, endCol, endRow;

	/** Source level for tile data */
	MatchStage level;

	int pendingCount;

	/** Pending effects to render */
	IntArray pending;
	
	public TileRenderer(MatchStage level) {
		this.level = level;
		this.pendingCount = 0;
		this.pending = new IntArray();
	}

	/**
	 * Draws terrain tiles (horizontal orientation) at a specific layer.
	 */
	private void drawLayer(int layer) {
		// Two passes: first a 32x32 pixel block in the primary glow colour, shifted by -0.5 on
		// both axes, then the texture in the tertiary glow colour, so each tile sits over a
		// slightly offset backing; only textured, horizontal tiles whose height equals layer are
		// drawn.
		TextureRegion pixel = EffectAtlas.pixelRegion;
		RenderUtils.spriteBatch.setPackedColor(PaletteManager.primaryGlowBits);
		for (int x = startCol; x <= endCol; x++) {
			for (int y = startRow; y <= endRow; y++) {
				if (level.getTileTexture(x, y) != null && TileGroups.isHorizontal(level.getTile(x, y)) && level.getTileHeight(x, y) == layer) {
					RenderUtils.drawRegionSized(pixel, x * 32 - 0.5f, y * 32 - 0.5f, 32.0f, 32.0f);
				}
			}
		}
		RenderUtils.spriteBatch.setPackedColor(PaletteManager.tertiaryGlowBits);
		for (int x = startCol; x <= endCol; x++) {
			for (int y = startRow; y <= endRow; y++) {
				TextureRegion texture = level.getTileTexture(x, y);
				if (texture != null && TileGroups.isHorizontal(level.getTile(x, y)) && level.getTileHeight(x, y) == layer) {
					RenderUtils.drawRegionSized(texture, x * 32, y * 32, 32.0f, 32.0f);
				}
			}
		}
	}

	/**
	 * Draws all vertical tiles and queues active effects.
	 */
	private void drawBlocks() {
		TextureRegion pixel = EffectAtlas.pixelRegion;
		int position;
		RenderUtils.spriteBatch.setPackedColor(PaletteManager.primaryGlowBits);
		for (int x = startCol; x <= endCol; x++) {
			for (int y = startRow; y <= endRow; y++) {
				if (level.getTileTexture(x, y) != null && !TileGroups.isHorizontal(level.getTile(x, y))) {
					// Same packing as the tileWeights keys, e.g. x=3, y=5 gives (3<<16)|5 =
					// 196613; the row is masked to 16 bits.
					position = (x << 16) | (y & 0xffff);
					// Missing keys read as -1, so only tiles with a positive remaining weight
					// count as active, and those get no backing block.
					boolean active = level.tileWeights.get(position, -1.0f) > 0.0f;
					if (active) {
						continue;
					}
					RenderUtils.drawRegionSized(pixel, x * 32 - 0.5f, y * 32 - 0.5f, 32.0f, 32.0f);
				}
			}
		}
		RenderUtils.spriteBatch.setPackedColor(PaletteManager.tertiaryGlowBits);
		for (int x = startCol; x <= endCol; x++) {
			for (int y = startRow; y <= endRow; y++) {
				TextureRegion texture = level.getTileTexture(x, y);
				if (texture != null && !TileGroups.isHorizontal(level.getTile(x, y))) {
					position = (x << 16) | (y & 0xffff);
					boolean active = level.tileWeights.get(position, -1.0f) > 0.0f;
					if (active) {
						// Active tiles are queued instead of textured so drawQueuedEffects can
						// draw their particles after all other blocks; render empties pending
						// before this runs.
						pending.add(position);
					} else {
						RenderUtils.drawRegionSized(texture, x * 32, y * 32, 32.0f, 32.0f);
					}
				}
			}
		}
	}

	/**
	 * Draws queued tile effects.
	 */
	private void drawQueuedEffects() {
		for (int i = 0; i < pending.size; i++) {
			int position = pending.get(i);
			// Unpacks column and row and places the particles on an 8-unit grid, unlike the
			// 32-unit grid used for tile textures.
			Particle.drawMirrored(level.tileSprites.get(position), ((position >> 16) * 8) + 0.0f, ((position & 0xffff) * 8) + 0.0f, 8.0f);
		}
	}
	
	/**
	 * Main render function.
	 * Draws all tile layers and effects.
	 */
	public final void render() {
		float time;
		float dt;
		// Timers step by 1/240 s once slowTimeLeft is positive, and by 1/60 s otherwise.
		if (level.slowTimeLeft > 0.0f) {
			dt = 0.004166667f;
		} else {
			dt = 0.016666668f;
		}
		// Culling range: columns from cameraX/8 to (cameraX+quarterWidth)/8, rows from 0 to
		// quarterHeight/8; e.g. cameraX 80 and quarterWidth 160 give columns 10 to 30.
		final float originX = RenderUtils.cameraX;
		startCol = (int) (originX / 8f);
		startRow = 0;
		endCol = (int) ((originX + RenderUtils.quarterWidth) / 8f);
		endRow = (int) ((0.0f + RenderUtils.quarterHeight) / 8f);
		// Layers go in ascending height so higher layers overlap lower ones.
		drawLayer(0);
		drawLayer(1);
		drawLayer(2);
		for (int x = startCol; x <= endCol; x++) {
			for (int y = startRow; y <= endRow; y++) {
				TextureRegion effectTexture = level.getOverlayTile(x, y);
				if (effectTexture != null) {
					RenderUtils.drawRegionSized(effectTexture, x * 32, y * 32, 32.0f, 32.0f);
				}
			}
		}
		// Empty the queue before drawBlocks refills it, so entries from the previous frame are not
		// drawn again.
		pending.size = 0;
		IntFloatMap weights = level.tileWeights;
		// Pick the key iterator of the weight map that is not in use
		IntFloatMap.Keys keys = weights.keys();
		keys.reset();
		int position;
		while (true) {
			if (!keys.hasNext) {
				// Block drawing waits until every weight has been stepped, so it sees this frame's
				// remaining values.
				drawBlocks();
				drawQueuedEffects();
				return;
			}
			if (!keys.hasNext) {
				throw new NoSuchElementException();
			}
			// Read the next key and advance
			position = keys.next();
			// Each entry loses dt per frame; e.g. 0.05 with dt 1/60 lasts three frames. An entry
			// at or below zero is removed through the iterator, its particles are returned, and a
			// tile whose type is now None also loses its texture.
			time = weights.get(position, -1.0f);
			if (time > 0.0f) {
				time -= dt;
			}
			if (time > 0.0f) {
				weights.put(position, time);
			} else {
				keys.remove();
				Particle.returnAll(level.tileSprites.get(position));
				level.tileSprites.remove(position);
				int x = position >> 16;
				int y = position & 0xffff;
				if (level.getTile(x, y) == TileType.None) {
					level.setTile(x, y, (TextureRegion) null);
				}
			}
			// An entry expired above has just had its list removed, so only live entries reach the
			// particle update.
			final Array positionalEffects = level.tileSprites.get(position);
			if (positionalEffects == null) {
				continue;
			}
			for (int i = 0; i < positionalEffects.size; i++) {
				((Particle) positionalEffects.get(i)).update(dt);
			}
		}
	}


	@Override
	public final void dispose() {
	}

}
