/*
 * Drives a body and its animator through numbered motion states and draws a frame sprite that
 * swaps between two regions. attach must run before setState or update, since both dereference
 * body and animator, which attach builds from the controller. setState turns a state code into an
 * animation state, a charging flag, a body state and a horizontal speed. Each update pauses while
 * the animator is in motion, picks the frame, keeps the animator's walkTimer in step with the
 * state, bobs the body while attacking and, while charging, steps body.state as body.stunTimer
 * runs down. setPosition and attach keep the body offset from this element.
 */
package com.nordalia.amt.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity.AnimatedSprite;
import com.nordalia.amt.entity.ActorAnimator;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity2.BlockBumper;

/**
 * An actor that drives a body and its animator through a set of motion
 * states, drawing a sprite that can swap between two frames.
 */
public final class Walker extends Element {
   // ------------------------------------------------------------------------
   /** State codes. */
   public static final class WalkerState {
      protected WalkerState() {}

      /**
       * Codes run from 1 to 7 with no zero, so a state field still at its default of 0 matches
       * none of them, and setState(0) falls to the default branch and changes nothing.
       */
      public static final int
      IDLE   = 1,
      WALK   = 2,
      RUN    = 3,
      JUMP   = 4,
      FALL   = 5,
      HURT   = 6,
      ATTACK = 7;

      private static final int[] ALL_STATES = {
         IDLE, WALK, RUN, JUMP, FALL, HURT, ATTACK
      };

      /** Returns a copy of all state codes. */
      public static int[] values() {
         // Cloning means a caller writing into the returned array leaves ALL_STATES unchanged.
         return ALL_STATES.clone();
      }
   }

   // ------------------------------------------------------------------------
   public PixelSprite controller;
   /**
    * Made by attach through controller.createPlayer; it is null before attach and after dispose.
    */
   public BlockBumper body;
   public ActorAnimator animator;

   /**
    * state holds a WalkerState code, while animState holds an AnimatedSprite.AnimState value that
    * update copies into the animator.
    */
   public int state;
   public int animState;

   /**
    * True for RUN, JUMP and ATTACK. It turns on the stun-timer cycle in update.
    */
   public boolean charging = false;
   /**
    * idleTimer grows while charging with no stun left. When it reaches idleInterval, a random
    * value from 1 to 2, the stun timer is refilled and a new interval is drawn.
    */
   public float idleTimer = 0.0f;
   public float idleInterval = RandomUtil.randomFloatRange(1.0f, 2.0f);

   /**
    * When false, update no longer forces WALK while active or toggled.
    */
   public boolean active = true;

   // Alternate frame
   public TextureRegion alternateFrame;

   private Vector2 scratchVecA = new Vector2();
   private Vector2 scratchVecB = new Vector2();

   public Sprite frameSprite;
   /**
    * Tracks which region frameSprite holds, so update calls setRegion only when the choice
    * changes.
    */
   public TextureRegion currentFrame;

   // ------------------------------------------------------------------------
   public Walker() {
      this.toggleable = true;
      this.enabled    = true;

      frameSprite = new Sprite(EffectAtlas.pixelRegion);
      frameSprite.setColor(Color.WHITE);
      frameSprite.setAlpha(0.5f);
      frameSprite.setOrigin(0.5f, 0.5f);

      // Default frame
      currentFrame = EffectAtlas.pixelRegion;
      // The frameSprite must exist before this call, because the setSize override also sizes it:
      // at scale 1, 16 by 16 becomes 64 by 64.
      this.setSize(16, 16);
   }

