/*
 * Picks and draws an enemy's animation frame from the physics entity's flags and timers, using
 * frame lists from the attached AnimatedActor. Each update resolves one ActorState by priority:
 * dying first, then hurtTimer, the two air states, walking, idle, and plain Idle when nothing else
 * applies. It then turns a timer into a frame index. A hurt entity keeps a frozen frame with an
 * ice brick drawn over it. resetTimer chooses a hit timer and copies a particle set, countDown
 * advances both, and draw shows only those particles while the timer is positive. initialize hands
 * the particles back.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.game2.MainGame;
import com.nordalia.a.terrain.BlockTiles;

public final class EnemyAnimator extends AnimatedSprite {
    /**
     * This field initializer runs after the super call, so piece is already assigned. Any piece
     * that is not an AnimatedActor fails this cast.
     */
    AnimatedActor actor = (AnimatedActor) piece;

    ObjectMap<ActorState, Array<AnimatedActor.Frame>> animations = actor.animations;
    TextureRegion lastRegion;

    /**
     * speedScale converts speed above unitSize into seconds cut from the walk cycle. walkDuration
     * is recomputed on every walking update, while idleDuration stays fixed.
     */
    float speedScale;
    float speedRange;
    float idleDuration = 1.5f;
    float walkDuration = 0.7f;

    /**
     * These flags are filled once in the constructor, so update never queries the map for optional
     * states.
     */
    boolean hasStun = false;
    boolean hasSliding = false;
    boolean hasKick = false;
    boolean hasPie = false;

    boolean hasFireWalk = false;
    boolean hasFireJump = false;
    boolean hasFireRotate = false;

    ActorState actorState;
    Array<Particle> hitParticles;

    public EnemyAnimator(PhysicsEntity owner) {
        super(owner);

        // The view starts on the first Idle frame, so every actor needs a non-empty Idle list.
        frame = animations.get(ActorState.Idle).get(0).region;

        // walk cycle duration depends on velocity
        speedRange = actor.walkSpeed - actor.jumpSpeed;
        float speedDiff = actor.dropSpeedNormal - actor.unitSize;
        // speedScale is (walkSpeed - jumpSpeed) / (dropSpeedNormal - unitSize), or 0 when the
        // divisor is 0. walkSpeed 1, jumpSpeed 0.5, dropSpeedNormal 4 and unitSize 2 give 0.25.
        speedScale = speedDiff == 0 ? 0 : speedRange / speedDiff;

        hasStun = hasAnimation(ActorState.Stun);
        hasSliding = hasAnimation(ActorState.Sliding);
        hasKick = hasAnimation(ActorState.Kick);
        hasPie = hasAnimation(ActorState.Pie);

        hasFireWalk = hasAnimation(ActorState.FireWalk);
        hasFireJump = hasAnimation(ActorState.FireJump);
        hasFireRotate = hasAnimation(ActorState.FireRotate);

        resetTime = 1f;
        hitParticles = null;
    }

    /**
     * This is true only when the state has a non-null, non-empty frame list.
     */
    private boolean hasAnimation(ActorState state) {
        Array<AnimatedActor.Frame> frames = animations.get(state);
        return (frames != null && frames.size > 0);
    }

    @Override
    public final void update(float dt) {
        // super.update runs first, so the flags and timers read below are the ones it leaves
        // behind.
        super.update(dt);

        // The first hurt update latches the current frame and returns. Later hurt updates return
        // at once, so the pose stays frozen until hurt clears, which drops the latched frame.
        if (!data.hurt) lastRegion = null;
        if (data.hurt) {
            if (lastRegion != null) return;

            if (frame != null) {
                lastRegion = frame;
                return;
            }
        } else if (cooldownTimer > 0.1f) return;

        // scale and offsetY are reset on every pass. A dying entity gets an offsetY of 4, and the
        // hurtTimer branch adds -4.
        scale = 1f;
        offsetY = (data.dying ? 4f : 0);
        actorState = ActorState.Idle;

        // Sliding needs both Stun and Sliding frames plus dashing, Stun needs only Stun frames,
        // and any other dying actor falls back to Hurt.
        if (data.dying) {
            if (hasStun) {
                if (data.dashing && hasSliding) {
                    actorState = ActorState.Sliding;
                } else actorState = ActorState.Stun;
            } else actorState = ActorState.Hurt;
        }

        else if (data.hurtTimer > 0) {
            if (hasKick) {
                // hurtTimer only counts down inside this branch. Once it reaches zero or below, the
                // branch is skipped.
                data.hurtTimer -= dt;
                actorState = ActorState.Kick;
                offsetY += -4f;
            } else {
                data.hurtTimer -= dt;
                actorState = ActorState.JumpUp;
                offsetY += -4f;
            }
        }
        // fire rotate check takes precedence over fire jump
        else if (animState == AnimState.STATE_THREE) {
            // data.state 0 keeps the plain jump pose. A non-zero state picks FireRotate when
            // spinning and frames exist, then FireJump, then FireIdle.
            if (data.state == 0) {
                actorState = ActorState.JumpUp;

            } else {
                if (hasFireRotate && data.spin != 0) {
                    actorState = ActorState.FireRotate;

                } else if (hasFireJump) {
                    actorState = ActorState.FireJump;

                } else {
                    actorState = ActorState.FireIdle;
                }
            }
        } else if (animState == AnimState.STATE_FOUR) { // falling
            if (data.state == 0) {
                actorState = ActorState.JumpDown;

            } else {
                if (hasFireRotate && data.spin != 0) {
                    actorState = ActorState.FireRotate;

                } else if (hasFireJump) {
                    actorState = ActorState.FireJump;

                } else {
                    actorState = ActorState.FireIdle;
                }
            }
        } else if (walkTimer > 0) {
            if (data.state == 0) {
                actorState = ActorState.Walk;
            } else {
                if (hasFireWalk) {
                    actorState = ActorState.FireWalk;

                } else actorState = ActorState.FireIdle;
            }

            // walk cycle gets shorter as speed rises
            float reduction = Math.abs(data.velocityX) - actor.unitSize;
            // Example: min 2, speedScale 0.25, |velocityX| 4 gives 0.5, so walkDuration =
            // walkSpeed - 0.5. Speeds below min make the cycle longer than
            // walkSpeed.
            reduction *= speedScale;

            walkDuration = actor.walkSpeed - reduction;

            // Wraps by one cycle only. If walkTimer is still past walkDuration, the index clamp
            // below holds the last frame.
            if (walkTimer > walkDuration) {
                walkTimer -= walkDuration;
            }

        } else if (idleTimer > 0) {
            if (data.state == 0) {
                actorState = ActorState.Idle;
            } else {
                actorState = ActorState.FireIdle;
            }

            // idle animation
            if (idleTimer > idleDuration) {
                idleTimer -= idleDuration;
            }
        }

        // These states come only from branches where data.state is non-zero. State 1 picks index
        // 0, and state 5 with 3 frames clamps to index 2.
        if (actorState == ActorState.FireIdle || actorState == ActorState.FireJump) {
            Array<AnimatedActor.Frame> frames = animations.get(actorState);
            int frameIndex = data.state - 1;

            frameIndex = frameIndex >= frames.size ? frames.size -1 : frameIndex;
            frame = frames.get(frameIndex).region;

        } else if (actorState == ActorState.Idle) {
            Array<AnimatedActor.Frame> frames = animations.get(actorState);
            // Example: idleDuration 1.5 with 3 frames gives 0.5 each. idleTimer 1.2 then picks
            // index 2.
            float frameDuration = idleDuration / frames.size; // each frame gets equal time

            int frameIndex = (int) (idleTimer / frameDuration);
            frameIndex = frameIndex >= frames.size ? frames.size -1 : frameIndex;
            frame = frames.get(frameIndex).region;

        } else if (actorState == ActorState.Walk || actorState == ActorState.FireWalk) {
            Array<AnimatedActor.Frame> frames = animations.get(actorState);
            // walkDuration 0.8 with 4 frames gives 0.2 each, so walkTimer 0.5 picks index 2.
            float frameDuration = walkDuration / frames.size; // each frame gets equal time

            int frameIndex = (int) (walkTimer / frameDuration);
            frameIndex = frameIndex >= frames.size ? frames.size -1 : frameIndex;
            frame = frames.get(frameIndex).region;

        } else if (actorState == ActorState.Stun || actorState == ActorState.Pie) {
            // Stun and Pie share the single first-frame pose with the remaining states: Sliding,
            // Hurt, Kick, JumpUp, JumpDown and FireRotate.
            frame = animations.get(actorState).get(0).region;

        } else frame = animations.get(actorState).get(0).region;

        // Execution reaches this point while hurt only if no frame existed at the latch check. The
        // frame chosen here is latched, so later hurt updates return early.
        if (data.hurt) lastRegion = frame;
    }

    @Override
    public final void draw(float dt) {

        // While the hit timer runs, only the particles are drawn, mirrored by dir. update is not
        // called, so the animation state holds still.
        if (timer > 0) {
            // With dir 1, posX 10 and halfWidth 3, x0 is 7, plus 2.25 gives 9.25.
            float x0 = data.posX + data.dir * (0 - data.halfWidth);
            float y0 = (data.posY + 0) - 2f * 4f + offsetY / 4f;

            x0 += 2.25f; y0 -= 11.75f;
            Particle.drawMirrored(hitParticles, x0, y0, data.dir * frame.getRegionWidth());

        } else {
            update(dt);

            if (data.hurt) {
                // lastRegion is read here, so it must already have been latched by update. This
                // path scales the region by 4 and by scale, unlike the normal path below.
                int width = (int) (lastRegion.getRegionWidth() * 4 * scale);
                int height = (int) (lastRegion.getRegionHeight() * 4 * scale);

                float x = (data.posX * 4f) - width/ 2 + offsetX;
                float y = (data.posY * 4f) - height + offsetY;

                // When dir is not 1, drawing starts at the right edge with a negative width, which
                // mirrors the frame in the same rectangle. The ice brick is then stretched over
                // that rectangle unmirrored.
                RenderUtils.drawRegionSized(lastRegion, data.dir != 1 ? x + width : x, y, data.dir != 1 ? -width : width, height);

                Sprite sp = BlockTiles.iceBrickSprite;
                sp.setPosition(x, y);
                sp.setSize(width, height);
                sp.setOriginCenter();
                sp.draw(RenderUtils.spriteBatch);

            } else if (cooldownTimer > 0.1f) return;
            else {
                // This path draws at raw region size in unscaled world coordinates and ignores
                // scale and offsets.
                int width = frame.getRegionWidth();
                int height = frame.getRegionHeight();

                float x = data.posX - (width/2);
                float y = data.posY - height;

                // A spin that is a multiple of 360, including 0, draws a flat frame mirrored by
                // width. Any other spin draws rotated by spin * dir without the width flip.
                if (data.spin % 360 == 0) {
                    RenderUtils.drawRegionAt(frame, data.dir != 1 ? x + width : x, y,
                            data.dir != 1 ? -width : width, height);
                } else {
                    RenderUtils.drawRegionScaled(frame, x, y, width, height, data.spin * data.dir);
                }
            }
        }
    }

    @Override
    public final void initialize() {
        // Pooled particles are returned and the list is dropped. A null or empty list is left as
        // it is.
        if (hitParticles != null && hitParticles.size > 0) {
            Particle.returnAll(hitParticles);
            hitParticles.clear();
            hitParticles = null;
        }
    }

    @Override
    public final boolean countDown(float dt) {
        // This returns true and advances every particle while more than one dt remains, so
        // hitParticles must be set whenever timer exceeds dt. Once timer is dt or less, it returns
        // false without changing anything.
        if (timer > dt) {
            timer -= dt;

            for (Particle p : hitParticles) {
                p.update(dt);
            }
            return true;
        }

        return false;
    }

    @Override
    public final void resetTimer() {
        // hurt is checked before state. Each branch pairs a timer with a fresh copy of a particle
        // set: 1 second of ice brick particles from the game cache, 0.4 of attack sprites, 1.5 of
        // hit sprites, or 1 of death or hit sprites.
        if (data.hurt) {
            timer = 1f;
            TextureRegion region = BlockTiles.iceBrickRegion;
            hitParticles = Particle.copyAll(MainGame.getCache().spriteAnimations.get(region));

        } else if (state == HitEvent.PROJECTILE) {
            timer = 0.4f;
            hitParticles = Particle.copyAll(actor.attackSprites);

        } else if (state == HitEvent.STOMP) {
            timer = 1.5f;
            hitParticles = Particle.copyAll(actor.hitSprites);
            // STOMP, KNOCK_LEFT and KNOCK_RIGHT share hitSprites and the 1.5 timer, and differ
            // only in the value passed to Particle.scaleAll: 0, -1 or 1.
            Particle.scaleAll(hitParticles, 0);

        } else if (state == HitEvent.KNOCK_LEFT) {
            timer = 1.5f;
            hitParticles = Particle.copyAll(actor.hitSprites);
            Particle.scaleAll(hitParticles, -1);

        } else if (state == HitEvent.KNOCK_RIGHT) {
            timer = 1.5f;
            hitParticles = Particle.copyAll(actor.hitSprites);
            Particle.scaleAll(hitParticles, 1);

        } else if (state == HitEvent.DEATH) {
            timer = 1f;
            hitParticles = Particle.copyAll(actor.deathSprites);

        } else {
            timer = 1f;
            hitParticles = Particle.copyAll(actor.hitSprites);
        }
    }
}
