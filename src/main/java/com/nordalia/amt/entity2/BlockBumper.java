/*
 * Player variant whose powers change how it meets bricks, how fast it runs, how long its stuns
 * last and what it shoots. isBlocked decides tile by tile whether it stops: with a solid power it
 * marks normal and quest bricks and passes through them, and with breakable power it also bounces
 * off them for score. applyGravity moves velocityX toward the velocity target within the active
 * power's limits and adds gravity on each call, and its smash pause is started by those brick
 * bumps. stun and spawnAttack choose their variant from powerFlags.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.TileType;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.Tetromino;

public final class BlockBumper extends Player{
    public float flipTimer = 0;

    public final void spawn(Level level, Tetromino t, int playerIndex) {
        // Fixed half-width 3 and height 6, matching ItemSpawnB.
        super.initPlayer(level, t, playerIndex, 3, 6);
    }

    @Override
    final boolean isBlocked(int tileX, int tileY, boolean checkTop) {
        // Bricks are marked instead of tested only while some solidMask bit is set; without one,
        // every tile goes to the plain test at the end.
        if ((this.powerFlags & Level.solidMask) != 0) {
            boolean breakable = (this.powerFlags & Level.flagBreakable) != 0;
            TileType tile = this.world.getTile(tileX, tileY);
            if (tile == TileType.BrickNormal) {
                this.world.markCell(tileX, tileY);
                if (breakable) {
                    this.smashTimer = 0.25F;
                    this.powerTimer += 0.25F;
                    this.landed = true;
                    this.world.aiScore += 100.0F;
                    // Snaps posY to the tile's lower edge at 8 pixels per tile, so tileY 3 gives
                    // posY 32.
                    this.posY = (tileY + 1) * 8;
                } else if ((this.powerFlags & Level.flagSpeed) != 0) {
                    // Speed without breakable only extends powerTimer; the quest brick branch
                    // never extends it.
                    this.powerTimer += 0.25F;
                }

                // While a solid power is on, a normal brick never blocks, so movement carries on
                // after the mark.
                return false;
            }

            if (tile == TileType.BrickQuest) {
                // Quest bricks pass this player to markPlayerCell and never get the powerTimer
                // extension; breakable power still bumps and scores as above.
                this.world.markPlayerCell(tileX, tileY, this);
                if (breakable) {
                    this.smashTimer = 0.25F;
                    this.landed = true;
                    this.world.aiScore += 100.0F;
                    this.posY = (tileY + 1) * 8;
                }

                return false;
            }

        }

        // Otherwise any breakable tile blocks, and a solid tile blocks only when checkTop is set
        // and velocityY is positive; all other tiles let it pass.
        return this.world.isBreakable(tileX, tileY) ? true : (checkTop && this.velocityY > 0.0F && this.world.isSolid(tileX, tileY) ? true : false);
    }

    @Override
    public final void applyGravity(float deltaTime) {
        // accel is velocity with dropSpeedSlow taken off in the direction of motion (velocityX's
        // sign, or velocity's when velocityX is zero); from rest it starts only when the size of
        // velocity exceeds dropSpeedSlow. For example velocity 10 and dropSpeedSlow 4 give accel
        // 6.
        if (this.velocityX != 0.0F) {
            if (this.velocityX > 0.0F) {
                this.accel = this.velocity - this.kind.dropSpeedSlow;
            } else {
                this.accel = this.velocity + this.kind.dropSpeedSlow;
            }
        } else if (Math.abs(this.velocity) > this.kind.dropSpeedSlow) {
            if (this.velocity > 0.0F) {
                this.accel = this.velocity - this.kind.dropSpeedSlow;
            } else {
                this.accel = this.velocity + this.kind.dropSpeedSlow;
            }
        } else {
            this.accel = 0.0F;
        }

        this.velocityX += this.accel * deltaTime;
        float maxXVelocity = this.kind.dropSpeedNormal;
        float speedThreshold = this.kind.wallKickDistance;
        float velocityPixels = this.kind.unitSize;
        // Speed limits come from the first matching power: shell, then ladder, then breakable or
        // speed, else the normal values.
        if ((this.powerFlags & Level.flagShell) != 0) {
            maxXVelocity = this.kind.fastSpeed;
            velocityPixels = this.kind.fastUnit;
        } else if ((this.powerFlags & Level.flagLadder) != 0) {
            maxXVelocity = this.kind.slowSpeed;
            velocityPixels = this.kind.slowUnit;
        } else if ((this.powerFlags & (Level.flagBreakable | Level.flagSpeed)) != 0) {
            maxXVelocity = this.kind.mediumSpeed;
            velocityPixels = this.kind.mediumUnit;
        }

        // Only one correction applies: cap at plus or minus maxXVelocity; else, with a zero
        // velocity target, snap speeds under wallKickDistance to zero; else raise speeds under the
        // power's unit to that unit in velocity's direction. For example unit 2, velocity -1 and
        // velocityX 0.5 give -2.
        if (this.velocityX > maxXVelocity) {
            this.velocityX = maxXVelocity;
        } else if (this.velocityX < -maxXVelocity) {
            this.velocityX = -maxXVelocity;
        } else if (this.velocity == 0.0F) {
            if (Math.abs(this.velocityX) < speedThreshold) {
                this.velocityX = 0.0F;
            }
        } else if (Math.abs(this.velocityX) < velocityPixels) {
            if (this.velocity > 0.0F) {
                this.velocityX = velocityPixels;
            } else {
                this.velocityX = -velocityPixels;
            }
        }

        // gravityPerFrame is added once per call, not scaled by deltaTime.
        if (this.smashTimer > 0.0F) {
            // smashTimer, set by a brick bump, counts down and holds velocityY at 0 until it runs
            // out.
            this.smashTimer -= deltaTime;
            this.velocityY = 0.0F;
        } else {
            this.velocityY += this.gravityCurve.gravityPerFrame;
        }

    }

    @Override
    public final void stun() {
        // A running stun is left alone, and fireball power takes priority over iceball for the length.
        if (!(this.stunTimer > 0.0F)) {
            if ((this.powerFlags & Level.flagFireball) != 0) {
                this.stunTimer = slowTuning.levelFactor;
            } else if ((this.powerFlags & Level.flagIceball) != 0) {
                this.stunTimer = fastTuning.levelFactor;
            } else {
                this.stunTimer = this.kind.levelFactor;
            }
        }
    }

    @Override
    final void spawnAttack() {
        // Fireball or iceball power never falls back to the base attack, even when attackUsed is set or
        // kind is not a PixelSprite.
        if ((this.powerFlags & Level.flagFireball) != 0) {
            // A shot is fired only while attackUsed is false, and firing sets it, so a held flag
            // stops further shots; the shot starts pivot.x pixels out on the facing side.
            if (!this.attackUsed && this.kind instanceof PixelSprite) {
                PixelSprite origin = (PixelSprite)this.kind;
                this.attackUsed = true;
                Fireball shot = new Fireball();
                shot.reset();
                shot.spawn(this.world, this.dir);
                shot.posX = this.posX + origin.pivot.x * this.dir;
                shot.posY = this.posY;
                shot.locked = origin.canHold;
                this.world.queueShot(this, shot);
            }
        } else if ((this.powerFlags & Level.flagIceball) != 0) {
            if (!this.attackUsed && this.kind instanceof PixelSprite) {
                PixelSprite origin = (PixelSprite)this.kind;
                this.attackUsed = true;
                Beetle shot = new Beetle();
                shot.reset();
                shot.spawn(this.world, this.dir);
                shot.posX = this.posX + origin.pivot.x * this.dir;
                shot.posY = this.posY;
                // The Beetle takes the bumper's velocityX plus dangerFactor, converted by
                // toPixels, in the facing direction, and starts with a quarter of dropSpeedNormal
                // as velocityY.
                shot.velocityX = this.velocityX + this.dir * Tetromino.toPixels(this.kind.dangerFactor);
                shot.velocityY = this.kind.dropSpeedNormal / 4.0F;
                shot.locked = origin.canHold;
                this.world.queueShot(this, shot);
            }
        } else {
            super.spawnAttack();
        }
    }
}
