/*
 * Runs an 8 × 8 pixel editor over its own Pixmap, copied from whichever shared PixelSprite slot
 * the primary flag selects. A touch is turned into a cell. applyMode then draws, clears or picks
 * that pixel, restarts the cell's tile effect and starts a settle timer. Once the timer has run
 * 0.7 s, update() hands a copy of the grid to SlotPair.createSlot and rebuilds the linked block's
 * view. Each update also draws the cell backings and runs the reveal animation that reset()
 * starts. It also animates edit tiles and outlines the edges where theme pixels or painted pixels
 * change.
 */
package com.nordalia.amt.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.SerializableArray;
import com.nordalia.amt.battle.TileMap;
import com.nordalia.amt.collections.PacmanFrames;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.SlotPair;
import com.nordalia.amt.entity.EntityView;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity2.BlockBumper;

public final class HeroPanel extends Element {
	
	/**
	 * applyMode writes the current color for both DRAW and DRAW_ALT, writes 0 for CLEAR, and only
	 * reads for PICK.
	 */
	public static final class Mode {
		public static final int DRAW = 1, DRAW_ALT = 2, PICK = 3, CLEAR = 4; 
		private static final int[] ALL_MODES = new int[] { DRAW, DRAW_ALT, PICK, CLEAR };
		
		protected Mode() { }
	}
	
	public static float CELL_SIZE = 8;
	
	TextureRegion cellRegion;
	
    public float lineWidth;
    public float settleTimer;
    
	/**
	 * tiles holds one particle per cell, built by reset() and indexed col * 8 + pixmap row.
	 * pendingTiles holds the visible tiles the intro has not yet started. particles holds the
	 * tiles restarted by edits.
	 */
	Array<Particle> tiles = new Array<Particle>();
	public SerializableArray<Particle> particles = new SerializableArray<Particle>();
    Array<Particle> pendingTiles = new Array<Particle>();
	public float introTime = 0;
    public int currentColor;
    
    public int lastStep = 0;
	public boolean animating = false;
    public boolean gridVisible = true;
	public boolean showCells = true;
    
    Pixmap grid;
    Color baseColor;
    Color highlightColor;
    Color shadowColor;
	float cellSize;
	float inset;
	public int mode;
    boolean primary;
    public boolean settling;
    
    BlockBumper linked = null;

	public HeroPanel(int color, boolean primary) {
		this.primary = primary;
		// The panel owns this pixmap, and dispose() and reloadGrid() release it.
		grid = RenderUtils.copyPixmap(getTheme().sourcePixmap);
		settling = false;

	    cellRegion = EffectAtlas.pixelRegion;

	    baseColor = new Color(Color.WHITE);
		highlightColor = new Color(PaletteManager.primaryGlow);
		shadowColor = new Color(Color.BLACK);
		lineWidth = 1 / 4f;
		inset = 0;
		
		mode = Mode.DRAW;

		currentColor = color;
		
		// With CELL_SIZE 8 this is 64 × 64, and the setSize override then makes cellSize 8.
		setSize(CELL_SIZE * 8, CELL_SIZE * 8);
	}
	
	/**
	 * Rows arrive counted from the bottom, but pixmap rows count from the top, so the row is
	 * flipped: with height 8, row 0 maps to pixmap row 7. PICK writes nothing and starts no
	 * settle. It returns the old pixel; every other mode returns currentColor unchanged.
	 */
	private int applyMode(int col, int row) {
		int index = grid.getHeight() - 1 - row;
		int before = grid.getPixel(col, index);
		if (mode == Mode.DRAW || mode == Mode.DRAW_ALT) {
			grid.drawPixel(col, index, currentColor);
			setTileState(col, index, currentColor);
			startSettle();
		}
		else if (mode == Mode.CLEAR) {
			grid.drawPixel(col, index, 0);
			setTileState(col, index, 0);
			startSettle();
		}
		return mode == Mode.PICK ? before : currentColor;
	}
	
