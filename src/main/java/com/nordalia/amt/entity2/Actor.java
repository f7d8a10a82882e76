/*
 * Game characters built on PhysicsEntity: reset clears per-life state, init binds a Level and a
 * Tetromino kind that supplies most tuning values, and the overridden hooks move the body and snap
 * it to 8-pixel tiles. Each onLanding tick counts timers down and maps the remaining stun time to
 * a state from 0 to 3. When that state equals kind.maxLockCount, spawnAttack builds a shot or
 * effect chosen by kind.defaultKind and hands it to world.queueShot. The canFire and attackUsed
 * flags limit this to one attack per stun and reopen only when the stun ends. init must run before
 * any hook, because kind is read throughout.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;
import com.nordalia.amt.entity.AnimatedActor;
import com.nordalia.amt.entity.EntityKind;
import com.nordalia.amt.entity.HeroSera;
import com.nordalia.amt.entity.HitEvent;
import com.nordalia.amt.entity.HookHero;
import com.nordalia.amt.entity.NinjaHero;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.Tetromino;
import com.nordalia.game.JumpPhysics.JumpConfig;

public abstract class Actor extends PhysicsEntity {
    /**
     * Both limits are written in Tetromino units and converted to pixels once, when the class is
     * initialised.
     */
    public static final float STEP_HEIGHT = Tetromino.toPixels(4f);
    public static final float MAX_FALL_SPEED = Tetromino.toPixels(70f);
    
    // Horizontal acceleration.
    public float accel;
    
    // Target horizontal velocity.
    public float velocity;
    /**
     * Set to 1 second by takeHit and counted down in onLanding; while it is above zero takeHit
     * refuses hits.
     */
    public float cooldown = 0;
    
    /**
     * Set to 0.3 by dash and die and counted down in onLanding without clamping.
     */
    public float invulnTimer = 0;
    public float hurtTimer = 0;
    
    /**
     * Chosen by init from kind.canHold; applyGravity adds its gravity to velocityY every step.
     */
    public JumpConfig gravityCurve;
    
    // Flags
    public boolean landed = false;
    /**
     * Together with kind.isHolding this makes spin advance in onLanding; land clears it.
     */
    public boolean spinning = false;
    /**
     * Gate for the NINJA and VIKING attacks: cleared when they fire and by die, and set again in
     * onLanding whenever no stun is running.
     */
    public boolean canFire = true;
    /**
     * Gate for the WIZARD, RANGER, HERO, SABER and LANCER attacks; cleared again when the stun
     * ends.
     */
    public boolean attackUsed = false;
    // State: Dying
    public boolean dying = false;
    /**
     * Set by dash and cleared only by reset; while set, applyGravity uses the dropSpeedFast and
     * dropSpeedMedium limits.
     */
    public boolean dashing = false;
    
    // Flag for if the entity has just bounced off something.
    public boolean bounced = false;
    
    // State: Direction.
    public int dir = 1;
    
    public boolean hurt = false;
    public int stage = 0;
    
    // State of spinning.
    public float spin = 0;
    public float spinOffset = 0;
    
    /**
     * 0 when not stunned, otherwise 1 to 3 by stun progress; compared with kind.maxLockCount both
     * here and by AttachedEffect.
     */
    public int state;
    /**
     * Null until init runs.
     */
    public Tetromino kind;
    public byte inputBits = 0;
    
    /**
     * Created once by spawnAttack for SABER and LANCER kinds and reused on later attacks; reset
     * drops it.
     */
    public AttachedEffect attachedEffect;
    /**
     * Started at kind.levelFactor by stun and counted down to exactly 0 in onLanding.
     */
    public float stunTimer = 0;
    
    public int spriteIndex = HitEvent.NONE;
    
    /**
     * The base reset runs first, so these defaults override anything it sets; health always
     * restarts at 1.
     */
    @Override
    public void reset() {
        super.reset();
        accel = 0;
        velocity = 0;
        health = 1;
        cooldown = 0;
        invulnTimer = 0;
        hurtTimer = 0;
        spinOffset = 0;
        landed = false;
        spinning = false;
        canFire = true;
        attackUsed = false;
        dying = false;
        dashing = false;
        state = 0;
        dir = 1;
        stunTimer = 0;
        stage = 0;
        spin = 0;
        inputBits = 0;
        attachedEffect = null;
        hurt = false;
        spriteIndex = HitEvent.NONE;
    }
    
    /**
     * The limit is inclusive: a delta of 0.5 is applied, while 0.51 is dropped whole with no
     * partial step.
     */
    @Override
    public void update(float timeDelta) {
        // Oversized time steps are skipped.
        if (timeDelta > 0.5f) {
            return;
        }
        super.update(timeDelta);
    }

    /**
     * Callback: An entity hit a block.
     * 
     * @param hitY              Hit the bottom or top
     * @param hitX              Hit the left or right
     * @param atTarget          Also stop horizontal movement on a side hit
     */
    @Override
    public void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
        // Side hit: the body is moved flush against the tile boundary it crossed. Moving right
        // with posX 21 and halfWidth 4, rightTile is 25/8 = 3 and posX becomes 24 - 4 = 20. Any
        // non-positive velocityX takes the left branch.
        if (hitX) {
            int leftTile = (int) ((posX - halfWidth) / 8);
            int rightTile = (int) ((posX + halfWidth) / 8);
            if (velocityX > 0) {
                posX = rightTile * 8 - halfWidth;
            } else {
                // Moving left, the next tile to the right of the left edge is the free one. With
                // posX 13 and halfWidth 4, leftTile is 9/8 = 1, raised to 2, so posX becomes 16 +
                // 4 = 20.
                ++leftTile;
                posX = leftTile * 8 + halfWidth;
            }
            
            if (atTarget) {
                velocityX = 0;
            }
        }
        // posY is the bottom edge and Y grows downward. A falling body has its bottom snapped to
        // the top of its tile row (posY 37 becomes 32) and lands; a rising or still one bounces.
        if (hitY) {
            int tileY = (int) (posY / 8);
            if (velocityY > 0) {
                posY = tileY * 8;
                land();
            } else {
                bounce();
            }
        }
    }

    /**
     * Works only once while dashing is set. The body jumps forward by halfWidth, and each dash
     * raises world.aiScore by 0.02.
     */
    public final boolean dash(int dir) {
        // A successful dash sets only the target velocity; applyGravity then moves velocityX
        // toward it under the dash limits. The body is also added to world.creatures each time.
        boolean result;
        
        if (!dashing) {
            result = true;
            dashing = true;
            this.dir = dir;
            posX += dir * halfWidth;
            velocity = kind.gridSpacing * this.dir;
            invulnTimer = 0.3f;
            world.creatures.add(this);
            world.aiScore += 0.02f;
        } else {
            result = false;
        }
        
        return result;
    }

    /**
     * Advances timers, spin and attack state for one tick.
     */
    @Override
    void onLanding(float timeDelta) {
        // These two timers are not clamped and can end slightly below zero; they are only ever
        // tested with > 0.
        if (cooldown > 0) {
            cooldown -= timeDelta;
        }
        if (invulnTimer > 0) {
            invulnTimer -= timeDelta;
        }
        
        // spin grows by kind.rotationSpeed per second. Once it reaches 360 it is lowered by 360 on
        // the next tick instead of advancing, so spin 350 with speed 100 and delta 0.2 becomes 370
        // and then 10.
        if (spinning && kind.isHolding) {
            if (spin < 360f) {
                spin += kind.rotationSpeed * timeDelta;
            } else {
                spin -= 360;
            }
        } else {
            spin = 0;
        }
        
        // A zero velocityX keeps the last direction.
        if (velocityX > 0) {
            dir = 1;
        } else if (velocityX < 0) {
            dir= -1;
        }
        
        if (stunTimer > 0) {
            stunTimer -= timeDelta;
            if (stunTimer < 0) {
                stunTimer = 0;
            }
        }
        
        // This test comes after the decrement, so a stun that expires this tick already takes the
        // branch below.
        if (stunTimer > 0) {
            Tetromino metrics;
            // A BlockBumper's flags pick alternate tuning, and flagFireball takes precedence over
            // flagIceball.
            if (this instanceof BlockBumper) {
              BlockBumper bb = (BlockBumper) this;

              if ((bb.powerFlags & Level.flagFireball) != 0) {
                metrics = slowTuning;

              } else if ((bb.powerFlags & Level.flagIceball) != 0) {
                metrics = fastTuning;

              } else {
                metrics = kind;
              }
            } else {
              metrics = kind;
            }

            // Stage depends on how much of the timer has elapsed.
            float progess = metrics.levelFactor - stunTimer;
            if (progess <= metrics.softDropFactor) {
                state = 1;
            } else if (progess <= metrics.hardDropFactor) {
                state = 2;
            } else if (progess <= metrics.comboFactor) {
                state = 3;
            } else {
                state = 0;
            }
        } else {
            // Reopening both gates here is what lets the next stun fire again.
            state = 0;
            canFire = true;
            attackUsed = false;
        }

        // This runs every tick while the state matches, so the gates above keep one attack per
        // stun. If maxLockCount is 0, the unstunned branch reopens the gates each tick and an
        // attack is tried every tick.
        if (state == kind.maxLockCount) {
            spawnAttack();
        }
    }

    /**
     * Must be called before update or any other hook. The base setWorld receives the size, and
     * kind.canHold picks between bumpStyle and stompStyle.
     */
    public final void init(Level world, Tetromino tet, int halfWidth, int height) {
        super.setWorld(world, halfWidth, height);
        kind = tet;
        if (kind.canHold) {
            gravityCurve = bumpStyle;
        } else {
            gravityCurve = stompStyle;
        }
    }

    /**
     * Each hit costs one health and starts a 1-second cooldown. Hits are refused while the
     * cooldown is running.
     */
    public boolean takeHit() {
        // A refused hit leaves health unchanged. Health is not clamped, and die is not called from
        // here.
        boolean result;
        if (cooldown > 0) {
            result = false;
        } else {
            cooldown = 1.0f;
            --health;
            result = true;
        }
        return result;
    }

    @Override
    public void applyGravity(float timeDelta) {
        // accel is the target velocity offset by kind.dropSpeedSlow, with the sign taken from the
        // current motion, or from the target when the body is still. With velocity 0, velocityX
        // 20, dropSpeedSlow 10 and delta 0.1, accel is -10 and velocityX becomes 19.
        if (velocityX != 0) {
            if (velocityX > 0) {
                accel = velocity - kind.dropSpeedSlow;
            } else {
                accel = velocity + kind.dropSpeedSlow;
            }
        } else if (Math.abs(velocity) > kind.dropSpeedSlow) {
            if (velocity > 0) {
                accel = velocity - kind.dropSpeedSlow;
            } else {
                accel = velocity + kind.dropSpeedSlow;
            }
        } else {
            // Full stop.
            accel = 0;
        }
        velocityX += accel * timeDelta;
        // While dashing, speed is capped at dropSpeedFast and raised to at least dropSpeedMedium,
        // pointing the way of the target; a target of 0 or less counts as leftward.
        if (dashing) {
            if (velocityX > kind.dropSpeedFast) {
                velocityX = kind.dropSpeedFast;
            } else if (velocityX < -kind.dropSpeedFast) {
                velocityX = -kind.dropSpeedFast;
            } else if (Math.abs(velocityX) < kind.dropSpeedMedium) {
                if (velocity > 0) {
                    velocityX = kind.dropSpeedMedium;
                } else {
                    velocityX = -kind.dropSpeedMedium;
                }
            }
        } else {
            // The cap is checked first, so the minimums below apply only to speeds inside it.
            final float NORMAL_SPEED = kind.dropSpeedNormal;

            final float WALL_KICK_DIST = kind.wallKickDistance;
            final float GRID_SPACING = kind.unitSize;
            
            if (velocityX > NORMAL_SPEED) {
                velocityX = NORMAL_SPEED;
            } else if (velocityX < -NORMAL_SPEED) {
                velocityX = -NORMAL_SPEED;
            } else if (velocity == 0) {
                if (Math.abs(velocityX) < WALL_KICK_DIST) {
                    // Full stop for horizontal
                    velocityX = 0;
                }
            } else if (Math.abs(velocityX) < GRID_SPACING) {
                if (velocity > 0) {
                    velocityX = GRID_SPACING;
                } else {
                    velocityX = -GRID_SPACING;
                }
            }
        }
        // No fall-speed limit is applied in this method.
        velocityY += gravityCurve.gravity * timeDelta;
    }

    /** Starts the stun timer if it is not already running. */
    public void stun() {
        // A stun that is already running is not extended. The timer restarts from kind.levelFactor
        // even for a BlockBumper whose state uses other tuning.
        if (!(stunTimer > 0)) {
            stunTimer = kind.levelFactor;
        }
    }

    /** Kills the entity, if it has not already been killed. */
    public boolean die() {
        // Returns true only on the first call; only reset clears dying again. The two size changes
        // raise the bottom by 2 and the top (posY - height) by 1.
        boolean result = false;
        if (!dying) {
            dying = true;
            velocityX = 0;
            accel = 0;
            velocity = 0;
            
            height -= 1;
            posY -= 2;

            canFire = false;
            invulnTimer = 0.3f;
            
            result = true;
        }
        
        return result;
    }

    /** Spawns the attack entity that belongs to the kind's default attack. */
    void spawnAttack() {
        // Every branch follows the same pattern: check a gate, create and reset the entity, place
        // it at the sprite pivot mirrored by dir, add the actor's velocityX plus a boost, raise
        // too-slow shots to a minimum speed, and queue it with world.queueShot. Branches other
        // than HERO only fire for PixelSprite kinds.
        if (kind.defaultKind == EntityKind.WIZARD) {

            if (!attackUsed) {
                if (kind.defaultKind == EntityKind.WIZARD) {

                    if (kind instanceof PixelSprite) {
                        PixelSprite decor = (PixelSprite) kind;
                        attackUsed = true;
                        // A fixed 3-by-3 shot that starts one pixel below the top of the sprite
                        // and moves downward at half dropSpeedNormal. If the computed horizontal
                        // speed is 5 and the floor is 12, it becomes 12 * dir.
                        Projectile entity = new Projectile();
                        entity.reset();
                        entity.launch(world, dir);
                        entity.posX = posX + decor.pivot.x * dir;
                        entity.posY = posY - decor.spriteSize + 1;
                        entity.velocityX = velocityX + dir * Tetromino.toPixels(kind.dangerFactor);
                        entity.velocityY = kind.dropSpeedNormal / 2;
                        entity.locked = kind.canHold;

                        if (Math.abs(entity.velocityX) < kind.dropSpeedNormal / 2) {
                            entity.velocityX = kind.dropSpeedNormal * dir / 2;
                        }
                        world.queueShot(this, entity);
                    }
                }
            }
        } else if (kind.defaultKind == EntityKind.RANGER) {

            if (!attackUsed) {
                if (kind.defaultKind == EntityKind.RANGER) {

                    if (kind instanceof PixelSprite) {
                        PixelSprite decor = (PixelSprite) kind;
                        attackUsed = true;
                        // Goomba is set up through spawn instead of launch. Its vertical speed
                        // stays at what reset gives it, and its floor is the full dropSpeedNormal.
                        Goomba goomba = new Goomba();
                        goomba.reset();
                        goomba.spawn(world, dir);
                        goomba.posX = posX + decor.pivot.x * dir;
                        goomba.posY = posY - decor.pivot.y;
                        goomba.velocityX = velocityX + dir * Tetromino.toPixels(kind.dangerFactor);
                        
                        goomba.locked = decor.canHold;

                        if (Math.abs(goomba.velocityX) < kind.dropSpeedNormal) {
                            goomba.velocityX = kind.dropSpeedNormal * dir;
                        }
                        world.queueShot(this, goomba);
                    }
                }
            }
        } else if (kind.defaultKind == EntityKind.NINJA) {

            if (canFire) {
                if (kind.defaultKind != EntityKind.NONE) {

                    if (kind instanceof PixelSprite) {
                        PixelSprite decor = (PixelSprite) kind;
                        canFire = false;
                        // The hitbox takes its size from the sprite, with halfWidth as spriteSize
                        // / 2 in integer division, and starts 4 pixels behind the pivot.
                        BounceShot entity = new BounceShot();
                        entity.reset();
                        entity.launch(world, decor.spriteSize / 2, decor.spriteSize, dir);
                        entity.posX = posX + (decor.pivot.x - 4) * dir;
                        entity.posY = posY - decor.pivot.y;
                        entity.velocityX = velocityX + dir * Tetromino.toPixels(kind.dangerFactor);
                        entity.locked = decor.canHold;

                        if (Math.abs(entity.velocityX) < kind.dropSpeedNormal) {
                            entity.velocityX = kind.dropSpeedNormal * dir;
                        }
                        world.queueShot(this, entity);
                    }
                }
            }
        } else if (kind.defaultKind == EntityKind.VIKING) {
            if (canFire) {
                if (kind.defaultKind != EntityKind.NONE) {

                    if (kind instanceof PixelSprite) {
                        PixelSprite decor = (PixelSprite) kind;
                        canFire = false;
                        // Unlike the other shots, dangerFactor is used here without toPixels and
                        // there is no minimum speed. In continuous terms, a launch speed of 8d
                        // against gravity 2d² reaches its apex after 4/d seconds and always 16
                        // pixels up, whatever d is.
                        SlideShot entity = new SlideShot();
                        entity.reset();
                        entity.launch(world, decor.spriteSize / 2, decor.spriteSize, dir);
                        entity.posX = posX + (decor.pivot.x - 4) * dir;
                        entity.posY = posY - 1;
                        entity.velocityX = velocityX + 3 * dir * kind.dangerFactor;
                        entity.velocityY = -8 * kind.dangerFactor;
                        entity.gravity = 2 * kind.dangerFactor * kind.dangerFactor;
                        
                        entity.locked = decor.canHold;

                        world.queueShot(this, entity);
                    }
                }
            }
        } else if (kind.defaultKind == EntityKind.HERO) {

            if (!attackUsed) {
                if (kind.defaultKind == EntityKind.HERO) {

                    // HERO attacks require an AnimatedActor kind that is not a PixelSprite.
                    // attackUsed is set even when the kind matches none of the three subtypes
                    // below.
                    if (!(kind instanceof PixelSprite)) {
                        if (kind instanceof AnimatedActor) {
                            attackUsed = true;
                            
                            if (kind instanceof NinjaHero) {
                                Bumper shot = new Bumper();
                                shot.reset();
                                shot.spawn(world, dir);
                                shot.posX = posX + 6 * dir;
                                shot.posY = posY - 5;
                                shot.velocityX = velocityX + dir * Tetromino.toPixels(kind.dangerFactor);
                                shot.velocityY = 0;
                                shot.locked = kind.canHold;

                                if (Math.abs(shot.velocityX) < kind.dropSpeedNormal / 2) {
                                    shot.velocityX = kind.dropSpeedNormal * dir / 2;
                                }
                                world.queueShot(this, shot);
                                
                                // Level.resetStatic() follows the NinjaHero and HeroSera spawns but
                                // not the HookHero spawn.
                                Level.resetStatic();
                            } else if (kind instanceof HeroSera) {
                                Hopper shot = new Hopper();
                                shot.reset();
                                shot.spawn(world, dir);
                                shot.posX = posX + 6 * dir;
                                shot.posY = posY - 8;
                                shot.velocityX = velocityX + dir * Tetromino.toPixels(kind.dangerFactor);
                                shot.velocityY = kind.dropSpeedNormal / 2;
                                shot.locked = kind.canHold;

                                if (Math.abs(shot.velocityX) < kind.dropSpeedNormal / 2) {
                                    shot.velocityX = kind.dropSpeedNormal * dir / 2;
                                }
                                world.queueShot(this, shot);
                                Level.resetStatic();
                            } else if (kind instanceof HookHero) {
                                // Koopa ignores the actor's own velocityX and uses twice
                                // dangerFactor as its speed.
                                Koopa shot = new Koopa();
                                shot.reset();
                                shot.spawn(world, dir);
                                shot.posX = posX + 8 * dir;
                                shot.posY = posY - 8;
                                shot.velocityX = dir * Tetromino.toPixels(kind.dangerFactor * 2);
                                shot.velocityY = 0;
                                shot.locked = kind.canHold;

                                if (Math.abs(shot.velocityX) < kind.dropSpeedNormal / 2) {
                                    shot.velocityX = kind.dropSpeedNormal * dir / 2;
                                }
                                world.queueShot(this, shot);
                            }
                        }
                    }
                }
            }
        } else if (!attackUsed && (kind.defaultKind == EntityKind.SABER || kind.defaultKind == EntityKind.LANCER)) {

            // The effect is created only once: SABER uses halfWidth 3 for PixelSprite kinds and 7
            // otherwise, and LANCER uses 5.
            attackUsed = true;

            if (attachedEffect == null) {
                if (kind.defaultKind == EntityKind.SABER) {
                    attachedEffect = new AttachedEffect();
                    attachedEffect.reset();
                    if (kind instanceof PixelSprite) {
                        attachedEffect.attachTo(world, 3, this);
                        attachedEffect.locked = kind.canHold;
                    } else {
                        attachedEffect.attachTo(world, 7, this);
                        attachedEffect.locked = kind.canHold;
                    }
                } else {
                    attachedEffect = new AttachedEffect();
                    attachedEffect.reset();
                    attachedEffect.attachTo(world, 5, this);
                    attachedEffect.locked = kind.canHold;
                }
            }
            // Placing the effect before queuing means it appears on the owner from its first
            // frame. A reused effect is queued again on each attack.
            attachedEffect.followOwner();
            world.queueShot(this, attachedEffect);
        }
    }

    /**
     * Land on some surface: stops vertical movement and sets the landing state.
     */
    void land() {
        // Clearing spinning also makes the next onLanding reset spin to 0.
        velocityY = 0;
        landed = true;
        spinning = false;
        bounced = false;
    }

    /**
     * Bounce off some surface.
     * Sets the bounced flag.
     */
    void bounce() {
        // The speed is reversed in full, with no loss: -30 becomes 30.
        velocityY = -velocityY;
        bounced = true;
    }
    
    /**    
     * Clears the landing state.
     */
    @Override
    void onStep() {
        // landed therefore stays true only until onStep runs; the next downward block hit sets it
        // again through land.
        landed = false;
    }
}
