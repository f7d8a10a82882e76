package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.battle.TileType;
import com.nordalia.amt.entity.Tetromino;

/**
 * Input comes from inputBits bits tested by hasFlag. Movement and jumping are set here before the
 * base update moves the actor.
 */
public class Player extends Actor
{
	// Slot of this player in the match (hearts and coins).
	public int playerIndex;

	/** Active power-up flags (Level flag bits). */
	public int powerFlags = 0;
	/** Time left on a timed power-up; when it runs out the timed bits are cleared. */
	public float powerTimer = 0;

	/** Time the jump button has been held during the current jump; 0 when not jumping. */
	public float jumpTimer = 0;
	
	/** Appearance saved while a power-up replaces it; restored by {@link #release()}. */
	public Tetromino carried = null;
	
	public boolean hit = false;

	/** While positive, {@link #takeHit()} does not take a heart. */
	public float smashTimer = 0;

	@Override
	public final void reset()
	{
		super.reset();
		hit = false;
		powerTimer = 0;
		powerFlags = 0;
		carried = null;
		smashTimer = 0;
		jumpTimer = 0;
	}

	@Override
	public final void update(float delta)
	{
		// Frames longer than half a second are skipped entirely, as in the base update.
		if (delta > 0.500000f) return;
		
		// Movement
		final float speed =
			(powerFlags & Level.flagShell) != 0 ? kind.fastSpacing :
			(powerFlags & Level.flagLadder) != 0 ? kind.slowSpacing :
			(powerFlags & Level.flagSpeed) != 0 ? kind.mediumSpacing :
												  kind.gridSpacing;
		// Only the first set direction bit counts: 0x20, then 0x10, then 0x02, then 0x01. The last
		// two also change world.aiScore, by +1 and -2.
		if (hasFlag((byte) 0x20)) {
			velocity = speed; 
		} 
		else if (hasFlag((byte) 0x10)) {
			velocity = -speed; 
		}
		else if (hasFlag((byte) 0x02)) {
			velocity = speed; 
			world.aiScore += 1;
		}
		else if (hasFlag((byte) 0x01)) {
			world.aiScore -= 2;
			velocity = -speed; 
		} else {
			velocity = 0;
		}
		
		// Either bit 0x40 or bit 0x08 stuns.
		if (hasFlag((byte) 0x40)) {
			stun();
		} else if (hasFlag((byte) 0x08)) {
			stun();
		}
		
		// Jump button
		if (hasFlag((byte) 0x4)) {
			if (landed) {
				// jumpTimer starts at delta, so it is positive for as long as the jump is held.
				jumpTimer = delta;
				velocityY = -gravityCurve.initJumpV;
			} else if (jumpTimer > 0) {
				// Keep counting while the button stays held.
				jumpTimer += delta;
			} else if ((powerFlags & Level.flagDoubleJump) != 0 && ! spinning) {
				// Second jump in the air
				if (velocityY > gravityCurve.termJumpV) {
					// spinning allows only one air jump. It is cleared again in jump(). The air
					// jump needs velocityY above termJumpV.
					spinning = true;
					velocityY = -gravityCurve.initJumpV;
					jumpTimer = delta;
				}
			}
		} else {
			/* Releasing the button during a jump caps the upward speed. */ 
			if (jumpTimer > 0) {
				jumpTimer = 0;
				// For example, with termJumpV 120, a velocityY of -200 becomes -120. Slower
				// upward speeds are kept.
				if (velocityY < -gravityCurve.termJumpV) {
					velocityY = -gravityCurve.termJumpV;
				}
			}
		}

		// Runs after input, so the velocities set this frame are used for the move.
		super.update(delta);

		// Timed power-up countdown
		if (powerTimer > 0) {
			powerTimer -= delta;
		} else if ((powerFlags & Level.bumpMask) != 0) {
			if ((powerFlags & Level.flagBreakable) != 0) {
				release();
			}
			powerFlags &= ~Level.bumpMask;
		}
	}

	public final void initPlayer(Level world, Tetromino tet, int playerIndex, int halfWidth, int height)
	{
		super.init(world, tet, halfWidth, height);
		// A player starts with 3 hearts.
		health = 3;

		this.playerIndex = playerIndex;

		hit = false;
		powerTimer = 0;
		powerFlags = 0;
		carried = null;
		smashTimer = 0;
	}
	public final boolean hasFlag(byte dirBits)
	{
		return (inputBits & dirBits) != 0;
	}

	@Override
	boolean isBlocked(int x, int y, boolean inside) {
		// While a solidMask power is active, normal and quest bricks are marked and passed through
		// instead of blocking.
		if ((powerFlags & Level.solidMask) != 0) {
			TileType t = world.getTile(x, y);
			if (t == TileType.BrickNormal) {
				world.markCell(x, y);
				return false;
			}
			if (t == TileType.BrickQuest) {
				world.markPlayerCell(x, y, this);
				return false;
			}
		}
		if (world.isBreakable(x, y)) {
			return true;
		}
		// Solid tiles stop only vertical motion with positive velocityY, so the player can move up
		// through them.
		return inside && velocityY > 0 && world.isSolid(x, y);
	}
	
	@Override
	public final boolean takeHit() 
	{
		// Lose a heart unless protected
		if (cooldown <= 0 && ! hit &&
			(powerFlags & Level.solidMask) == 0 &&
			smashTimer <= 0 &&
			health > 0) {
			// The score is reduced once the guards pass, even when invulnTimer then spares the
			// heart.
			world.aiScore += -1e6f;
			if (invulnTimer > 0) {
				// Still invulnerable: no heart is lost.
			} else {
				// cooldown 1 blocks further heart loss until it is back at or below 0. Returns
				// true only when a heart was lost.
				cooldown = 1;
				health--;
				if (world instanceof MatchStage) {
					MatchStage match = (MatchStage) world;
					match.hitPoints.set(playerIndex, health);
					match.updateHudValue(playerIndex);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Restores the appearance saved in {@link #carried}.
	 */
	public final void release() {
		kind = carried;
		carried = null;
		if (world instanceof MatchStage) {
			((MatchStage)world).replaceView(this);
		}
	}
	@Override
	public final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
		if (hitX) {
			// A horizontal block hit lowers aiScore by 100 before the base handling.
			world.aiScore += -100;
		}
		super.onBlockHit(hitY, hitX, atTarget);
	}
	@Override
	final void land() {
		super.land();
		// Landing ends the held jump, so releasing the button afterwards does not cap speed.
		jumpTimer = 0;
	}
	public final void jump()
	{
		jumpTimer = gravityCurve.lastTermTime;
		velocityY = -gravityCurve.initJumpV;
		bounced = false;
		landed = true;
		// Clearing spinning makes the air jump available again.
		spinning = false;
		world.flushBullets();
	}

	@Override
	final void bounce()
	{
		super.bounce();
		// tileX and tileY hold the last collision tile. A brick there is marked after the bounce.
		final TileType tile = world.getTile(tileX, tileY);
		if (tile == TileType.BrickNormal) {
			world.markCell(tileX, tileY);
		} else if (tile == TileType.BrickQuest) {
			world.markPlayerCell(tileX, tileY, this);
		}
	}
}