	/**
	 * row is the pixmap row that applyMode has already flipped. The tile is restarted for 0.4 s,
	 * with GROW for a color or SHRINK for blank. Nothing happens while the intro runs or before
	 * reset() has filled tiles.
	 */
	private void setTileState(int col, int row, int colorTag) {
		if (!animating && tiles != null && tiles.size > 0) {
			// tiles are stored eight per column
			int index = col * 8 + row;
			if (index < tiles.size) {
				Particle tile = tiles.get(index);
				boolean isBlank = PacmanFrames.isBlank(colorTag);
				// Clearing a cell whose tile is already invisible needs no shrink.
				if (isBlank && tile.endAlpha <= 0) return;
				boolean found = false;
				// This search stops a tile from being added to particles twice when its cell is
				// edited again during its effect.
				for (int i = 0; i < particles.size; i++) {
					if (tile == particles.get(i)) {
						found = true;
						break;
					}
				}
				if (!isBlank) {
					Color.rgba8888ToColor(RenderUtils.tempColor, colorTag);
					tile.sprite.setColor(RenderUtils.tempColor);
				}
				tile.lifeTime = 0.4f;
				tile.setEffect(index, isBlank ? Particle.Effect.SHRINK : Particle.Effect.GROW);
				if (!found) particles.add(tile);
			}
		}
    }
	
	/**
	 * An edge index runs from 0 to the grid size inclusive and lies between two cells. Vertical
	 * edge col separates columns col - 1 and col, and horizontal edge row separates bottom-counted
	 * rows row - 1 and row. Inside the grid, theme pixels decide first: the edge is drawn where
	 * exactly one side has one. Only when neither side has a theme pixel does blankness decide,
	 * and then the edge is drawn where just one side is blank. On the outer border, the edge is
	 * drawn when the cell on the inside is not blank.
	 */
	private boolean shouldDrawEdge(int col, int row, boolean vertical) {
	    if (vertical) {
	        if (col > 0 && col < grid.getWidth()) {
	            boolean leftPixel = PacmanFrames.isBlank(grid.getPixel(col - 1, grid.getHeight() - 1 - row));
	            boolean rightPixel = PacmanFrames.isBlank(grid.getPixel(col, grid.getHeight() - 1 - row));
	            boolean leftHas = getTheme().hasPixelAt(col - 1, grid.getHeight() - 1 - row);
	            boolean rightHas = getTheme().hasPixelAt(col, grid.getHeight() - 1 - row);

	            if (leftHas || rightHas) {
	                if (leftHas && rightHas) return false;
	                return true;
	            }

	            if (leftPixel && rightPixel) return false;
	            if (!leftPixel && !rightPixel) return false;
	            return true;
	        } else if (col == 0) {
	            int pixel = grid.getPixel(col, grid.getHeight() - 1 - row);
	            if (PacmanFrames.isBlank(pixel)) return false;
	            return true;
	        } else if (col == grid.getWidth()) {
	            int pixel = grid.getPixel(col - 1, grid.getHeight() - 1 - row);
	            if (PacmanFrames.isBlank(pixel)) return false;
	            return true;
	        }
	    } else {
	        if (row > 0 && row < grid.getHeight()) {
	            int top = grid.getPixel(col, grid.getHeight() - 1 - row);
	            // Adding 1 gives the pixmap row below, which is bottom-counted row row - 1. For
	            // row == height, the branch below reads pixmap row 0.
	            int bottom = grid.getPixel(col, grid.getHeight() - 1 - row + 1);
	            boolean topHas = getTheme().hasPixelAt(col, grid.getHeight() - 1 - row);
	            boolean bottomHas = getTheme().hasPixelAt(col, grid.getHeight() - 1 - row + 1);

	            if (topHas || bottomHas) {
	                if (topHas && bottomHas) return false;
	                return true;
	            }

	            boolean topPixel = PacmanFrames.isBlank(top);
	            boolean bottomPixel = PacmanFrames.isBlank(bottom);
	            if (topPixel && bottomPixel) return false;
	            if (!topPixel && !bottomPixel) return false;

	            return true;
	        } else if (row == 0) {
	            int pixel = grid.getPixel(col, grid.getHeight() - 1 - row);
	            if (PacmanFrames.isBlank(pixel)) return false;
	            return true;
	        } else if (row == grid.getHeight()) {
	            int pixel = grid.getPixel(col, grid.getHeight() - 1 - row + 1);
	            if (PacmanFrames.isBlank(pixel)) return false;
	            return true;
	        }
	    }

	    return true;
	}

