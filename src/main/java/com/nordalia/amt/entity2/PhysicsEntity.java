package com.nordalia.amt.entity2;

import com.badlogic.gdx.utils.Pool;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.game.JumpPhysics.JumpConfig;

/**
 * Base for moving game objects: position, size, velocity and collision against the 8 px tile grid.
 */
public abstract class PhysicsEntity implements Pool.Poolable, Cloneable
{
	
	// World position; posY is the bottom edge.
	public float posX;
	public float posY;

	public float velocityY;

	// Half of the width in world px.
	public float halfWidth;
	/** Height in world px, measured up from posY. */
	public float height;

	// Tile of the last collision.
	public int tileX;
	public int tileY;

	public Level world;
	public float velocityX;
	public int health = 1;
	public static JumpConfig
		stompStyle,
		bumpStyle,
		fireballStyle;

	public static PixelSprite slowTuning;

	public static PixelSprite fastTuning;
	
	static {
		slowTuning = new PixelSprite();
		slowTuning.softDropFactor = 0.01f;
		slowTuning.hardDropFactor = 0.05f;
		slowTuning.comboFactor = 1f;

		slowTuning.levelFactor = 1.5f;

		fastTuning = new PixelSprite();
		fastTuning.softDropFactor = 0.01f;
		fastTuning.hardDropFactor = 0.05f;
		fastTuning.comboFactor = 1f;
		fastTuning.levelFactor = 1.5f;
	}

	public static void resetStatics() {
		
	}

	@Override
	public void reset() {
		velocityX = 0;
		velocityY = 0;
		health = 1;
	}
	/**
	 * Called once per frame; frames longer than half a second are skipped.
	 */
	public void update(float delta)
	{
		if (delta > 0.5f) {
			return;
		}
		
		// The order is gravity, then the step hook, then the move with tile checks, then the
		// landing hook.
		applyGravity(delta);
		onStep();
		move(delta);
		onLanding(delta);
	}
	
	public void setWorld(Level world, float halfWidth, float height) 
	{
    	this.world = world;
    	this.halfWidth = halfWidth;
    	this.height = height;
	}


	abstract void onBlockHit(boolean hitY, boolean hitX, boolean atTarget);

	boolean isBlocked(int tx, int ty, boolean vertical) {
		// Breakable tiles always block. Solid tiles block only vertical checks while velocityY is
		// positive.
		return world.isBreakable(tx, ty) || vertical && velocityY > 0 && world.isSolid(tx, ty);
	}

	public final void setPosition(float x, float y)
	{
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Hook run after moving.
	 */
	void onLanding(float delta) {
	}

	/**
	 * Checks the tiles on the moving edges of the bounding box; if neither edge hits,
	 * the corner tile is checked against the axis that is nearer to its center.
	 */
	void resolveTiles()
	{
		if (velocityX == 0 && velocityY == 0)
		{
			return;
		}
		// Tiles are 8 px. With posX 20 and halfWidth 4, the tiles span 2 to 3, and maxTileXInside
		// is 2. The -1 keeps an edge that lies exactly on a boundary out of the next tile.
		final int minTileX = (int) ((posX - halfWidth) / 8.0f);
		final int maxTileX = (int) ((posX + halfWidth) / 8.0f); 
		final int maxTileXInside = (int) ((posX + halfWidth - 1) / 8.0f); 
		final int minTileY = (int) ((posY - height) / 8.0f);
		final int maxTileY = (int) (posY / 8.0f); 
		// Horizontal checks skip the lowest 5 px of the box. For example, posY 24 checks rows up
		// to 2.
		final int maxTileYInside = (int) ((posY - 4 - 1) / 8.0f);

		// Corner tile in the direction of a diagonal move
		int fromX = -1, fromY = -1;
		// The corner tile is checked only on diagonal moves. It is left out of both edge scans and
		// resolved last.
		if (velocityX != 0 && velocityY != 0)
		{
			fromX = (velocityX > 0)? maxTileX : minTileX;
			fromY = (velocityY > 0)? maxTileY : minTileY;
		}

		boolean hitY = false;
		final int landedTileY;
		if (velocityY != 0)
		{
			landedTileY = velocityY > 0? maxTileY : minTileY;
			for (int tx = minTileX; tx <= maxTileXInside; tx++)
			{
				if (tx != fromX && isBlocked(tx, landedTileY, true))
				{
					hitY = true;
					tileY = landedTileY;
					tileX = tx;
					break;
				}
			}
		}
		boolean hitX = false;
		final int landedTileX;
		if (velocityX != 0)
		{
			landedTileX = velocityX > 0? maxTileX : minTileX;
			for (int ty = minTileY; ty <= maxTileYInside; ty++)
			{
				if (ty != fromY && isBlocked(landedTileX, ty, false))
				{
					hitX = true;
					tileX = landedTileX;
					tileY = ty;
					break;
				}
			}
		}
		if (!hitX && !hitY && fromX >= 0 && fromY >= 0) {
			final float tileCx = (fromX * 8 + 4);
			final float tileCy = (fromY * 8 + 4);
			final float dxCenter = Math.abs(posX - tileCx);
			final float dyCenter = Math.abs(posY - height / 2 - tileCy);
			// A larger horizontal distance from the tile center is treated as a horizontal hit,
			// checked with vertical false.
			final boolean yCloser = dxCenter > dyCenter;
			if (isBlocked(fromX, fromY, ! yCloser)) {
				if (yCloser) {
					hitX = true;
				} else {
					hitY = true;
				}
				tileX = fromX;
				tileY = fromY;
			}
		}
		// Called after every move, even without a hit, and always with atTarget true.
		onBlockHit(hitY, hitX, true);
	}

	void applyGravity(float delta)
	{
		return;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void move(float delta)
	{
		final float dx = velocityX * delta;
		final float dy = velocityY * delta;
		// Without movement, tiles are not checked and onBlockHit is not called.
		if (dx == 0 && dy == 0) return;
		posX += dx;
		posY += dy;
		resolveTiles();
	}
	
	void onStep() {
	}
}
