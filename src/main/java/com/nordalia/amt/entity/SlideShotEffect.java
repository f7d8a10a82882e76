/*
 * Draws a spinning slide projectile. update adds 720 degrees per second to angle while health is
 * above zero, and draw calls update itself. The width, origin and spin are all mirrored by facing.
 * During the countdown, particles are drawn; afterwards, the shadow and then the frame. The
 * vertical rotation origin is the frame height minus the mean of topHeight and bottomHeight; for
 * example, height 16 with 4 and 8 gives 10.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.entity2.SlideShot;

public final class SlideShotEffect extends Effect {
   SlideShot shot;
   float angle;
   int topHeight, bottomHeight;
   
   public SlideShotEffect(PhysicsEntity e, TextureRegion frame,
         TextureRegion shadow,
         Array<Particle> particles, int topHeight, int btmHeight) {
      super(e);
      shot = (SlideShot)e;
      this.shadow = shadow;
      this.frame = frame;
      this.particles = Particle.copyAll(particles);
      angle = 0;
      this.topHeight = topHeight;
      bottomHeight = btmHeight;
   }
   
   @Override
   public void update(float delta) {
      if (mover.health <= 0) return;
      super.update(delta);
      // For example, a delta of 1/60 adds 12 degrees.
      angle += 720.0f*delta;
   }
   
   @Override
   public void draw(float delta) {
      update(delta);
      // This local copy flips the spin direction for facing -1, leaving the stored angle
      // untouched.
      float angle = this.angle * mover.facing;
      // Subtracting facing times half the width keeps the frame centred either way, because a
      // negative width draws leftward from x.
      float x = mover.posX - mover.facing*frame.getRegionWidth()/2.0f;
      float y = mover.posY - frame.getRegionHeight();
      float oY = frame.getRegionHeight() -
            (topHeight+bottomHeight)/2.0f;
      if (timeLeft > 0) {
         Particle.drawRotated(particles, x, y,
               mover.facing*frame.getRegionWidth(),
               mover.facing*frame.getRegionWidth()/2.0f,
               oY, angle);
      }
      else {
         if (shadow != null) {
            RenderUtils.drawRegionTransformed(shadow,
                  x-0.25f,
                  y-0.125f,
                  mover.facing*shadow.getRegionWidth(),
                  shadow.getRegionHeight(),
                  mover.facing*shadow.getRegionWidth()/2.0f, oY,
                  angle);
         }
         RenderUtils.drawRegionTransformed(frame,
               x, y,
               mover.facing*frame.getRegionWidth(), frame.getRegionHeight(),
               mover.facing*frame.getRegionWidth()/2.0f, oY,
               angle);
      }
   }
}
