/*
 * Base class for effects attached to a TileMover entity. reset starts a countdown from duration,
 * and countDown uses it up while advancing any particles. update forwards to the EntityView update
 * only after the countdown has run out and while the mover's health is above zero.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.entity2.TileMover;

public abstract class Effect extends EntityView {
   public float duration = 1.0f;
   public float timeLeft = 0.0f;
   public TextureRegion shadow;
   public TileMover mover;
   
   Effect(PhysicsEntity e) {
      super(e);
      mover = (TileMover)e;
   }
   
   public void reset() {
      timeLeft = duration;
   }
   
   @Override
   public void update(float delta) {
      if (timeLeft > 0 || mover.health <= 0) return;
      super.update(delta);
   }
   
   public boolean countDown(float delta) {
      // If delta is not smaller than timeLeft, it returns false and leaves timeLeft unchanged; for
      // example, 0.01 left with delta 0.016 stays 0.01.
      if (timeLeft > delta) {
         timeLeft -= delta;
         if (particles != null) {
            for (Particle p : particles) {
               p.update(delta);
            }
         }
         return true;
      }
      return false;
   }
}
