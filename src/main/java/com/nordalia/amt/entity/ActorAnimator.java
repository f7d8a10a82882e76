package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Settings;
import com.nordalia.game.Sounds;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.battle.StatusFlags;
import com.nordalia.amt.entity.entity2.BoostableEntity;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.entity2.Player;

public final class ActorAnimator extends BaseAnimator {
   ActorAnimator.Listener listener;
   public PixelSprite actor;
   boolean mirrored;
   public int state2;
   public int frameIndex;
   public float phase;
   public boolean effectOn;
   public TrailEffect effect;
   m regionA;
   m regionB;
   m regionC;
   m regionD;
   m regionE;
   m regionF;
   m regionG;
   m regionH;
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
      this.state2 = Pose.STAND;
      this.frameIndex = 0;
      this.phase = 0.0F;
      this.speed = 0.8F;
      // The entity's kind must be a PixelSprite, or this cast fails.
      this.actor = (PixelSprite)this.entity.kind;
      this.effect = null;
      this.effectOn = false;
   }

   @Override
   public final void initialize() {
      // Frees the particles of every stored list before clearing the map. This does nothing when
      // the map is null or empty.
      if(this.partFrames != null && this.partFrames.a > 0) {
         for(Array<Particle> list : this.partFrames.b()) {
            Particle.freeAll(list);
            list.clear();
         }

         this.partFrames.a();
      }

   }

   public final void reset() {
      if(this.particles == null) {
         this.particles = new Array<>(64);
      } else {
         Particle.freeAll(this.particles);
         this.particles.clear();
      }

      if(this.intSet == null) {
         this.intSet = new com.badlogic.gdx.utils.p((byte)0);
      } else {
         // Empty the set in place
         com.badlogic.gdx.utils.p set = this.intSet;
         // An already empty set is left untouched.
         if(set.a != 0) {
            int[] keys = set.b;
            for(int i = set.c + set.d; i-- > 0;) {
               keys[i] = 0;
            }

            set.a = 0;
            set.d = 0;
            set.e_3 = false;
         }
      }

      // The resetting flag is set only for this one drawFrames call.
      this.resetting = true;
      this.shadowPass = false;
      this.drawFrames(this.actor.bodyFrames, this.actor.limbFrames);
      this.resetting = false;
      // This starts a 2 s burst in draw. For the first second the particles run. At 1 s they all
      // switch to SPIN_BURST, and after the second second a dead entity stops drawing.
      this.burstTimer = 2.0F;
      if(Settings.soundEnabled()) {
         Sounds.clickSound.a(0.3F);
      }
   }

   public final void startMotion(boolean fade) {
      int index;
      if(fade) {
         index = Particle.Effect.DRIFT_DOWN;
      } else {
         index = Particle.Effect.FADE_HALF;
      }

      // partFrames is written below without a null check, so it must already exist when this runs.
      this.initialize();
      Array<Particle> all = new Array<>();

      for(int i = 0; i < this.actor.bodyFrames.size; ++i) {
         m frame = this.actor.bodyFrames.get(i);
         if(frame != null) {
            Array<Particle> source = this.actor.particleMap.a(frame);
            if(source != null) {
               Array<Particle> copy = Particle.copyOf(source);

               for(int j = 0; j < copy.size; ++j) {
                  // Each particle gets its position in its own frame's list. The order within a
                  // frame therefore matters, and the numbering restarts at 0 for every frame.
                  copy.get(j).setEffect(j, index);
               }

               this.partFrames.a(frame, copy);
               all.addAll(copy);
            }
         }
      }

      for(int i = 0; i < this.actor.limbFrames.size; ++i) {
         m frame = this.actor.limbFrames.get(i);
         if(frame != null) {
            Array<Particle> source = this.actor.particleMap.a(frame);
            if(source != null) {
               Array<Particle> copy = Particle.copyOf(source);

               for(int j = 0; j < copy.size; ++j) {
                  copy.get(j).setEffect(j, index);
               }

               this.partFrames.a(frame, copy);
               all.addAll(copy);
            }
         }
      }

      // The per-frame lists and this combined list hold the same particle objects. draw takes
      // particles from the combined list to set them off, and updates them through the per-frame
      // lists.
      this.partFrames.a(this.actor.dissolveKey, all);
      this.lastStep = 0;
      this.syncTimer = 0.0F;
      this.dissolving = true;
   }

   @Override
   public final void rebuildLayers() {
      // This rebuilds partFrames from the sprite's particle map, with one list per body or limb
      // frame that has particles. Frames with no entry are left out.
      this.initialize();

      int i;
      m frame;
      for(i = 0; i < this.actor.bodyFrames.size; ++i) {
         frame = this.actor.bodyFrames.get(i);
         if(frame != null) {
            Array<Particle> particles = this.actor.particleMap.a(frame);
            if(particles != null) {
               particles = Particle.copyOf(particles);
               this.partFrames.a(frame, particles);
            }
         }
      }

      for(i = 0; i < this.actor.limbFrames.size; ++i) {
         frame = this.actor.limbFrames.get(i);
         if(frame != null) {
            Array<Particle> particles = this.actor.particleMap.a(frame);
            if(particles != null) {
               particles = Particle.copyOf(particles);
               this.partFrames.a(frame, particles);
            }
         }
      }

   }

   public final void setEffectOn(boolean on) {
      // Hidden actors and actors with a negative playerIndex never change effectOn.
      if(!this.actor.hidden && this.actor.playerIndex >= 0) {
         if(this.effectOn != on && on) {
            // The trail is built once, on the first switch-on, and reused after that. CARRY actors
            // use the other constructor.
            if(this.effect == null) {
               if(this.actor.attackStyle == AttackStyle.CARRY) {
                  int color = PaletteManager.colorAt(2, 1);
                  Color tint = new Color();
                  Color.a(tint, color);
                  this.effect = new TrailEffect(tint, (byte)0);
               } else {
                  int color = PaletteManager.colorAt(2, 1);
                  Color tint = new Color();
                  Color.a(tint, color);
                  this.effect = new TrailEffect(tint);
               }
            }

            // Points are seeded from the entity only on an off-to-on switch.
            this.effect.addPointsFrom(this.entity);
         }

         this.effectOn = on;
      }

   }

   @Override
   public final void update(float delta) {
      int bob = 0;
      // Nothing in the animation state advances while the burst timer is running.
      if(!(this.burstTimer > 0.0F)) {
         if(!this.motionLocked) {
            if(this.entity.onGround) {
               if(this.entity.velocityX != 0.0F) {
                  this.motion = AnimationState.Motion.WALK;
               } else {
                  this.motion = AnimationState.Motion.IDLE;
               }
            } else if(this.entity.velocityY > 0.0F) {
               this.motion = AnimationState.Motion.JUMP;
            } else {
               this.motion = AnimationState.Motion.FALL;
            }

            // A CARRY owner is always treated as walking, even in the air or standing still, so
            // its walk cycle keeps advancing.
            if(this.owner instanceof PixelSprite && ((PixelSprite)this.owner).attackStyle == AttackStyle.CARRY) {
               this.motion = AnimationState.Motion.WALK;
            }
         }

         if(this.entity.health > 0) {
            // Blink while invulnerable
            if(this.entity.invulnerableTime > 0.0F) {
               // The timer restarts at 0.2 once it has run down, so blinking repeats for as long
               // as invulnerableTime is positive.
               if(this.blinkTimer <= 0.0F) {
                  this.blinkTimer = 0.2F;
               }

               this.blinkTimer -= delta;
            } else {
               this.blinkTimer = 0.0F;
            }

            if(this.motion != AnimationState.Motion.IDLE) {
               this.idleTime = 0.0F;
            }

            if(this.motion != AnimationState.Motion.WALK) {
               this.walkTime = 0.0F;
            }

            // Changing facing restarts the walk cycle from frame 0.
            if(this.lastFacing != this.entity.facing) {
               this.walkTime = 0.0F;
               this.lastFacing = this.entity.facing;
            }

            if(this.motion == AnimationState.Motion.IDLE) {
               this.idleTime += delta;
            } else if(this.motion == AnimationState.Motion.WALK) {
               this.walkTime += delta;
            }

            if(!this.actor.hidden) {
               // A non-hidden actor's entity must be a Player, or this cast fails.
               Player player = (Player)this.entity;
               if(this.effectOn) {
                  // The trail stays on while powerTime is positive or the TRAIL flag is set.
                  if(player.powerTime <= 0.0F && (player.statusFlags & StatusFlags.TRAIL) == 0) {
                     this.setEffectOn(false);
                  }
               } else if(player.powerTime > 0.0F || (player.statusFlags & StatusFlags.TRAIL) != 0) {
                  this.setEffectOn(true);
               }

               this.phase += delta;
               // phase wraps into 0 to 2, the cycle drawRegion uses.
               if(this.phase > 2.0F) {
                  this.phase -= 2.0F;
               }

               if(this.effectOn && this.effect != null && !this.effect.isFinished()) {
                  this.effect.addPoint(this.entity.x, this.entity.y, 0.0F);
               }
            }

            // While blinkTimer is above 0.1 the pose is left unchanged, and draw returns without
            // drawing. The actor is therefore hidden for the first half of each 0.2 s blink cycle.
            if(!(this.blinkTimer > 0.1F)) {
               this.frameScale = 1.0F;
               this.offsetX = this.entity.ducking ? 4 : 0;
               this.state2 = Pose.STAND;
               if(this.actor.attackStyle == AttackStyle.CARRY) {
                  if(this.walkTime > 0.0F) {
                     float frameBase;
                     if(Math.abs(this.entity.velocityX) > this.entity.kind.runSpeed) {
                        frameBase = 0.105000004F;
                     } else {
                        frameBase = 0.125F;
                     }

                     float speedX = this.entity.velocityX;
                     if(this.entity instanceof BoostableEntity && ((BoostableEntity)this.entity).boostTime > 0.0F) {
                        speedX = this.entity.kind.maxSpeed;
                        frameBase /= 2.0F;
                     }

                     // Frame time grows as speed drops. Example: frameBase 0.125 at half of
                     // maxSpeed gives 0.125 + 0.5 * 0.1 = 0.175 s. While boosted, speedX is
                     // maxSpeed, so the frame time is just half of frameBase.
                     float frameTime = (1.0F - Math.abs(speedX) / this.entity.kind.maxSpeed) * 0.1F + frameBase;
                     // Wrapping walkTime at one full cycle keeps frameIndex below limbFrames.size.
                     // drawFrames uses frameIndex to index altFrames.
                     this.walkTime %= this.actor.limbFrames.size * frameTime;
                     this.frameIndex = (int)(this.walkTime / frameTime);
                     this.state2 = Pose.RUN_0;
                  }
               } else if(this.entity.ducking) {
                  this.state2 = Pose.DUCK;
               } else if(this.entity.hurtTimer > 0.0F) {
                  // hurtTimer counts down only while this branch is reached. It pauses while
                  // ducking, while blink-hidden, during a burst and for CARRY actors.
                  this.entity.hurtTimer -= delta;
                  this.state2 = Pose.HURT;
                  this.offsetX += -4.0F;
               } else if(this.entity.hitStun == this.entity.kind.hitStunLimit && Math.abs(this.entity.velocityX) > this.entity.kind.runSpeed) {
                  this.state2 = Pose.DASH;
               } else if(this.motion == AnimationState.Motion.FALL) {
                  this.state2 = Pose.FALL;
               } else if(this.motion == AnimationState.Motion.JUMP) {
                  this.state2 = Pose.JUMP;
               } else if(this.walkTime > 0.0F) {
                  if(this.actor.attackStyle == AttackStyle.WEAPON_SWING) {
                     float frameBase;
                     if(Math.abs(this.entity.velocityX) > this.entity.kind.runSpeed) {
                        frameBase = 0.08F;
                        bob = -4;
                     } else {
                        frameBase = 0.1F;
                     }

                     float frameTime = frameBase + (1.0F - Math.abs(this.entity.velocityX) / this.entity.kind.maxSpeed) * 0.1F;
                     this.walkTime %= this.actor.limbFrames.size * frameTime;
                     int frame = (int)(this.walkTime / frameTime);
                     // Only the first half of the limb frames gets the running bob.
                     if(frame < this.actor.limbFrames.size / 2) {
                        this.offsetX = bob + this.offsetX;
                     }

                     this.frameIndex = frame;
                     this.state2 = Pose.RUN_0;
                  } else {
                     float frameBase;
                     int poseBase;
                     if(Math.abs(this.entity.velocityX) > this.entity.kind.runSpeed) {
                        frameBase = 0.08F;
                        poseBase = 4;
                        bob = -4;
                     } else {
                        frameBase = 0.1F;
                        poseBase = 0;
                     }

                     float frameTime = frameBase + 0.1F * (1.0F - Math.abs(this.entity.velocityX) / this.entity.kind.maxSpeed);
                     // This is a four-step cycle. Steps 0 to 3 map to poses 0 to 3 when walking
                     // and 4 to 7 when running, so the first eight Pose values must be in that
                     // order.
                     this.walkTime %= 4.0F * frameTime;
                     int step = (int)(this.walkTime / frameTime);
                     // The running bob applies only on the two middle steps of the cycle.
                     if(step == 1 || step == 2) {
                        this.offsetX = bob + this.offsetX;
                     }

                     int poseIndex = step + poseBase;
                     this.state2 = Pose.values()[poseIndex];
                  }
               } else if(this.idleTime > 0.0F) {
                  this.state2 = Pose.STAND;
               }
            }
         }
      }
   }

   @Override
   public final void draw(float delta) {
      if(!this.stateLocked) {
         if(this.dissolving) {
            boolean active;
            if(!this.dissolving) {
               active = false;
            } else {
               this.syncTimer += delta;
               int step = (int)(this.syncTimer / 0.02F);
               PixelSprite sprite = (PixelSprite)this.owner;
               // A new batch starts every 0.02 s of syncTimer, about 50 batches a second. Each
               // batch sets off a few particles, each with a 0.5 s life. When the pool runs out,
               // the remaining passes of the loop do nothing.
               if(step != this.lastStep) {
                  this.lastStep = step;
                  Array pool = this.partFrames.a(sprite.dissolveKey);
                  int count = RandomUtil.randomIntRange(2, 6);

                  for(int i = 0; i < count; ++i) {
                     if(pool != null && pool.size > 0) {
                        Particle particle = (Particle)pool.removeIndex(RandomUtil.randomInt(pool.size - 1));
                        particle.lifeTime = 0.5F;
                        particle.lifeRemaining = 0.5F;
                     }
                  }
               }

               // Done once every particle has been set off and has burned out
               boolean done = true;
               // This walks every list, including the combined one under dissolveKey. A particle
               // counts as started once its lifeTime is above zero. Removing it from the pool
               // means it is then updated only through its own frame list, so it is updated once
               // per frame.
               for(Array<Particle> plist : this.partFrames.b()) {
                  for(Particle p : plist) {
                     if(p.lifeTime > 0.0F) {
                        if(!(p.lifeRemaining > 0.0F)) {
                           p.posY = p.originY;
                           p.sprite.f(4.0F, 4.0F);
                           p.sprite.g(p.endAlpha);
                           continue;
                        }

                        p.update(delta);
                     }

                     done = false;
                  }
               }

               active = !done;
            }

            // Any facing other than 1 is drawn mirrored.
            this.mirrored = this.entity.facing != 1;
            this.shadowPass = false;
            this.drawFrames(this.actor.bodyFrames, this.actor.limbFrames);
            if(!active) {
               // The listener is dropped when the dissolve ends.
               this.dissolving = false;
               if(this.listener != null) {
                  this.listener = null;
               }
            }
         } else if(this.fadeTimer > 0.0F) {
            this.mirrored = this.entity.facing != 1;
            this.shadowPass = false;
            this.drawFrames(this.actor.bodyFrames, this.actor.limbFrames);
         } else {
            // A dead entity that is not hidden is neither updated nor drawn here; only its burst
            // particles run.
            if(this.entity.kind.hidden || this.entity.health > 0) {
               this.update(delta);
               if(this.burstTimer <= 0.0F && this.blinkTimer > 0.1F) {
                  return;
               }

               this.mirrored = this.entity.facing != 1;
               // The shadow is drawn first so the body covers it. No shadow is drawn during a
               // burst.
               if(this.burstTimer <= 0.0F) {
                  this.shadowPass = true;
                  this.drawFrames(this.actor.shadowBodyFrames, this.actor.shadowLimbFrames);
               }

               this.shadowPass = false;
               this.drawFrames(this.actor.bodyFrames, this.actor.limbFrames);
            }

            // burstTimer above 1 is the first stage of the burst. Crossing 1 plays the sound once
            // and restarts every particle with a 1 s life from its current position.
            if(this.burstTimer > 0.0F) {
               if(this.burstTimer > 1.0F) {
                  this.burstTimer -= delta;

                  for(int i = 0; i < this.particles.size; ++i) {
                     Particle p = this.particles.get(i);
                     if(!(p.lifeRemaining <= 0.0F)) {
                        p.update(delta);
                     }
                  }

                  if(this.burstTimer <= 1.0F) {
                     if(Settings.soundEnabled()) {
                        Sounds.pickSound.a(0.3F);
                     }

                     for(int i = 0; i < this.particles.size; ++i) {
                        Particle p = this.particles.get(i);
                        p.lifeTime = 1.0F;
                        p.originX = p.startScaleX;
                        p.originY = p.posY;
                        p.setEffect(0, Particle.Effect.SPIN_BURST);
                     }
                  }
               } else if(this.burstTimer > 0.0F) {
                  this.burstTimer -= delta;

                  for(int i = 0; i < this.particles.size; ++i) {
                     Particle p = this.particles.get(i);
                     if(!(p.lifeRemaining <= 0.0F)) {
                        p.update(delta);
                     }
                  }
               }

               Particle.drawAll(this.particles);
               // Once stateLocked is set, draw does nothing more for this animator.
               if(this.burstTimer <= 0.0F && this.entity.health <= 0) {
                  this.stateLocked = true;
               }
            }

         }
      }
   }

   private void drawFrames(Array<m> frames, Array<m> altFrames) {
      // The trail advances once per frame, only on the main body pass. It does not advance while
      // fading or dissolving.
      if(this.effectOn && this.effect != null && !this.shadowPass && this.fadeTimer <= 0.0F && !this.dissolving) {
         this.effect.tick();
      }

      // frames needs at least seven entries.
      m head = frames.get(0);
      this.regionA = frames.get(1);
      this.regionB = frames.get(2);
      this.regionC = frames.get(3);
      this.regionD = frames.get(4);
      this.regionE = frames.get(5);
      this.regionF = frames.get(6);
      if(this.actor.attackStyle == AttackStyle.STANDARD) {
         switch (this.state2) {
            case Pose.WALK_2, Pose.RUN_1, Pose.RUN_2, Pose.STAND, Pose.FALL, Pose.JUMP -> {
               this.drawPart(head, 0.0F, 7.0F);
               this.drawPart(altFrames.get(0), 0.0F, 1.0F);
            }
            case Pose.WALK_1, Pose.RUN_0 -> {
               this.drawPart(head, -1.0F, 6.0F);
               this.drawPart(altFrames.get(1), 0.0F, 0.0F);
            }
            case Pose.WALK_3, Pose.RUN_3, Pose.DUCK, Pose.DASH, Pose.HURT -> {
               this.drawPart(head, 1.0F, 6.0F);
               this.drawPart(altFrames.get(1), 0.0F, 0.0F);
            }
            default -> {
            }
         }
      } else if(this.actor.attackStyle == AttackStyle.FLYING) {
         switch (this.state2) {
            case Pose.WALK_2, Pose.RUN_1, Pose.RUN_2, Pose.STAND, Pose.FALL, Pose.JUMP -> {
               this.drawPart(head, 0.0F, 7.0F);
               this.drawPart(altFrames.get(0), 0.0F, 0.0F);
            }
            case Pose.WALK_1, Pose.RUN_0 -> this.drawPart(head, -1.0F, 6.0F);
            case Pose.WALK_3, Pose.RUN_3, Pose.DUCK, Pose.DASH, Pose.HURT -> this.drawPart(head, 1.0F, 6.0F);
            default -> {
            }
         }
      } else if(this.actor.attackStyle == AttackStyle.CARRY) {
         switch (this.state2) {
            // frameIndex is not reset outside walking, so FALL, JUMP, DASH and HURT show the last
            // walk frame. altFrames must have at least limbFrames.size entries on both the body
            // and shadow pass.
            case Pose.WALK_1, Pose.RUN_0, Pose.WALK_2, Pose.RUN_1, Pose.RUN_2, Pose.WALK_3, Pose.RUN_3 -> this.drawPart(altFrames.get(this.frameIndex), 0.0F, 7.0F);
            case Pose.FALL, Pose.JUMP, Pose.DASH, Pose.HURT -> this.drawPart(altFrames.get(this.frameIndex), 0.0F, 7.0F);
            case Pose.STAND, Pose.DUCK -> this.drawPart(altFrames.get(1), 0.0F, 7.0F);
            default -> {
            }
         }
      } else {
         // Eyes are never taken on the shadow pass or for hidden actors.
         if(!this.actor.hidden && !this.shadowPass) {
            this.regionG = this.actor.eyeLeft;
            this.regionH = this.actor.eyeRight;
         } else {
            this.regionG = null;
            this.regionH = null;
         }

         // regionB is cleared only for this pass. It is reassigned from frames at the start of
         // every call.
         if(this.shadowPass && this.actor.kind != EntityKind.NONE && this.entity.hasGhost) {
            this.regionB = null;
         }

         // Normally the extras go under the head. A DRIFTING actor with a non-zero hitStun draws
         // them over it.
         if(this.entity.hitStun == 0 || this.actor.kind != EntityKind.DRIFTING) {
            if(this.actor.hasExtras) {
               this.drawExtras();
            }

            this.drawPart(head, 0.0F, 7.0F);
         } else {
            this.drawPart(head, 0.0F, 7.0F);
            if(this.actor.hasExtras) {
               this.drawExtras();
            }
         }

         if(this.actor.showHands) {
            if(this.entity.hasGhost && this.actor.kind == EntityKind.ARMED && (this.entity.hitStun == 1 || this.entity.hitStun == 2)) {
               if(this.entity.hitStun == 1) {
                  this.drawPart(this.regionC, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y + 1.0F);
                  this.drawPart(this.regionA, this.actor.hand0Pos.x + 2.0F, this.actor.hand0Pos.y + 1.0F);
               } else {
                  this.drawPart(this.regionC, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
                  this.drawPart(this.regionA, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y + 1.0F);
               }
            } else if(this.entity.hasGhost && this.actor.kind == EntityKind.DRIFTING && this.entity.hitStun == 1) {
               this.drawPart(this.regionC, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
               this.drawPart(this.regionC, this.actor.hand0Pos.x - 1.0F, this.actor.hand0Pos.y + 1.0F);
               this.drawPart(this.regionA, this.actor.hand0Pos.x - 1.0F, this.actor.hand0Pos.y);
            } else if(this.entity.hitStun == 0) {
               if(this.actor.kind == EntityKind.NONE) {
                  if(this.state2 != Pose.WALK_2 && this.state2 != Pose.WALK_3 && this.state2 != Pose.RUN_0 && this.state2 != Pose.RUN_1) {
                     this.drawPart(this.regionC, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
                     this.drawPart(this.regionA, this.actor.hand0Pos.x, this.actor.hand0Pos.y);
                  } else {
                     this.drawPart(this.regionC, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y + 1.0F);
                     this.drawPart(this.regionA, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y);
                  }
               } else if(this.state2 != Pose.WALK_2 && this.state2 != Pose.WALK_3 && this.state2 != Pose.RUN_2 && this.state2 != Pose.RUN_3) {
                  this.drawPart(this.regionC, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
                  this.drawPart(this.regionA, this.actor.hand0Pos.x, this.actor.hand0Pos.y);
               } else {
                  this.drawPart(this.regionC, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y + 1.0F);
                  this.drawPart(this.regionA, this.actor.hand0Pos.x + 1.0F, this.actor.hand0Pos.y);
               }
            } else {
               this.drawPart(this.regionC, this.actor.hand0Pos.x, this.actor.hand0Pos.y + 1.0F);
               this.drawPart(this.regionA, this.actor.hand0Pos.x, this.actor.hand0Pos.y);
            }
         }

         if(this.actor.attackStyle == AttackStyle.BODY_ARMS) {
            // The row is state2 - 1, so state2 must lie between 1 and 13 to stay inside the 13
            // rows of attachOffsets.
            int[] offsets = attachOffsets[this.state2 - 1];
            int dx0 = offsets[0];
            int dy0 = offsets[1];
            int dx1 = offsets[2];
            int dy1 = offsets[3];
            this.drawPart(altFrames.get(1), this.actor.arm1Pos.x + dx1, this.actor.arm1Pos.y + dy1);
            this.drawPart(altFrames.get(0), this.actor.arm0Pos.x + dx0, this.actor.arm0Pos.y + dy0);
            // Only the last row, {1, 0, 2, 1}, meets this test; it draws a second copy of that arm
            // one pixel back toward its base position.
            if(dy1 > 0 && dx1 == 2) {
               this.drawPart(altFrames.get(1), dx1 + this.actor.arm1Pos.x - 1.0F, dy1 + this.actor.arm1Pos.y);
            }

            if(dy0 > 0 && dx0 == -2) {
               this.drawPart(altFrames.get(0), dx0 + this.actor.arm0Pos.x + 1.0F, dy0 + this.actor.arm0Pos.y);
            }
         } else if(this.actor.attackStyle == AttackStyle.BODY_LEGS || this.actor.attackStyle == AttackStyle.BODY_ONLY) {
            switch (this.state2) {
               case Pose.WALK_1, Pose.RUN_0, Pose.RUN_2, Pose.STAND, Pose.FALL, Pose.DASH -> this.drawPart(altFrames.get(0), this.actor.arm0Pos.x, this.actor.arm0Pos.y);
               case Pose.WALK_2, Pose.RUN_1, Pose.JUMP, Pose.WALK_3, Pose.RUN_3, Pose.HURT -> this.drawPart(altFrames.get(1), this.actor.arm1Pos.x, this.actor.arm1Pos.y);
               case Pose.DUCK -> this.drawPart(altFrames.get(0), this.actor.arm0Pos.x + 1.0F, this.actor.arm0Pos.y + 1.0F);
               default -> {
               }
            }
         } else if(this.actor.attackStyle == AttackStyle.WEAPON_SWING) {
            m weaponRegion = altFrames.get(0);
            switch (this.state2) {
               case Pose.STAND, Pose.JUMP, Pose.DUCK, Pose.DASH, Pose.HURT -> weaponRegion = altFrames.get(0);
               // The weapon frame follows frameIndex, so altFrames must cover every frame the walk
               // cycle can reach.
               case Pose.WALK_1, Pose.RUN_0, Pose.WALK_2, Pose.RUN_1, Pose.RUN_2, Pose.WALK_3, Pose.RUN_3 -> weaponRegion = altFrames.get(this.frameIndex);
               case Pose.FALL -> {
                  if(this.actor.frame % 2 == 0 && !this.actor.flip) {
                     weaponRegion = altFrames.get(1);
                  } else {
                     weaponRegion = altFrames.get(0);
                  }
               }
               default -> {
               }
            }

            this.drawPart(weaponRegion, this.actor.arm0Pos.x, this.actor.arm0Pos.y + weaponRegion.r - 1.0F);
         }

         if(!this.actor.hidden && !this.shadowPass && this.fadeTimer <= 0.0F && !this.dissolving) {
            if(this.actor.eyeMode == SpriteGenerator.DecorType.SINGLE_EYE) {
               if(this.regionG != null) {
                  this.drawRegion(this.regionG, this.actor.eyeLeftPos.x - 1.0F - 1.0F, this.actor.eyeLeftPos.y);
               }
            } else if(this.actor.eyeMode == SpriteGenerator.DecorType.EYE_PAIR || this.actor.eyeMode == SpriteGenerator.DecorType.EYE_PAIR_SPACED) {
               if(this.regionG != null) {
                  this.drawRegion(this.regionG, this.actor.eyeLeftPos.x, this.actor.eyeLeftPos.y);
               }

               if(this.regionH != null) {
                  this.drawRegion(this.regionH, this.actor.eyeRightPos.x, this.actor.eyeRightPos.y);
               }
            }
         }
      }

   }

   // Draws a region that fades in and out with the phase and follows the entity's rotation
   private void drawRegion(m region, float dx, float dy) {
      if(region != null) {
         float alpha;
         // This value only scales the height. It is 1 outside phase 0 to 0.5 and dips to one third
         // at phase 0.25, so the region squashes once per 2 s phase cycle. Example: phase 0.125
         // gives 1 - 0.5 * 2 / 3 = 0.67.
         if(this.phase > 0.5F) {
            alpha = 1.0F;
         } else {
            alpha = 1.0F - (1.0F - Math.abs(this.phase - 0.25F) / 0.25F) * 2.0F / 3.0F;
         }

         float pivotX = 7.0F - dy;
         float xRight = this.entity.x + this.entity.facing * (dx - this.entity.originX);
         // offsetX moves the region vertically in quarter steps. Ducking (4) raises it by 1, and a
         // running bob (-4) lowers it by 1.
         float yUp = pivotX + this.entity.y - 8.0F + this.offsetX / 4.0F;
         // Rotated drawing is skipped whenever the rotation is a whole number of turns or
         // MatchStage.unitKilled is set. The angle is multiplied by facing so that mirrored
         // sprites turn the other way.
         if(this.entity.rotation % 360.0F != 0.0F && !MatchStage.unitKilled) {
            float cx = this.entity.x;
            float cy = this.entity.y - this.entity.height / 2.0F + this.offsetX / 4.0F;
            if(this.shadowPass) {
               // On the shadow pass the rotation centre is shifted by a quarter pixel.
               cx -= 0.25F;
               cy -= 0.25F;
            }

            float width = this.entity.facing * region.q;
            float height = region.r * alpha;
            float dirScale = this.entity.facing;
            RenderUtils.drawRotated(region, xRight, yUp, width, height, cx - xRight, cy - yUp, this.entity.rotation * dirScale);
         } else {
            RenderUtils.draw(region, xRight, yUp, this.entity.facing * region.q, region.r * alpha);
         }
      }

   }

   private void drawExtras() {
      // Cases that end in break fall through to the regionB draw after the switch, and cases that
      // return skip it. A hitStun outside 0 to 3 draws nothing.
      switch(this.entity.hitStun) {
      case 0:
         if(this.actor.kind != EntityKind.NONE && this.entity.hasGhost) {
            if(this.entity.hurtTimer > 0.0F || this.state2 == Pose.WALK_2 || this.state2 == Pose.WALK_3 || this.state2 == Pose.RUN_2 || this.state2 == Pose.RUN_3) {
               this.drawPart(this.regionD, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y);
               this.drawPart(this.regionE, this.actor.pivot.x - 1.0F - 1.0F, 7.0F);
               this.drawPart(this.regionB, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
               return;
            }

            this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
            this.drawPart(this.regionE, this.actor.pivot.x - 1.0F, 7.0F);
         } else {
            if(this.actor.kind == EntityKind.NONE) {
               if(this.state2 != Pose.WALK_2 && this.state2 != Pose.WALK_3 && this.state2 != Pose.RUN_0 && this.state2 != Pose.RUN_1) {
                  this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
                  this.drawPart(this.regionB, this.actor.pivot.x - 1.0F, this.actor.pivot.y - 1.0F);
               } else {
                  this.drawPart(this.regionD, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y);
                  this.drawPart(this.regionB, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y - 1.0F);
               }

               return;
            }

            if(this.state2 != Pose.WALK_2 && this.state2 != Pose.WALK_3) {
               this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
               this.drawPart(this.regionB, this.actor.pivot.x - 1.0F, this.actor.pivot.y - 1.0F);
            } else {
               this.drawPart(this.regionD, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y);
               this.drawPart(this.regionB, this.actor.pivot.x - 1.0F - 1.0F, this.actor.pivot.y - 1.0F);
            }

            return;
         }
         break;
      case 1:
         if(this.actor.kind == EntityKind.ARMED && this.entity.hasGhost) {
            this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
            this.drawPart(this.regionE, this.actor.pivot.x - 1.0F, 7.0F);
            break;
         }

         if(this.actor.kind != EntityKind.NONE && this.entity.hasGhost) {
            if(this.actor.kind == EntityKind.DRIFTING) {
               this.drawPart(this.regionF, 0.0F, this.actor.pivot.y);
               this.drawPart(this.regionB, this.actor.pivot.x - 2.0F, this.actor.pivot.y - 1.0F);
               this.drawPart(this.regionD, this.actor.pivot.x - 2.0F, this.actor.pivot.y);
               return;
            }

            this.drawPart(this.regionE, this.actor.pivot.x - 2.0F, 8.0F);
            this.drawPart(this.regionB, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
            return;
         }

         this.drawPart(this.regionB, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
         return;
      case 2:
         if(this.actor.kind == EntityKind.ARMED && this.entity.hasGhost) {
            this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
            this.drawPart(this.regionF, this.actor.pivot.x - 2.0F, 7.0F);
            break;
         }

         if(this.actor.kind != EntityKind.NONE && this.entity.hasGhost) {
            if(this.actor.kind == EntityKind.DRIFTING) {
               this.drawPart(this.regionF, 1.0F, this.actor.pivot.y);
               this.drawPart(this.regionB, this.actor.pivot.x - 1.0F, this.actor.pivot.y - 1.0F);
               this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
               return;
            }

            this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
            this.drawPart(this.regionE, this.actor.pivot.x - 1.0F, 8.0F);
            this.drawPart(this.regionB, this.actor.pivot.x, this.actor.pivot.y + 1.0F);
            return;
         }

         this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
         this.drawPart(this.regionB, this.actor.pivot.x, this.actor.pivot.y + 1.0F);
         return;
      case 3:
         if(this.actor.kind == EntityKind.ARMED && this.entity.hasGhost) {
            this.drawPart(this.regionD, this.actor.pivot.x, this.actor.pivot.y);
            this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
            this.drawPart(this.regionE, this.actor.pivot.x, 7.0F);
            this.drawPart(this.regionB, this.actor.pivot.x + 1.0F, this.actor.pivot.y);
            return;
         }

         if(this.actor.kind == EntityKind.MOVING && this.entity.hasGhost) {
            this.drawPart(this.regionD, this.actor.pivot.x, this.actor.pivot.y + 1.0F);
            this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
            this.drawPart(this.regionE, this.actor.pivot.x, 8.0F);
            this.drawPart(this.regionB, this.actor.pivot.x + 1.0F, this.actor.pivot.y + 1.0F);
            return;
         }

         this.drawPart(this.regionD, this.actor.pivot.x - 1.0F, this.actor.pivot.y);
         // Every path after this point ends in break, so regionB is also drawn at the pivot by the
         // statement after the switch.
         if(this.actor.kind != EntityKind.NONE && this.entity.hasGhost) {
            if(this.actor.kind == EntityKind.DRIFTING) {
               this.drawPart(this.regionF, this.actor.pivot.x - 1.0F, this.actor.pivot.y + 1.0F);
               break;
            }

            this.drawPart(this.regionF, this.actor.pivot.x - this.actor.pivot.y, this.actor.pivot.y + 1.0F);
            break;
         }
         break;
      default:
         return;
      }

      this.drawPart(this.regionB, this.actor.pivot.x, this.actor.pivot.y);
   }

   public interface Listener {
   }
}
