/*
 * Draws a projectile rotated to face its direction of travel. While countdown time is left, the
 * copied particles are drawn with that rotation. Once the time has run out, the optional shadow is
 * drawn first and then the frame, so the frame covers it. draw itself calls Effect.update each
 * frame. The constructor casts the entity to BounceShot, and Effect's constructor casts it to
 * TileMover, so the entity must be both.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.BounceShot;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class BounceShotEffect extends Effect {
   BounceShot shot;
   
   public BounceShotEffect(PhysicsEntity e, TextureRegion frame,
         TextureRegion shadow,
         Array<Particle> particles) {
      super(e);
      shot = (BounceShot)e;
      this.shadow = shadow;
      this.frame = frame;
      this.particles = Particle.copyAll(particles);
   }
   
   @Override
   public void update(float delta) {
      super.update(delta);
   }
   
   @Override
   public void draw(float delta) {
      super.update(delta);
      // atan2 of the velocity gives the heading in radians, converted to degrees; for example,
      // velocity (0, 1) gives 90.
      float angle = MathUtils.atan2(mover.velocityY, mover.velocityX) *
            MathUtils.radiansToDegrees;
      // Centres the frame on posX and places its top edge at posY, since the region spans y to y
      // plus its height.
      float x = mover.posX - frame.getRegionWidth()/2.0f;
      float y = mover.posY - frame.getRegionHeight();
      if (timeLeft > 0) {
         int w = frame.getRegionWidth(), h = frame.getRegionHeight();
         Particle.drawRotated(particles, x, y, w, w/2.0f, h/2.0f,
               angle);
      }
      else {
         if (shadow != null) {
            // The shadow is shifted 0.25 left and 0.125 down, and it rotates about its own centre.
            RenderUtils.drawRegionTransformed(shadow,
                  x-0.25f,
                  y-0.125f,
                  shadow.getRegionWidth(), shadow.getRegionHeight(),
                  shadow.getRegionWidth()/2.0f, shadow.getRegionHeight()/2.0f,
                  angle);
         }
         RenderUtils.drawRegionTransformed(frame, x, y,
               frame.getRegionWidth(), frame.getRegionHeight(),
               frame.getRegionWidth()/2.0f, frame.getRegionHeight()/2.0f,
               angle);
      }
   }
}
