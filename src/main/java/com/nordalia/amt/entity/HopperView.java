/*
 * An effect bound to a physics entity whose particles use the actor's Tail0Proj frames. reset
 * spawns the burst particles; update advances the effect and, once timeLeft is no longer positive,
 * switches frame to the trail region and recycles or adds sparks; draw calls update itself before
 * drawing the sparks and either the bursts or the trail. Because draw runs update, a caller that
 * also calls update advances the spark timer twice per frame. All particles come from
 * Particle.POOL.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Queue;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.PhysicsEntity;

/**
 * Reset throws a burst of 10 particles. After the countdown, a spark is spawned behind the mover
 * every 0.06 s and the trail region is drawn.
 */
public final class HopperView extends Effect {
   /**
    * Time carried toward the next spark; update leaves it below 0.06 after each spawn.
    */
   float spawnTimer = 0.0f;
   Array<AnimatedActor.Frame> frames;
   
   public Array<Particle> bursts;
   /**
    * Sparks are only ever added at the back, so the head is always the oldest.
    */
   public Queue<Particle> sparks;
   TextureRegion trailRegion;
   
   public HopperView(PhysicsEntity e, TextureRegion region,
         AnimatedActor act) {
      super(e);
      duration = 0.6f;
      frames = act.getAnimation(ActorState.Tail0Proj);
      trailRegion = region;
      sparks = new Queue<>();
      // Seed particle with a 0.3 s lifetime and no life left, so draw skips it.
      Particle p = newParticle(1.0f * 3.0f/10.0f);
      p.lifeRemaining = 0.0f;
      // With one entry present, first() in update never meets an empty queue; recycling removes
      // one and adds one, so the queue never shrinks.
      sparks.addLast(p);
      bursts = new Array<>();
   }
   
   /**
    * Pooled particle using the Tail0Proj animation. The argument sets lifeTime.
    */
   private Particle newParticle(float lifeTime) {
      // Resets the pooled particle's colour, frames and frame index so nothing from its last use
      // carries over; computeFrameDuration runs only after the frames are set.
      Particle p = Particle.POOL.obtain();
      p.sprite.setColor(Color.WHITE);
      p.lifeTime = lifeTime;
      p.frameIndex = 0;
      p.frames.clear();
      p.frames.add(frames);
      p.computeFrameDuration();
      return p;
   }
   
   @Override
   public void reset() {
      super.reset();
            
      // Every reset adds ten more particles to bursts, each living for duration, 0.6 s as set in
      // the constructor.
      for (int i=0; i < 10; ++i) {
         Particle newPart = newParticle(duration);
         // Bursts start 2 units ahead in the facing direction, while sparks start 4 units behind.
         newPart.originX = mover.posX +
               RandomUtil.randomIntRange(-2, 2) +
               mover.facing*2.0f;
         newPart.originY = mover.posY-mover.height/2.0f-1.0f +
               RandomUtil.randomIntRange(-2, 2);
         newPart.setEffect(0, Particle.Effect.STILL);
         // amount lies between 33 and 66. velX and velY split it before the sign flips: amount 40
         // with x 15 gives y 25.
         float amount = 3.3f * RandomUtil.randomFloatRange(10.0f, 20.0f);
         float x = RandomUtil.randomFloat(amount);
         float y = amount - x;
         // The two signs are picked independently, so bursts spread into all four diagonal
         // directions.
         if (!RandomUtil.randomBoolean()) x = -x;
         newPart.velX = x;
         if (!RandomUtil.randomBoolean()) y = -y;
         newPart.velY = y;
         // Acceleration opposes velocity at 30%, slowing the particle down.
         newPart.accelX = -newPart.velX * 0.3f;
         newPart.accelY = -newPart.velY * 0.3f;
         bursts.add(newPart);
      }
   }
   
   @Override
   public void update(float delta) {
      super.update(delta);
      if (!(timeLeft > 0)) {
         frame = trailRegion;
         // At 60 frames a second, a delta of about 0.0167 reaches 0.06 on the fourth frame and
         // leaves about 0.0067, so a spark appears about every fourth frame and, with a 0.3 s
         // life, about five are alive at once.
         float spawnTime = 0.06f;
         spawnTimer += delta;
         // All accumulated time is drained, but only one spark spawns per update. For example,
         // 0.15 s leaves 0.03 and yields a single spark.
         if (spawnTimer >= spawnTime) {
            do {
               spawnTimer -= spawnTime;
            } while (spawnTimer >= spawnTime);
            // Only the head is checked: it is the oldest spark and, since all sparks share one
            // lifetime, the first to run out.
            Particle newPart;
            // recycle a spent spark, else create a new one
            if (sparks.first().lifeRemaining <= 0.0f) {
               newPart = sparks.removeFirst();
            }
            else {
               newPart = newParticle(1.0f * 3.0f/10.0f);
            }
            newPart.originX = mover.posX +
                  RandomUtil.randomIntRange(-2, 2) -
                  mover.facing*4.0f;
            newPart.originY = mover.posY-mover.height/2.0f-1.0f +
                  RandomUtil.randomIntRange(-2, 2);
            newPart.setEffect(0, Particle.Effect.STILL);
            // Takes 10% of the mover's velocity plus a jitter of ±6.
            newPart.velX = 0.1f*mover.velocityX +
                  RandomUtil.randomIntRange(-6, 6);
            newPart.velY = 0.1f*mover.velocityY +
                  RandomUtil.randomIntRange(-6, 6);
            sparks.addLast(newPart);
         }
      }
   }
   
   @Override
   public void draw(float delta) {
      update(delta);
      int i;
      Particle part;
      for (i=0; i < sparks.size; ++i) {
         part = sparks.get(i);
         // Spent particles stay in the list and are skipped.
         if (part.lifeRemaining <= 0.0f) continue;
         part.update(delta);
         part.draw();
      }
      // Bursts are shown only during the countdown; the trail region is shown only after it.
      if (timeLeft > 0) {
         for (i=0; i < bursts.size; ++i) {
            part = bursts.get(i);
            if (part.lifeRemaining <= 0.0f) continue;
            part.update(delta);
            part.draw();
         }
      }
      else {
         float mx = mover.posX, my = mover.posY;
         // The trail region is centred on posX and spans from posY minus its height to posY.
         float px = mx-frame.getRegionWidth()/2.0f,
               py = my-frame.getRegionHeight();
         RenderUtils.drawRegion(frame, px, py);
      }
   }
   
   @Override
   public boolean countDown(float delta) {
      // Subtracts delta only while more than delta remains; on the last step it returns false and
      // leaves timeLeft as it is.
      if (timeLeft > delta) {
         timeLeft -= delta;
         return true;
      }
      return false;
   }
}