   /**
    * WALK and RUN set speed to shadowSpeed / 3, while JUMP, FALL and HURT use shadowSpeed + 0.1;
    * with shadowSpeed 1.5 that gives 0.5 and 1.6. Only HURT sets body.state to something other
    * than 0 (maxLockCount). body must be set first.
    */
   public final void setState(int newState) {
      state = newState;
      switch (state) {
         case WalkerState.IDLE:
            this.charging    = false;
            this.animState   = AnimatedSprite.AnimState.STATE_ONE;
            this.body.state  = 0;
            this.body.velocityX = 0.0f;
            break;

         case WalkerState.WALK:
            this.charging       = false;
            this.animState      = AnimatedSprite.AnimState.STATE_TWO;
            this.body.state     = 0;
            this.body.velocityX = body.kind.shadowSpeed / 3.0f;
            break;

         case WalkerState.RUN:
            this.charging       = true;
            this.animState      = AnimatedSprite.AnimState.STATE_TWO;
            this.body.state     = 0;
            this.body.velocityX = body.kind.shadowSpeed / 3.0f;
            break;

         case WalkerState.JUMP:
            this.charging       = true;
            this.animState      = AnimatedSprite.AnimState.STATE_TWO;
            this.body.state     = 0;
            this.body.velocityX = body.kind.shadowSpeed + 0.1f;
            break;

         case WalkerState.FALL:
            this.charging       = false;
            this.animState      = AnimatedSprite.AnimState.STATE_TWO;
            this.body.state     = 0;
            this.body.velocityX = body.kind.shadowSpeed  + 0.1f;
            break;

         case WalkerState.HURT:
            this.charging       = false;
            this.animState      = AnimatedSprite.AnimState.STATE_TWO;
            this.body.state     = body.kind.maxLockCount;
            this.body.velocityX = body.kind.shadowSpeed + 0.1f;
            break;

         case WalkerState.ATTACK:
            this.charging       = true;
            this.animState      = AnimatedSprite.AnimState.STATE_THREE;
            this.body.state     = 0;
            this.body.velocityX = 0;
            break;

         default:
            break;
      }
   }

   /**
    * With replace true, the old controller and animator are disposed and BlockBumper statics reset
    * before they are dropped; with false they are overwritten without either step. The body is
    * then offset from position: 1 left when dir is 1, otherwise 1 right, and 4 higher in y.
    */
   public final void attach(PixelSprite newController, boolean replace) {
      if (replace) {
         if (this.controller != null) {
            this.controller.dispose();
            this.controller = null;
         }

         if (this.body != null) {
            BlockBumper.resetStatics();
            this.body = null;
         }

         if (this.animator != null) {
            this.animator.dispose();
            this.animator = null;
         }
      }

      this.controller = newController;
      this.body = (BlockBumper)controller.createPlayer(null, 0);
      this.animator = new ActorAnimator(body);
      // The animator is marked state-locked before its first update.
      this.animator.stateLocked = true;

      this.copyPosition(this.position);
      if (this.body.dir == 1) {
         this.body.setPosition(position.x - 1, position.y + 4);
      } else {
         this.body.setPosition(position.x + 1, position.y + 4);
      }
   }

   @Override
   public final void dispose() {
      this.frameSprite = null;
      this.controller.dispose();
      if (this.body != null) {
         BlockBumper.resetStatics();
         this.body = null;
      }
      if (animator != null) {
         animator.dispose();
         animator = null;
      }
   }

