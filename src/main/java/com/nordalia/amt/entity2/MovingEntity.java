/*
 * Base behaviour for walking actors. initialize sets facing and speeds by faction; update may hop
 * and stun the entity before the Actor update runs; a side hit at the target reverses direction.
 * velocity is the target speed and velocityX the current one, both signed by dir. takeHit and die
 * add to aiScore, and die scores only once because it sets dying.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.TileType;
import com.nordalia.amt.entity.EntityKind;
import com.nordalia.amt.entity.Faction;
import com.nordalia.amt.entity.Tetromino;

public class MovingEntity extends Actor{
    public MovingEntity() {
    }

    @Override
    public void update(float deltaTime) {
        // A frame longer than 0.5 s is dropped whole, so nothing moves or ticks during a stall.
        if (!(deltaTime > 0.5F)) {
            // A spinning kind relaunches upward by initJumpV whenever it is landed, so it keeps
            // bouncing.
            if (this.kind.isSpinning && this.landed) {
                this.velocityY = -this.gravityCurve.initJumpV;
            }

            // stun starts a timer only when stunTimer is not positive, so this call refills it
            // each time it runs out.
            if (!this.dying && this.kind.defaultKind != EntityKind.NONE) {
                this.stun();
            }

            super.update(deltaTime);
        }
    }

    /**
     * Starts facing -1. NEUTRAL starts still and already dying, PLACEHOLDER starts still, and other
     * factions walk left while keeping whatever dying and dashing init left.
     */
    public final void initialize(Level level, Tetromino tet, int halfWidth, int height) {
        super.init(level, tet, halfWidth, height);
        this.dir = -1;
        if (tet.faction == Faction.NEUTRAL) {
            this.velocity = 0.0F;
            this.velocityX = 0.0F;
            this.dying = true;
            this.dashing = false;
        } else if (tet.faction == Faction.PLACEHOLDER) {
            this.velocity = 0.0F;
            this.velocityX = 0.0F;
            this.dying = false;
            this.dashing = false;
        } else {
            // A walker starts leftward: gridSpacing 2 and unitSize 1 give velocity -2 and
            // velocityX -1.
            this.velocity = this.dir * this.kind.gridSpacing;
            this.velocityX = this.dir * this.kind.unitSize;
        }

        // Each spawn starts at one hit point, whatever init set.
        this.health = 1;
    }

    @Override
    public void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
        super.onBlockHit(hitY, hitX, atTarget);
        // Turns only on a side hit reported at the target. A dashing entity reverses velocity but
        // not velocityX and hits the brick at its tile; others restart at walking speed.
        if (atTarget && hitX) {
            this.dir = -this.dir;
            if (this.dashing) {
                this.velocity = -this.velocity;
                // The entity's own tile is checked, not the tile it hit; a quest brick is marked
                // with a null player.
                TileType tile = this.world.getTile(this.tileX, this.tileY);
                if (tile == TileType.BrickNormal) {
                    this.world.markCell(this.tileX, this.tileY);
                } else if (tile == TileType.BrickQuest) {
                    this.world.markPlayerCell(this.tileX, this.tileY, null);
                }

                this.world.flushEnemies();
            } else {
                this.velocity = this.dir * this.kind.gridSpacing;
                this.velocityX = this.dir * this.kind.unitSize;
            }
        }

    }

    @Override
    public boolean takeHit() {
        // Only a plain walker adds 200 to aiScore.
        if (this.dashing) {
            this.world.aiScore += 0.0F;
        } else if (this.dying) {
            this.world.aiScore += 0.0F;
        } else {
            this.world.aiScore += 200.0F;
        }

        return super.takeHit();
    }

    @Override
    public final void stun() {
        if (!(this.stunTimer > 0.0F)) {
            this.stunTimer = this.kind.levelFactor;
        }
    }

    @Override
    public final boolean die() {
        boolean died = false;
        if (!this.dying) {
            // dying is set first so later calls return false without scoring again. The body also
            // stops, loses 1 height and 2 posY, loses canFire and gets 0.3 s of invulnTimer.
            this.dying = true;
            this.velocityX = 0.0F;
            this.accel = 0.0F;
            this.velocity = 0.0F;
            this.height -= 1.0F;
            this.posY -= 2.0F;
            this.canFire = false;
            this.invulnTimer = 0.3F;
            this.world.aiScore += 10.0F;
            died = true;
        }

        return died;
    }
}