	private void startSettle() {
		// Each edit restarts the timer, so a run of edits commits once, 0.7 s after the last one.
		settling = true;
		settleTimer = 0;
	}
	
	public PixelSprite getTheme() {
		return primary ? SlotPair.first : SlotPair.second;
	}
	
	/**
	 * A press only returns the base result. The mode is applied on release, and its result goes
	 * into currentColor, so PICK switches the drawing color.
	 */
	@Override
	public boolean handleTouch(float screenX, float screenY, boolean release) {
		if (disabled) return false;
		if (bounds.contains(screenX, screenY)) {
			boolean accept = false;
			accept = super.handleTouch(screenX, screenY, release);
			if (!release) return accept;
			// Each cell spans one eighth of bounds.width. If that is 64, a release 20 units right of
			// bounds.x falls in column 2.
			float gridX = (screenX - bounds.x) / (bounds.width / 8);
			// Both axes divide by the width, which relies on the cells being square. y grows
			// upward from bounds.y, so gridY is the bottom-counted row that applyMode expects.
			float gridY = (screenY - bounds.y) / (bounds.width / 8);
			currentColor = applyMode((int)(gridX), (int)(gridY));
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		grid.dispose();
	}
	
	public void reloadGrid() {
		// Only grid is replaced, and tiles keep the old cells until reset() rebuilds them.
		grid.dispose();
		grid = RenderUtils.copyPixmap(getTheme().sourcePixmap);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// While the panel is not enabled, the settle, the animation and all drawing below stop.
		if (!enabled) return;
		
		if (settling) {
			if (settleTimer < 0.7f) {
				// The commit happens on the first frame after the timer reaches 0.7. With a delta
				// of 0.25 the timer reads 0.75 after three frames, so the fourth frame commits.
				settleTimer += delta;
			} else {
				settleTimer = 0;
				if (settling) {
					// The slot receives copyPixmap(grid) rather than grid itself, which dispose()
					// and reloadGrid() release.
					SlotPair.createSlot(RenderUtils.copyPixmap(grid), primary);
					if (linked != null && linked.world instanceof TileMap) {
						TileMap level = (TileMap)linked.world;
						// The old view is removed from stateMap and disposed. A new view made from
						// the block is then stored under the same key.
						level.stateMap.remove(linked).dispose();
						EntityView view = EntityView.create(linked);
						level.stateMap.put(linked, view);
					}
					settling = false;
				}
			}
		}
		
		if (showCells) {
			for (int i = 0; i < grid.getWidth(); i++) {
				for (int j = 0; j < grid.getHeight(); j++) {
			        // Every cell gets a backing square in highlightColor, whatever its pixel. j
			        // counts rows from the bottom, and index is the matching pixmap row.
			        int index   = grid.getHeight() - j - 1;
			        int pixel = grid.getPixel(i, index);
			        
			        RenderUtils.spriteBatch.setColor(highlightColor);
			        RenderUtils.drawRegionAt(cellRegion, bounds.x + i * cellSize + inset, 
			        		bounds.y + j * cellSize + inset, 
			        		cellSize - inset * 2, 
			        		cellSize - inset * 2);
				}
			}
		}

        if (animating) {
            // start a few pending tiles on every new step
            introTime += delta;
            // Steps are 0.025 s apart, e.g. introTime 0.1 gives step 4. Each new step makes 2 to 4
            // random picks from pendingTiles.
            int currentStep = (int)(introTime / 0.025f);
            if (currentStep != lastStep) {
                lastStep = currentStep;

                int spawnAmount = RandomUtil.randomIntRange(2, 4);
                for (int i = 0; i < spawnAmount; i++) {
                    if (pendingTiles != null && pendingTiles.size > 0) {
                        // Each pick removes its tile, so no tile starts twice, and picks made
                        // after the list is empty do nothing.
                        int idx = RandomUtil.randomInt(pendingTiles.size - 1);
                        Particle tile = pendingTiles.removeIndex(idx);
                        tile.lifeTime = 0.4f;
                        tile.lifeRemaining = 0.4f;
                    }
                }
            }

            // update particles
            boolean allDone = true;
            for (Particle tile : tiles) {
            	// Tiles whose end alpha is zero are never revealed, and they never keep the intro
            	// running.
            	if (tile.endAlpha <= 0) continue;
                // A tile with lifeTime 0 has not been started yet, so it falls through and keeps
                // allDone false.
                if (tile.lifeTime > 0) {
                    if (tile.lifeRemaining > 0) {
                        tile.update(delta);
                    } else {
                        tile.sprite.setScale(tile.endScaleX * 4, tile.endScaleY * 4);
                        tile.sprite.setAlpha(tile.endAlpha);
                        continue;
                    }
                }

                // if any tile has life left, we're not done
                allDone = false;
            }

            // The intro ends once every visible tile has been started and has used up its
            // lifeRemaining.
            if (allDone) animating = false;
        } else if (particles.size > 0) {
        	// Only edit-triggered tiles sit in particles. Finished ones are snapped to their end
        	// state and removed between begin() and end(); the loop runs backwards, so a removal
        	// never shifts a tile it has yet to visit.
        	particles.begin();
        	for (int i = particles.size - 1; i >= 0; i--) {
        		Particle tile = particles.get(i);
                if (tile.lifeRemaining > 0) {
                    tile.update(delta);
                } else {
                    tile.sprite.setScale(tile.endScaleX * 4, tile.endScaleY * 4);
                    tile.sprite.setAlpha(tile.endAlpha);
                    particles.removeIndex(i);
                }
        	}
        	particles.end();
        }

        Particle.drawOffset(tiles, bounds.x + inset, bounds.y + inset);

	    // Edge lines are drawn only after the intro. Each is lineWidth × 2 thick, which is 0.5 at
	    // the default 1/4, and extends lineWidth past both ends so the corners meet.
	    if (!animating && gridVisible) {
	        RenderUtils.spriteBatch.setColor(shadowColor);

	        for (int col = 0; col < grid.getWidth(); col++) {
	            for (int row = 0; row < grid.getHeight() + 1; row++) {
	                if (shouldDrawEdge(col, row, false)) {
	                    RenderUtils.drawRegionAt(cellRegion,
	                            bounds.x + col * cellSize - lineWidth,
	                            bounds.y + row * cellSize - lineWidth,
	                            cellSize + lineWidth * 2,
	                            lineWidth * 2);
	                }
	            }
	        }

	        for (int col = 0; col < grid.getWidth() + 1; col++) {
	            for (int row = 0; row < grid.getHeight(); row++) {
	                if (shouldDrawEdge(col, row, true)) {
	                    RenderUtils.drawRegionAt(cellRegion,
	                            bounds.x + col * cellSize - lineWidth,
	                            bounds.y + row * cellSize - lineWidth,
	                            lineWidth * 2,
	                            cellSize + lineWidth * 2);
	                }
	            }
	        }
	    }

		RenderUtils.spriteBatch.setPackedColor(PaletteManager.tertiaryGlowBits);
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
	}

	/**
	 * This must run before edits can show tile effects, because tiles starts empty.
	 */
	public void reset() {
		int effect = Particle.Effect.GROW;
		if (tiles != null && tiles.size > 0) {
		    // Old tiles are returned with returnAll before new ones are spawned from the current
		    // grid.
		    Particle.returnAll(tiles);
		    tiles.clear();
		}
		tiles = Particle.spawnTiles(grid, effect);

        if (pendingTiles != null && pendingTiles.size > 0) {
            pendingTiles.clear();
        }
        for (int i = 0; i < tiles.size; i++) {
        	Particle tile = tiles.get(i);
        	if (tile.endAlpha > 0) pendingTiles.add(tile);
        }
        
        // Resetting lastStep and introTime to 0 means the first picks come at step 1, once
        // introTime reaches 0.025.
        lastStep = 0;
		introTime = 0;
		
		animating = true;
	}
	
	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		cellSize = width / 8;
	}

	@Override
	public boolean canTouch(float screenX, float screenY) {
		if (disabled) return false;
    	if (bounds.contains(screenX, screenY)) {
    		float gridX = (screenX - bounds.x) / (bounds.width / 8);
    		float gridY = (screenY - bounds.y) / (bounds.width / 8);
			// Unlike handleTouch, this applies the mode as soon as the point is inside bounds and
			// stores the result in currentColor.
			currentColor = applyMode((int)(gridX), (int)(gridY));
    		return true;
    	}
		return false;
	}
}