   @Override
   public final void update(float dt) {
      super.update(dt);

      // While the animator is in motion, the element counts as disabled, falls back to IDLE and
      // only advances the animator, skipping the rest.
      if (animator.inMotion) {
         this.disabled = true;
         if (this.state != WalkerState.IDLE) this.setState(WalkerState.IDLE);
         animator.draw(dt);
         return;
      } else {
         this.disabled = false;
      }

      // When not enabled, nothing further runs, including the animator draw at the end.
      if (!enabled) return;

      boolean showAlt = (this.isActive() || toggled);

      // Swap between the default frame and the alternate frame
      if (showAlt) {
         // While active the plain pixel region is shown; toggled but inactive shows
         // alternateFrame. Nothing is drawn without an alternateFrame.
         if (alternateFrame != null) {
            if (this.isActive()) {
               if (currentFrame == alternateFrame) {
                  frameSprite.setRegion(EffectAtlas.pixelRegion);
                  currentFrame = EffectAtlas.pixelRegion;
               }
            } else {
               if (currentFrame != alternateFrame) {
                  frameSprite.setRegion(alternateFrame);
                  currentFrame = alternateFrame;
               }
            }
            frameSprite.draw(RenderUtils.spriteBatch);
         }

         // Start walking while active
         if (this.body != null && active) {
            // Being active or toggled forces WALK, provided a body exists and active is set.
            if (this.state != WalkerState.WALK) {
               this.setState(WalkerState.WALK);
            }
         }
      }

      if (animator == null) return;

      // Keep the animator on the current animation
      if (animator.animState != this.animState) {
         // Changes made to animState later in this update, such as the attack flip, reach the
         // animator only on the next update.
         animator.animState = this.animState;
      }

      // Sync animation to discrete state machine
      if (this.state == WalkerState.IDLE) {
         // Idle and attack clear walkTimer, and walk, run and jump raise it to at least 1. Fall
         // and hurt leave it as it is.
         if (animator.walkTimer > 0) animator.walkTimer = 0;
      } else if (state == WalkerState.WALK || state == WalkerState.RUN
      ||         state == WalkerState.JUMP) {
         if (animator.walkTimer <= 0) {
            animator.walkTimer = 1;
         }
      } else if (state == WalkerState.ATTACK) {
         if (animator.walkTimer > 0) animator.walkTimer = 0;

         // Every 0.4 seconds the attack animation flips between STATE_THREE and STATE_FOUR, and
         // the timer restarts.
         body.flipTimer += dt;
         if (body.flipTimer >= 0.4f) {
            body.flipTimer = 0.0f;

            // Flip between the two frames
            if (animState == AnimatedSprite.AnimState.STATE_THREE) animState = AnimatedSprite.AnimState.STATE_FOUR;
            else animState = AnimatedSprite.AnimState.STATE_THREE;
         }
         if (body.flipTimer < 0) body.flipTimer = 0;

         float yOffset;
         Interpolation drag = Interpolation.exp5;
         // time runs from 0 to 1 over each 0.4-second half. STATE_THREE moves yOffset from 0 to
         // -2.5, and STATE_FOUR moves it from -2.5 back to 0. Because each half ends where the
         // next begins, the bob has no jump at the flip.
         float time = body.flipTimer / 0.4f;
         if (animState == AnimatedSprite.AnimState.STATE_THREE) {
            yOffset = -drag.apply(time) * 2.5f;
         } else {
            yOffset = (drag.apply(time) - 1.0f) * 2.5f;
         }

         this.copyPosition(this.position);
         if (this.body.dir == 1) {
            this.body.setPosition(position.x - 1, yOffset + (position.y + 4));
         } else {
            this.body.setPosition(position.x + 1, yOffset + (position.y + 4));
         }
      }

      // The stun timer counts down and stops at 0, never going negative.
      if (charging) {
         // Count down the stun timer
         if (body.stunTimer > 0.0f) {
            body.stunTimer -= dt;
            if (body.stunTimer < 0.0f) body.stunTimer = 0.0f;
         }

         if (body.stunTimer > 0.0f) {
            // stunTimer is refilled to levelFactor, so factor is the time since the refill. For
            // example, with levelFactor 1 and thresholds 0.3, 0.6 and 0.9, a stunTimer of 0.8
            // gives factor 0.2 and state 1, and 0.3 gives factor 0.7 and state 3.
            float factor = body.kind.levelFactor - body.stunTimer;
            if (factor <= body.kind.softDropFactor) {
               body.state = 1;
            } else if (factor <= body.kind.hardDropFactor) {
               body.state = 2;
            } else if (factor <= body.kind.comboFactor) {
               body.state = 3;
            } else {
               body.state = 0;
            }
         } else {
            // Once the stun ends, firing and attacking are re-armed and the countdown to the next
            // refill begins.
            body.state = 0;
            body.canFire = true;
            body.attackUsed = false;

            this.idleTimer += dt;
            if (this.idleTimer >= this.idleInterval) {
               idleTimer = 0.0f;
               body.stunTimer = body.kind.levelFactor;
               idleInterval = RandomUtil.randomFloatRange(1.0f, 2.0f);
            }
         }
      }

      // IDLE draws with zero time, so the animation holds its frame.
      if (state == WalkerState.IDLE) animator.draw(0.0f);
      else animator.draw(dt);
   }

   @Override
   public final void setPosition(float x, float y) {
      super.setPosition(x, y);
      // The frame sprite uses scale times 4, so x 10 at scale 1 lands at 40.
      frameSprite.setCenter(scale * x * 4f, scale * y * 4f);

      if (this.body != null) {
         if (this.body.dir == 1) {
            this.body.setPosition(x - 1, y + 4);
         } else {
            this.body.setPosition(x + 1, y + 4);
         }
      }
   }

   @Override
   public final void setSize(float w, float h) {
      super.setSize(w, h);
      frameSprite.setSize(scale * w * 4f, scale * h * 4f);
   }
}
