/*
 * Animates and draws one physics entity whose kind is a PixelSprite, drawing its body-part and
 * feet regions through drawParticlesAt. Each draw call takes one path: a dissolve started by
 * startMotion, a body pass with no update while timer is positive, or normal play. In normal play,
 * update picks an animation state and pose from the entity's motion and health, then a shadow pass
 * and a body pass run through drawFrames. drawFrames places the head, limbs, extras and eyes by
 * body shape, pose and combat state, and loads the hand, arm and weapon fields that drawExtras
 * then reads. reset arms a two-second burst of the spawned particles that ends in an explosion
 * and, for a dead entity, stops all further drawing.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Settings;
import com.nordalia.game.Sounds;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.battle.StatusFlags;
import com.nordalia.amt.entity2.BlockBumper;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.entity2.Player;

public final class ActorAnimator extends ParticleSprite {
   /**
    * draw sets this reference to null once a dissolve started by startMotion has finished.
    */
   ActorAnimator.Listener listener;
   /**
    * The entity kind cast to PixelSprite in the constructor; it supplies every region list,
    * position and shape flag the draw passes read.
    */
   public PixelSprite actor;
   /**
    * Set before each draw pass to true when data.dir is anything other than 1.
    */
   boolean mirrored;
   /**
    * Pose constant chosen by update from motion, health and hurt state; drawFrames, drawExtras and
    * the attachOffsets lookup all branch on it.
    */
   public int pose;
   /**
    * Walk frame for PACMAN and MULTI_LEGS sprites, used as an index into the feet list; other
    * poses leave it at its last walking value.
    */
   public int frameIndex;
   /**
    * Seconds in the range 0 to 2, advanced by update for actors whose canHold is false; drawRegion
    * squashes eyes during the first 0.5 s of each cycle.
    */
   public float phase;
   /**
    * Changed only through setTrailOn, which update calls as the Player's power state comes and
    * goes.
    */
   public boolean trailOn;
   /**
    * Built lazily on the first switch-on and kept when the trail is switched off.
    */
   public TrailEffect trail;
   /**
    * hand0 to weaponAnim are loaded from slots 1 to 6 of the frames list at the start of each
    * drawFrames call; drawExtras reads them within that same call, so it must run after the
    * loading.
    */
   TextureRegion hand0;
   TextureRegion hand1;
   TextureRegion arm0;
   TextureRegion arm1;
   TextureRegion weapon;
   TextureRegion weaponAnim;
   /**
    * eye0 and eye1 are set on every non-TAPERED, non-STEPPED, non-PACMAN drawFrames call, and are
    * null on the shadow pass and for actors whose canHold is true.
    */
   TextureRegion eye0;
   TextureRegion eye1;
   // Per pose: arm0 dx, arm0 dy, arm1 dx, arm1 dy
   public static final int[][] attachOffsets = {
         {0, 0, 0, 0},
         {1, 0, -1, 0},
         {2, 0, -2, 0},
         {1, 0, -1, 0},
         {0, 0, 1, 0},
         {-1, 0, 1, 1},
         {0, 0, 0, 0},
         {1, 0, -1, 0},
         {-1, 0, 0, 0},
         {1, 1, 1, 1},
         {-1, 0, -1, 0},
         {0, 0, 0, 0},
         {1, 0, 2, 1}
   };

   public ActorAnimator(PhysicsEntity entity) {
      super(entity);
      this.pose = Pose.STAND;
      this.frameIndex = 0;
      this.phase = 0.0F;
      this.resetTime = 0.8F;
      // The entity's kind must be a PixelSprite, or this cast throws a ClassCastException.
      this.actor = (PixelSprite)this.data.kind;
      this.trail = null;
      this.trailOn = false;
   }

   /**
    * Frees every particle list held in particlesByRegion through Particle.freeAll and then empties
    * the map; a null or empty map is left as it is. startMotion and spawnParticles call it first,
    * so their copies replace earlier lists instead of adding to them.
    */
   @Override
   public final void initialize() {
      if(this.particlesByRegion != null && this.particlesByRegion.size > 0) {
         for(Array<Particle> list : this.particlesByRegion.values()) {
            Particle.freeAll(list);
            list.clear();
         }

         this.particlesByRegion.clear();
      }

   }

   /**
    * Prepares a burst: it recycles or creates the spawned list (initial capacity 64) and the
    * occupied set, makes one tiled body pass, and arms burstTimer.
    */
   public final void reset() {
      if(this.spawned == null) {
         this.spawned = new Array<>(64);
      } else {
         Particle.freeAll(this.spawned);
         this.spawned.clear();
      }

      if(this.occupied == null) {
         this.occupied = new IntSet();
      } else {
         // Empty the set in place
         // An already empty set is left untouched.
         if(this.occupied.size != 0) {
            this.occupied.clear();
         }
      }

      // The tiled flag is set only for this one drawFrames call.
      this.tiled = true;
      this.shadow = false;
      this.drawFrames(this.actor.bodyParts, this.actor.feet);
      this.tiled = false;
      // 2.0 gives the two phases that draw runs: above 1.0 the spawned particles only update, and
      // crossing 1.0 triggers the explosion. update returns at once while burstTimer is positive,
      // so pose and timers stay frozen for the whole burst.
      this.burstTimer = 2.0F;
      if(Settings.isSoundEnabled()) {
         Sounds.coinSound.play(0.3F);
      }
   }

   /**
    * Starts a dissolve. fade picks DRIFT_DOWN; otherwise every particle gets FADE_HALF. Each body
    * and feet region gets a fresh copy of its sprite particles, and the same particle objects are
    * also gathered into one list under dissolveKey, which draw uses as the pool it draws from at
    * random.
    */
   public final void startMotion(boolean fade) {
      int effectType;
      if(fade) {
         effectType = Particle.Effect.DRIFT_DOWN;
      } else {
         effectType = Particle.Effect.FADE_HALF;
      }

      // particlesByRegion is written below without a null check, so it must already exist when this runs.
      this.initialize();
      Array<Particle> all = new Array<>();

      for(int i = 0; i < this.actor.bodyParts.size; ++i) {
         TextureRegion frame = this.actor.bodyParts.get(i);
         if(frame != null) {
            Array<Particle> source = this.actor.partsByRegion.get(frame);
            if(source != null) {
               Array<Particle> copy = Particle.copyAll(source);

               for(int j = 0; j < copy.size; ++j) {
                  copy.get(j).setEffect(j, effectType);
               }

               this.particlesByRegion.put(frame, copy);
               all.addAll(copy);
            }
         }
      }

      for(int i = 0; i < this.actor.feet.size; ++i) {
         TextureRegion frame = this.actor.feet.get(i);
         if(frame != null) {
            Array<Particle> source = this.actor.partsByRegion.get(frame);
            if(source != null) {
               Array<Particle> copy = Particle.copyAll(source);

               for(int j = 0; j < copy.size; ++j) {
                  copy.get(j).setEffect(j, effectType);
               }

               this.particlesByRegion.put(frame, copy);
               all.addAll(copy);
            }
         }
      }

      // The combined list shares objects with the per-region lists, so removing a particle from
      // this pool in draw leaves it in its region list, where it is still checked for completion.
      this.particlesByRegion.put(this.actor.dissolveKey, all);
      // With step and time at zero, the first batch starts only once dissolveTime reaches 0.02 s
      // and step becomes 1.
      this.dissolveStep = 0;
      this.dissolveTime = 0.0F;
      this.inMotion = true;
   }

   @Override
   public final void spawnParticles() {
      // This rebuilds particlesByRegion from the sprite's particle map, with one list per body or limb
      // frame that has particles. Frames with no entry are left out.
      this.initialize();

      int i;
      TextureRegion frame;
      for(i = 0; i < this.actor.bodyParts.size; ++i) {
         frame = this.actor.bodyParts.get(i);
         if(frame != null) {
            Array<Particle> particles = this.actor.partsByRegion.get(frame);
            if(particles != null) {
               particles = Particle.copyAll(particles);
               this.particlesByRegion.put(frame, particles);
            }
         }
      }

      // A region listed in both bodyParts and feet keeps the copy made in this loop, because put
      // replaces the entry made for it above.
      for(i = 0; i < this.actor.feet.size; ++i) {
         frame = this.actor.feet.get(i);
         if(frame != null) {
            Array<Particle> particles = this.actor.partsByRegion.get(frame);
            if(particles != null) {
               particles = Particle.copyAll(particles);
               this.particlesByRegion.put(frame, particles);
            }
         }
      }

   }

   public final void setTrailOn(boolean on) {
      // Hidden actors and actors with a negative reserved index never change trailOn.
      if(!this.actor.canHold && this.actor.reserved >= 0) {
         // Only an off-to-on change builds or extends the trail; switching off just clears trailOn
         // and keeps the trail object.
         if(this.trailOn != on && on) {
            // The trail is built once, on the first switch-on, and reused after that. PACMAN actors
            // use the other constructor.
            if(this.trail == null) {
               if(this.actor.shapeType == PixelSprite.BodyShape.PACMAN) {
                  // colorAt returns an RGBA8888 int that is unpacked into tint; both shape
                  // branches use the same colour.
                  int color = PaletteManager.colorAt(2, 1);
                  Color tint = new Color();
                  Color.rgba8888ToColor(tint, color);
                  this.trail = new TrailEffect(tint, (byte)0);
               } else {
                  int color = PaletteManager.colorAt(2, 1);
                  Color tint = new Color();
                  Color.rgba8888ToColor(tint, color);
                  this.trail = new TrailEffect(tint);
               }
            }

            // Each switch-on seeds the trail from the entity data before update starts adding
            // points frame by frame.
            this.trail.addPointsFrom(this.data);
         }

         this.trailOn = on;
      }

   }

   /**
    * Chooses animState and pose for this frame. Nothing changes while burstTimer is positive, and
    * when health is zero or less only animState is updated. draw calls it on its normal path, so
    * delta is the frame time.
    */
   @Override
   public final void update(float delta) {
      int bob = 0;
      if(!(this.burstTimer > 0.0F)) {
         // With stateLocked set, animState keeps whatever value it was given, but the timers and
         // the pose below still follow it.
         if(!this.stateLocked) {
            // Landed and moving gives STATE_TWO, which drives walkTimer, and landed and still
            // gives STATE_ONE, which drives idleTimer. In the air, positive velocityY gives
            // STATE_FOUR and anything else gives STATE_THREE; these later map to JUMP and FALL.
            if(this.data.landed) {
               if(this.data.velocityX != 0.0F) {
                  this.animState = AnimState.STATE_TWO;
               } else {
                  this.animState = AnimState.STATE_ONE;
               }
            } else if(this.data.velocityY > 0.0F) {
               this.animState = AnimState.STATE_FOUR;
            } else {
               this.animState = AnimState.STATE_THREE;
            }

            // A PACMAN owner is always treated as walking, even in the air or standing still, so
            // its walk cycle keeps advancing.
            if(this.piece instanceof PixelSprite && ((PixelSprite)this.piece).shapeType == PixelSprite.BodyShape.PACMAN) {
               this.animState = AnimState.STATE_TWO;
            }
         }

         if(this.data.health > 0) {
            // Blink while invulnerable
            if(this.data.cooldown > 0.0F) {
               // The timer restarts at 0.2 once it has run down, so blinking repeats for as long
               // as cooldown is positive.
               if(this.cooldownTimer <= 0.0F) {
                  this.cooldownTimer = 0.2F;
               }

               this.cooldownTimer -= delta;
            } else {
               // Clearing the timer when cooldown ends shows the actor again at once.
               this.cooldownTimer = 0.0F;
            }

            // Each timer is zeroed whenever its state is left, so entering walk or idle starts
            // again from the first frame.
            if(this.animState != AnimState.STATE_ONE) {
               this.idleTimer = 0.0F;
            }

            if(this.animState != AnimState.STATE_TWO) {
               this.walkTimer = 0.0F;
            }

            // A turn also restarts the walk cycle; for example, a 4-step cycle goes back to step
            // 0.
            if(this.lastDir != this.data.dir) {
               this.walkTimer = 0.0F;
               this.lastDir = this.data.dir;
            }

            if(this.animState == AnimState.STATE_ONE) {
               this.idleTimer += delta;
            } else if(this.animState == AnimState.STATE_TWO) {
               this.walkTimer += delta;
            }

            if(!this.actor.canHold) {
               // This cast requires data to be a Player; it throws a ClassCastException for any
               // other entity whose kind has canHold false.
               Player player = (Player)this.data;
               if(this.trailOn) {
                  // The trail stays on while powerTimer is positive or the TRAIL flag is set.
                  if(player.powerTimer <= 0.0F && (player.powerFlags & StatusFlags.TRAIL) == 0) {
                     this.setTrailOn(false);
                  }
               } else if(player.powerTimer > 0.0F || (player.powerFlags & StatusFlags.TRAIL) != 0) {
                  this.setTrailOn(true);
               }

               // phase wraps by subtraction and keeps the leftover time: 1.95 plus a delta of 0.1
               // becomes 0.05.
               this.phase += delta;
               if(this.phase > 2.0F) {
                  this.phase -= 2.0F;
               }

               // A point at the entity's position is added on each update where tick returns
               // false.
               if(this.trailOn && this.trail != null && !this.trail.tick()) {
                  this.trail.addPoint(this.data.posX, this.data.posY, 0.0F);
               }
            }

            // While cooldownTimer is above 0.1 the pose is left unchanged, and draw returns without
            // drawing. The actor is therefore hidden for the first half of each 0.2 s blink cycle.
            if(!(this.cooldownTimer > 0.1F)) {
               // offsetY is in quarter units, as drawRegion uses it. Dying starts it at 4, HURT
               // sets it to -4, and the fast-run bob adds -4.
               this.scale = 1.0F;
               this.offsetY = this.data.dying ? 4 : 0;
               this.pose = Pose.STAND;
               // PACMAN sprites only ever get STAND or RUN_0, so the dying, hurt, dash, jump and
               // fall poses are never chosen for them.
               if(this.actor.shapeType == PixelSprite.BodyShape.PACMAN) {
                  if(this.walkTimer > 0.0F) {
                     float frameBase;
                     // frameBase is 0.105 above shadowSpeed and 0.125 otherwise. frameTime adds
                     // 0.1 scaled by how far the speed falls short of dropSpeedNormal: at
                     // velocityX 0 it is frameBase + 0.1, and at dropSpeedNormal it is exactly
                     // frameBase.
                     if(Math.abs(this.data.velocityX) > this.data.kind.shadowSpeed) {
                        frameBase = 0.105000004F;
                     } else {
                        frameBase = 0.125F;
                     }

                     float speedX = this.data.velocityX;
                     // A smashing BlockBumper animates as if it moved at dropSpeedNormal with half
                     // the base, so 0.125 becomes 0.0625 s per frame.
                     if(this.data instanceof BlockBumper && ((BlockBumper)this.data).smashTimer > 0.0F) {
                        speedX = this.data.kind.dropSpeedNormal;
                        frameBase /= 2.0F;
                     }

                     float frameTime = (1.0F - Math.abs(speedX) / this.data.kind.dropSpeedNormal) * 0.1F + frameBase;
                     // Wrapping walkTimer at one full cycle keeps frameIndex below feet.size.
                     // drawFrames uses frameIndex to index altFrames.
                     this.walkTimer %= this.actor.feet.size * frameTime;
                     this.frameIndex = (int)(this.walkTimer / frameTime);
                     this.pose = Pose.RUN_0;
                  }
               } else if(this.data.dying) {
                  this.pose = Pose.DUCK;
               } else if(this.data.hurtTimer > 0.0F) {
                  // hurtTimer counts down only while this branch is reached. It pauses while
                  // dying, while blink-hidden, during a burst and for PACMAN actors.
                  this.data.hurtTimer -= delta;
                  this.pose = Pose.HURT;
                  this.offsetY += -4.0F;
               } else if(this.data.state == this.data.kind.maxLockCount && Math.abs(this.data.velocityX) > this.data.kind.shadowSpeed) {
                  this.pose = Pose.DASH;
               } else if(this.animState == AnimState.STATE_THREE) {
                  this.pose = Pose.FALL;
               } else if(this.animState == AnimState.STATE_FOUR) {
                  this.pose = Pose.JUMP;
               } else if(this.walkTimer > 0.0F) {
                  // MULTI_LEGS cycles through every feet frame. With 4 feet frames and fast
                  // running at exactly dropSpeedNormal, frameTime is 0.08, giving a 0.32 s cycle,
                  // and frames 0 and 1 get the -4 bob; at slow speed bob stays 0.
                  if(this.actor.shapeType == PixelSprite.BodyShape.MULTI_LEGS) {
                     float frameBase;
                     if(Math.abs(this.data.velocityX) > this.data.kind.shadowSpeed) {
                        frameBase = 0.08F;
                        bob = -4;
                     } else {
                        frameBase = 0.1F;
                     }

                     float frameTime = frameBase + (1.0F - Math.abs(this.data.velocityX) / this.data.kind.dropSpeedNormal) * 0.1F;
                     this.walkTimer %= this.actor.feet.size * frameTime;
                     int frame = (int)(this.walkTimer / frameTime);
                     if(frame < this.actor.feet.size / 2) {
                        this.offsetY = bob + this.offsetY;
                     }

                     this.frameIndex = frame;
                     this.pose = Pose.RUN_0;
                  } else {
                     // Other shapes use a fixed 4-step cycle of pose constants: slow walking takes
                     // Pose.values() entries 0 to 3, fast running takes entries 4 to 7, and steps
                     // 1 and 2 get the bob. At half of dropSpeedNormal and above shadowSpeed,
                     // frameTime = 0.08 + 0.05 = 0.13, so step 2 covers walkTimer 0.26 to 0.39.
                     float frameBase;
                     int poseBase;
                     if(Math.abs(this.data.velocityX) > this.data.kind.shadowSpeed) {
                        frameBase = 0.08F;
                        poseBase = 4;
                        bob = -4;
                     } else {
                        frameBase = 0.1F;
                        poseBase = 0;
                     }

                     float frameTime = frameBase + 0.1F * (1.0F - Math.abs(this.data.velocityX) / this.data.kind.dropSpeedNormal);
                     this.walkTimer %= 4.0F * frameTime;
                     int step = (int)(this.walkTimer / frameTime);
                     if(step == 1 || step == 2) {
                        this.offsetY = bob + this.offsetY;
                     }

                     int poseIndex = step + poseBase;
                     this.pose = Pose.values()[poseIndex];
                  }
               } else if(this.idleTimer > 0.0F) {
                  this.pose = Pose.STAND;
               }
            }
         }
      }
   }

   @Override
   public final void draw(float delta) {
      if(!this.burstDone) {
         if(this.inMotion) {
            boolean active;
            if(!this.inMotion) {
               active = false;
            } else {
               this.dissolveTime += delta;
               int step = (int)(this.dissolveTime / 0.02F);
               PixelSprite sprite = (PixelSprite)this.piece;
               // A new batch starts every 0.02 s of dissolveTime, about 50 batches a second. Each
               // batch sets off a few particles, each with a 0.5 s life. When the pool runs out,
               // the remaining passes of the loop do nothing.
               if(step != this.dissolveStep) {
                  this.dissolveStep = step;
                  Array<Particle> pool = this.particlesByRegion.get(sprite.dissolveKey);
                  int count = RandomUtil.randomIntRange(2, 6);

                  for(int i = 0; i < count; ++i) {
                     if(pool != null && pool.size > 0) {
                        Particle particle = pool.removeIndex(RandomUtil.randomInt(pool.size - 1));
                        particle.lifeTime = 0.5F;
                        particle.lifeRemaining = 0.5F;
                     }
                  }
               }

               // Done once every particle has been set off and has burned out
               boolean done = true;
               for(Array<Particle> plist : this.particlesByRegion.values()) {
                  for(Particle p : plist) {
                     if(p.lifeTime > 0.0F) {
                        // A burned-out particle is parked: it is moved back to its origin row,
                        // given scale 4 and its end alpha, and not updated again.
                        if(!(p.lifeRemaining > 0.0F)) {
                           p.posY = p.originY;
                           p.sprite.setScale(4.0F, 4.0F);
                           p.sprite.setAlpha(p.endAlpha);
                           continue;
                        }

                        p.update(delta);
                     }

                     done = false;
                  }
               }

               active = !done;
            }

            this.mirrored = this.data.dir != 1;
            this.shadow = false;
            this.drawFrames(this.actor.bodyParts, this.actor.feet);
            // After the last particle has burned out, the next call falls through to the timer
            // path or the normal path.
            if(!active) {
               this.inMotion = false;
               if(this.listener != null) {
                  this.listener = null;
               }
            }
         } else if(this.timer > 0.0F) {
            this.mirrored = this.data.dir != 1;
            this.shadow = false;
            this.drawFrames(this.actor.bodyParts, this.actor.feet);
         } else {
            // A dead entity whose kind has canHold false skips update and both passes, which
            // leaves only the burst block below.
            if(this.data.kind.canHold || this.data.health > 0) {
               this.update(delta);
               // Returns while blink-hidden; a running burst is never cut short here, because this
               // needs burstTimer to be zero or less.
               if(this.burstTimer <= 0.0F && this.cooldownTimer > 0.1F) {
                  return;
               }

               this.mirrored = this.data.dir != 1;
               // The shadow pass comes first so the body pass draws over it; it is skipped during
               // a burst.
               if(this.burstTimer <= 0.0F) {
                  this.shadow = true;
                  this.drawFrames(this.actor.shadowParts, this.actor.shadowFeet);
               }

               this.shadow = false;
               this.drawFrames(this.actor.bodyParts, this.actor.feet);
            }

            // Starting from reset's 2.0: above 1.0 the spawned particles update. The call that
            // takes the timer to 1.0 or below plays the explosion and restarts each particle from
            // where it stands, with SPIN_BURST and a 1 s lifeTime. After that they keep updating
            // until the timer reaches zero.
            if(this.burstTimer > 0.0F) {
               if(this.burstTimer > 1.0F) {
                  this.burstTimer -= delta;

                  for(int i = 0; i < this.spawned.size; ++i) {
                     Particle p = this.spawned.get(i);
                     if(!(p.lifeRemaining <= 0.0F)) {
                        p.update(delta);
                     }
                  }

                  if(this.burstTimer <= 1.0F) {
                     if(Settings.isSoundEnabled()) {
                        Sounds.explodeSound.play(0.3F);
                     }

                     for(int i = 0; i < this.spawned.size; ++i) {
                        Particle p = this.spawned.get(i);
                        p.lifeTime = 1.0F;
                        p.originX = p.posX;
                        p.originY = p.posY;
                        p.setEffect(0, Particle.Effect.SPIN_BURST);
                     }
                  }
               } else if(this.burstTimer > 0.0F) {
                  this.burstTimer -= delta;

                  for(int i = 0; i < this.spawned.size; ++i) {
                     Particle p = this.spawned.get(i);
                     if(!(p.lifeRemaining <= 0.0F)) {
                        p.update(delta);
                     }
                  }
               }

               // Spawned particles are drawn on every call that began with burstTimer positive,
               // after any update.
               Particle.drawAll(this.spawned);
               // Once burstDone is set, draw does nothing more for this animator.
               if(this.burstTimer <= 0.0F && this.data.health <= 0) {
                  // A living entity only ends the burst here and then carries on with normal
                  // drawing.
                  this.burstDone = true;
               }
            }

         }
      }
   }

   /**
    * Draws one pass of the actor from frames (body or shadow regions) and altFrames (feet or
    * shadow feet); frames needs at least 7 entries. TAPERED and STEPPED draw only head and feet,
    * and PACMAN only one feet frame. Every other shape draws extras, head, arms, a feet variant
    * and eyes.
    */
   private void drawFrames(Array<TextureRegion> frames, Array<TextureRegion> altFrames) {
      // The trail is drawn once per frame, only on the main body pass, under the body. It is not
      // drawn while fading or dissolving.
      if(this.trailOn && this.trail != null && !this.shadow && this.timer <= 0.0F && !this.inMotion) {
         this.trail.render();
      }

      TextureRegion head = frames.get(0);
      this.hand0 = frames.get(1);
      this.hand1 = frames.get(2);
      this.arm0 = frames.get(3);
      this.arm1 = frames.get(4);
      this.weapon = frames.get(5);
      this.weaponAnim = frames.get(6);
      // In upright poses the head sits at (0, 7) over feet frame 0. In WALK_1 and RUN_0 it moves
      // to (-1, 6), and in the third group to (1, 6), both over feet frame 1.
      if(this.actor.shapeType == PixelSprite.BodyShape.TAPERED) {
         switch (this.pose) {
            case Pose.WALK_2, Pose.RUN_1, Pose.RUN_2, Pose.STAND, Pose.FALL, Pose.JUMP -> {
               this.drawParticlesAt(head, 0.0F, 7.0F);
               this.drawParticlesAt(altFrames.get(0), 0.0F, 1.0F);
            }
            case Pose.WALK_1, Pose.RUN_0 -> {
               this.drawParticlesAt(head, -1.0F, 6.0F);
               this.drawParticlesAt(altFrames.get(1), 0.0F, 0.0F);
            }
            case Pose.WALK_3, Pose.RUN_3, Pose.DUCK, Pose.DASH, Pose.HURT -> {
               this.drawParticlesAt(head, 1.0F, 6.0F);
               this.drawParticlesAt(altFrames.get(1), 0.0F, 0.0F);
            }
            default -> {
            }
         }
      } else if(this.actor.shapeType == PixelSprite.BodyShape.STEPPED) {
         // STEPPED uses the same head offsets as TAPERED, but draws feet frame 0 only in the
         // upright poses and at y 0 instead of 1.
         switch (this.pose) {
            case Pose.WALK_2, Pose.RUN_1, Pose.RUN_2, Pose.STAND, Pose.FALL, Pose.JUMP -> {
               this.drawParticlesAt(head, 0.0F, 7.0F);
               this.drawParticlesAt(altFrames.get(0), 0.0F, 0.0F);
            }
            case Pose.WALK_1, Pose.RUN_0 -> this.drawParticlesAt(head, -1.0F, 6.0F);
            case Pose.WALK_3, Pose.RUN_3, Pose.DUCK, Pose.DASH, Pose.HURT -> this.drawParticlesAt(head, 1.0F, 6.0F);
            default -> {
            }
         }
      } else if(this.actor.shapeType == PixelSprite.BodyShape.PACMAN) {
         switch (this.pose) {
            // frameIndex is not reset outside walking, so FALL, JUMP, DASH and HURT show the last
            // walk frame. altFrames must have at least feet.size entries on both the body
            // and shadow pass.
            case Pose.WALK_1, Pose.RUN_0, Pose.WALK_2, Pose.RUN_1, Pose.RUN_2, Pose.WALK_3, Pose.RUN_3 -> this.drawParticlesAt(altFrames.get(this.frameIndex), 0.0F, 7.0F);
            case Pose.FALL, Pose.JUMP, Pose.DASH, Pose.HURT -> this.drawParticlesAt(altFrames.get(this.frameIndex), 0.0F, 7.0F);
            case Pose.STAND, Pose.DUCK -> this.drawParticlesAt(altFrames.get(1), 0.0F, 7.0F);
            default -> {
            }
         }
      } else {
         // Eyes come from the sprite only on the main body pass of an actor whose canHold is
         // false.
         if(!this.actor.canHold && !this.shadow) {
            this.eye0 = this.actor.eyeSprite0;
            this.eye1 = this.actor.eyeSprite1;
         } else {
            this.eye0 = null;
            this.eye1 = null;
         }

         // hand1 is cleared only for this pass. It is reassigned from frames at the start of
         // every call.
         if(this.shadow && this.actor.defaultKind != EntityKind.NONE && this.data.canFire) {
            this.hand1 = null;
         }

         // Normally the extras go under the head. A LANCER actor with a non-zero state draws
         // them over it.
         if(this.data.state == 0 || this.actor.defaultKind != EntityKind.LANCER) {
            if(this.actor.hasArm1) {
               this.drawExtras();
            }

            this.drawParticlesAt(head, 0.0F, 7.0F);
         } else {
            this.drawParticlesAt(head, 0.0F, 7.0F);
            if(this.actor.hasArm1) {
               this.drawExtras();
            }
         }

         // arm0 is drawn before hand0 in every branch, so the hand lands over the arm. An armed
         // RANGER in state 1 or 2 pushes both forward: by 1 and 2 in state 1, and by 0 and 1 in
         // state 2.
         if(this.actor.hasArm0) {
            if(this.data.canFire && this.actor.defaultKind == EntityKind.RANGER && (this.data.state == 1 || this.data.state == 2)) {
               if(this.data.state == 1) {
                  this.drawParticlesAt(this.arm0, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y + 1.0F);
                  this.drawParticlesAt(this.hand0, this.actor.hand0Pos.x + 2.0F, this.actor.hand0Pos.y + 1.0F);
               } else {
                  this.drawParticlesAt(this.arm0, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
                  this.drawParticlesAt(this.hand0, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y + 1.0F);
               }
            } else if(this.data.canFire && this.actor.defaultKind == EntityKind.LANCER && this.data.state == 1) {
               // An armed LANCER in state 1 draws arm0 twice, one pixel apart, so that it
               // stretches back to hand0 at x - 1.
               this.drawParticlesAt(this.arm0, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
               this.drawParticlesAt(this.arm0, this.actor.hand0Pos.x - 1.0F, this.actor.hand0Pos.y + 1.0F);
               this.drawParticlesAt(this.hand0, this.actor.hand0Pos.x - 1.0F, this.actor.hand0Pos.y);
            } else if(this.data.state == 0) {
               if(this.actor.defaultKind == EntityKind.NONE) {
                  if(this.pose != Pose.WALK_2 && this.pose != Pose.WALK_3 && this.pose != Pose.RUN_0 && this.pose != Pose.RUN_1) {
                     this.drawParticlesAt(this.arm0, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
                     this.drawParticlesAt(this.hand0, this.actor.hand0Pos.x, this.actor.hand0Pos.y);
                  } else {
                     this.drawParticlesAt(this.arm0, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y + 1.0F);
                     this.drawParticlesAt(this.hand0, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y);
                  }
               } else if(this.pose != Pose.WALK_2 && this.pose != Pose.WALK_3 && this.pose != Pose.RUN_2 && this.pose != Pose.RUN_3) {
                  this.drawParticlesAt(this.arm0, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
                  this.drawParticlesAt(this.hand0, this.actor.hand0Pos.x, this.actor.hand0Pos.y);
               } else {
                  this.drawParticlesAt(this.arm0, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y + 1.0F);
                  this.drawParticlesAt(this.hand0, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y);
               }
            } else {
               this.drawParticlesAt(this.arm0, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
               this.drawParticlesAt(this.hand0, this.actor.hand0Pos.x, this.actor.hand0Pos.y);
            }
         }

         if(this.actor.shapeType == PixelSprite.BodyShape.SPLIT_FEET) {
            // The row is pose - 1, so pose must lie between 1 and 13 to stay inside the 13
            // rows of attachOffsets.
            int[] offsets = attachOffsets[this.pose - 1];
            int dx0 = offsets[0];
            int dy0 = offsets[1];
            int dx1 = offsets[2];
            int dy1 = offsets[3];
            // altFrames 1 is drawn before altFrames 0, so altFrames 0 overlaps it. Pose 13 reads
            // the last row {1, 0, 2, 1}: its dx1 of 2 and dy1 of 1 add a second copy of altFrames
            // 1 at arm1Pos.x + 1 and arm1Pos.y + 1.
            this.drawParticlesAt(altFrames.get(1), this.actor.arm1Pos.x + dx1, this.actor.arm1Pos.y + dy1);
            this.drawParticlesAt(altFrames.get(0), this.actor.arm0Pos.x + dx0, this.actor.arm0Pos.y + dy0);
            if(dy1 > 0 && dx1 == 2) {
               this.drawParticlesAt(altFrames.get(1), dx1 + this.actor.arm1Pos.x - 1.0F, dy1 + this.actor.arm1Pos.y);
            }

            if(dy0 > 0 && dx0 == -2) {
               this.drawParticlesAt(altFrames.get(0), dx0 + this.actor.arm0Pos.x + 1.0F, dy0 + this.actor.arm0Pos.y);
            }
         } else if(this.actor.shapeType == PixelSprite.BodyShape.ROW_FEET_LONG || this.actor.shapeType == PixelSprite.BodyShape.ROW_FEET_SHORT) {
            // One feet frame is drawn per pose, either frame 0 at arm0Pos or frame 1 at arm1Pos;
            // DUCK moves frame 0 by one on both axes.
            switch (this.pose) {
               case Pose.WALK_1, Pose.RUN_0, Pose.RUN_2, Pose.STAND, Pose.FALL, Pose.DASH -> this.drawParticlesAt(altFrames.get(0), this.actor.arm0Pos.x, this.actor.arm0Pos.y);
               case Pose.WALK_2, Pose.RUN_1, Pose.JUMP, Pose.WALK_3, Pose.RUN_3, Pose.HURT -> this.drawParticlesAt(altFrames.get(1), this.actor.arm1Pos.x, this.actor.arm1Pos.y);
               case Pose.DUCK -> this.drawParticlesAt(altFrames.get(0), this.actor.arm0Pos.x + 1.0F, this.actor.arm0Pos.y + 1.0F);
               default -> {
               }
            }
         } else if(this.actor.shapeType == PixelSprite.BodyShape.MULTI_LEGS) {
            // Walking poses use the frameIndex set by update. FALL picks frame 1 only when
            // corridorCount is even and the sprite is not symmetric. The y position adds the
            // region height minus one, so a region 3 high lands at arm0Pos.y + 2.
            TextureRegion weaponRegion = altFrames.get(0);
            switch (this.pose) {
               case Pose.STAND, Pose.JUMP, Pose.DUCK, Pose.DASH, Pose.HURT -> weaponRegion = altFrames.get(0);
               case Pose.WALK_1, Pose.RUN_0, Pose.WALK_2, Pose.RUN_1, Pose.RUN_2, Pose.WALK_3, Pose.RUN_3 -> weaponRegion = altFrames.get(this.frameIndex);
               case Pose.FALL -> {
                  if(this.actor.corridorCount % 2 == 0 && !this.actor.isSymmetric) {
                     weaponRegion = altFrames.get(1);
                  } else {
                     weaponRegion = altFrames.get(0);
                  }
               }
               default -> {
               }
            }

            this.drawParticlesAt(weaponRegion, this.actor.arm0Pos.x, this.actor.arm0Pos.y + weaponRegion.getRegionHeight() - 1.0F);
         }

         // Eyes are drawn with drawRegion, not as particles, and only outside fades and dissolves.
         // DECOR_FIVE shows eye0 alone, two to the left of eyePos0; DECOR_TWO and DECOR_SEVEN show
         // both eyes; any other eyeMode shows none.
         if(!this.actor.canHold && !this.shadow && this.timer <= 0.0F && !this.inMotion) {
            if(this.actor.eyeMode == SpriteGenerator.DecorType.DECOR_FIVE) {
               if(this.eye0 != null) {
                  this.drawRegion(this.eye0, this.actor.eyePos0.x - 1.0F - 1.0F, this.actor.eyePos0.y);
               }
            } else if(this.actor.eyeMode == SpriteGenerator.DecorType.DECOR_TWO || this.actor.eyeMode == SpriteGenerator.DecorType.DECOR_SEVEN) {
               if(this.eye0 != null) {
                  this.drawRegion(this.eye0, this.actor.eyePos0.x, this.actor.eyePos0.y);
               }

               if(this.eye1 != null) {
                  this.drawRegion(this.eye1, this.actor.eyePos1.x, this.actor.eyePos1.y);
               }
            }
         }
      }

   }

   // Draws a region that squashes with the phase and follows the entity's rotation
   private void drawRegion(TextureRegion region, float dx, float dy) {
      if(region != null) {
         float heightScale;
         // heightScale is 1 for phase above 0.5. Below that it dips to 1/3 at phase 0.25 and is
         // back at 1 at 0 and 0.5; for example, phase 0.125 gives 1 - 0.5 × 2/3 ≈ 0.67. Since
         // phase cycles over 2 s, this squashes the region once per cycle.
         if(this.phase > 0.5F) {
            heightScale = 1.0F;
         } else {
            heightScale = 1.0F - (1.0F - Math.abs(this.phase - 0.25F) / 0.25F) * 2.0F / 3.0F;
         }

         // dy is measured downward from 7, and dx is measured from halfWidth and mirrored by dir.
         // With dir 1, posX 50, halfWidth 4, dx 3, dy 3, posY 100 and offsetY 0, the region goes
         // at x 49 and y 96.
         float flippedDy = 7.0F - dy;
         float xRight = this.data.posX + this.data.dir * (dx - this.data.halfWidth);
         // offsetY moves the region vertically in quarter steps. Dying (4) raises it by 1, and a
         // running bob (-4) lowers it by 1.
         float yUp = flippedDy + this.data.posY - 8.0F + this.offsetY / 4.0F;
         // The region is rotated only when spin is not a whole turn and MatchStage.unitKilled is
         // false. The pivot is posX at the entity's vertical middle, passed relative to the region
         // corner, and the angle is spin × dir, so a mirrored actor turns the other way. The
         // shadow pass moves the pivot by a quarter unit on both axes.
         if(this.data.spin % 360.0F != 0.0F && !MatchStage.unitKilled) {
            float cx = this.data.posX;
            float cy = this.data.posY - this.data.height / 2.0F + this.offsetY / 4.0F;
            if(this.shadow) {
               cx -= 0.25F;
               cy -= 0.25F;
            }

            float width = this.data.dir * region.getRegionWidth();
            float height = region.getRegionHeight() * heightScale;
            RenderUtils.drawRegionTransformed(region, xRight, yUp, width, height, cx - xRight, cy - yUp, this.data.spin * this.data.dir);
         } else {
            RenderUtils.drawRegionAt(region, xRight, yUp, this.data.dir * region.getRegionWidth(), region.getRegionHeight() * heightScale);
         }
      }

   }

   /**
    * Draws arm1, hand1 and the weapon regions around actor.pivot according to the entity's state,
    * kind and canFire. Most weapon draws use a fixed y of 7 or 8 rather than pivot.y.
    */
   private void drawExtras() {
      // Cases that end in break fall through to the hand1 draw after the switch, and cases that
      // return skip it. A state outside 0 to 3 draws nothing.
      switch(this.data.state) {
      case 0:
         // In armed state 0, when hurt or in WALK_2, WALK_3, RUN_2 or RUN_3, the arm and weapon
         // move back to pivot.x - 2 and hand1 is drawn at pivot.x - 1. Otherwise the arm and
         // weapon sit at pivot.x - 1 and hand1 is drawn at the pivot after the switch.
         if(this.actor.defaultKind != EntityKind.NONE && this.data.canFire) {
            if(this.data.hurtTimer > 0.0F || this.pose == Pose.WALK_2 || this.pose == Pose.WALK_3 || this.pose == Pose.RUN_2 || this.pose == Pose.RUN_3) {
               this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y);
               this.drawParticlesAt(this.weapon, this.actor.pivot.x - 1.0F - 1.0F, 7.0F);
               this.drawParticlesAt(this.hand1, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
               return;
            }

            this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
            this.drawParticlesAt(this.weapon, this.actor.pivot.x - 1.0F, 7.0F);
         } else {
            // Unarmed state 0 moves the arm and hand back one pixel in walking poses. As in
            // drawFrames, NONE kinds also do this for RUN_0 and RUN_1, while other kinds do it
            // only for WALK_2 and WALK_3.
            if(this.actor.defaultKind == EntityKind.NONE) {
               if(this.pose != Pose.WALK_2 && this.pose != Pose.WALK_3 && this.pose != Pose.RUN_0 && this.pose != Pose.RUN_1) {
                  this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
                  this.drawParticlesAt(this.hand1, this.actor.pivot.x - 1.0F, this.actor.pivot.y - 1.0F);
               } else {
                  this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y);
                  this.drawParticlesAt(this.hand1, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y - 1.0F);
               }

               return;
            }

            if(this.pose != Pose.WALK_2 && this.pose != Pose.WALK_3) {
               this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
               this.drawParticlesAt(this.hand1, this.actor.pivot.x - 1.0F, this.actor.pivot.y - 1.0F);
            } else {
               this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y);
               this.drawParticlesAt(this.hand1, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y - 1.0F);
            }

            return;
         }
         break;
      case 1:
         // An armed RANGER in state 1 draws arm1 and the weapon here, and hand1 at the pivot after
         // the switch.
         if(this.actor.defaultKind == EntityKind.RANGER && this.data.canFire) {
            this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
            this.drawParticlesAt(this.weapon, this.actor.pivot.x - 1.0F, 7.0F);
            break;
         }

         if(this.actor.defaultKind != EntityKind.NONE && this.data.canFire) {
            // LANCER draws weaponAnim at x 0 first, then hand1 and arm1 at pivot.x - 2, so the arm
            // ends up on top.
            if(this.actor.defaultKind == EntityKind.LANCER) {
               this.drawParticlesAt(this.weaponAnim, 0.0F, this.actor.pivot.y);
               this.drawParticlesAt(this.hand1, this.actor.pivot.x - 2.0F, this.actor.pivot.y - 1.0F);
               this.drawParticlesAt(this.arm1, this.actor.pivot.x - 2.0F, this.actor.pivot.y);
               return;
            }

            this.drawParticlesAt(this.weapon, this.actor.pivot.x - 2.0F, 8.0F);
            this.drawParticlesAt(this.hand1, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
            return;
         }

         // Unarmed state 1 draws hand1 only, without arm1.
         this.drawParticlesAt(this.hand1, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
         return;
      case 2:
         // State 2 follows state 1's pattern. RANGER uses weaponAnim in place of weapon. LANCER
         // puts weaponAnim at x 1 and its hand and arm at pivot.x - 1 rather than - 2. Other kinds
         // add arm1 with y one greater.
         if(this.actor.defaultKind == EntityKind.RANGER && this.data.canFire) {
            this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
            this.drawParticlesAt(this.weaponAnim, this.actor.pivot.x - 2.0F, 7.0F);
            break;
         }

         if(this.actor.defaultKind != EntityKind.NONE && this.data.canFire) {
            if(this.actor.defaultKind == EntityKind.LANCER) {
               this.drawParticlesAt(this.weaponAnim, 1.0F, this.actor.pivot.y);
               this.drawParticlesAt(this.hand1, this.actor.pivot.x - 1.0F, this.actor.pivot.y - 1.0F);
               this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
               return;
            }

            this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
            this.drawParticlesAt(this.weapon, this.actor.pivot.x - 1.0F, 8.0F);
            this.drawParticlesAt(this.hand1, this.actor.pivot.x, this.actor.pivot.y + 1.0F);
            return;
         }

         this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
         this.drawParticlesAt(this.hand1, this.actor.pivot.x, this.actor.pivot.y + 1.0F);
         return;
      case 3:
         // An armed RANGER or SHORT_RANGER in state 3 draws arm1 twice, at pivot.x and pivot.x -
         // 1, then the weapon at pivot.x and hand1 at pivot.x + 1. SHORT_RANGER uses y values one
         // greater than RANGER.
         if(this.actor.defaultKind == EntityKind.RANGER && this.data.canFire) {
            this.drawParticlesAt(this.arm1, this.actor.pivot.x, this.actor.pivot.y);
            this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
            this.drawParticlesAt(this.weapon, this.actor.pivot.x, 7.0F);
            this.drawParticlesAt(this.hand1, this.actor.pivot.x + 1.0F, this.actor.pivot.y);
            return;
         }

         if(this.actor.defaultKind == EntityKind.SHORT_RANGER && this.data.canFire) {
            this.drawParticlesAt(this.arm1, this.actor.pivot.x, this.actor.pivot.y + 1.0F);
            this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
            this.drawParticlesAt(this.weapon, this.actor.pivot.x, 8.0F);
            this.drawParticlesAt(this.hand1, this.actor.pivot.x + 1.0F, this.actor.pivot.y + 1.0F);
            return;
         }

         this.drawParticlesAt(this.arm1, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
         // Every path after this point ends in break, so hand1 is also drawn at the pivot by the
         // statement after the switch.
         if(this.actor.defaultKind != EntityKind.NONE && this.data.canFire) {
            if(this.actor.defaultKind == EntityKind.LANCER) {
               this.drawParticlesAt(this.weaponAnim, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
               break;
            }

            this.drawParticlesAt(this.weaponAnim, this.actor.pivot.x - this.actor.pivot.y, this.actor.pivot.y + 1.0F);
            break;
         }
         break;
      default:
         return;
      }

      // Reached only through break: armed state 0 outside hurt and the listed walking poses, an
      // armed RANGER in states 1 and 2, and every state 3 path except an armed RANGER or
      // SHORT_RANGER.
      this.drawParticlesAt(this.hand1, this.actor.pivot.x, this.actor.pivot.y);
   }

   /**
    * Declares no methods; this class only holds a reference of this type and clears it when a
    * dissolve ends.
    */
   public interface Listener {
   }
}
