/*
 * Draws a held item rotated to the mover's velocity. During the countdown, only the particles are
 * drawn, rotated about the frame's centre. Afterwards, it draws the shadow, then a hand rotated
 * about the mover's mid-height, then the frame on top. draw calls Effect.update itself, and the
 * entity must be a TileMover.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class RotatingEffect extends Effect {
   TextureRegion hand;
   
   public RotatingEffect(PhysicsEntity e, TextureRegion frame,
         TextureRegion shadow, TextureRegion hand,
         Array<Particle> particles) {
      super(e);
      this.frame = frame;
      this.shadow = shadow;
      this.hand = hand;
      this.particles = Particle.copyAll(particles);
   }
   
   @Override
   public void update(float delta) {
      super.update(delta);
   }
   
   @Override
   public void draw(float delta) {
      super.update(delta);
      float angle = MathUtils.atan2(mover.velocityY, mover.velocityX) *
            MathUtils.radiansToDegrees;
      float x = mover.posX - frame.getRegionWidth()/2.0f;
      float y = mover.posY - frame.getRegionHeight();
      if (timeLeft > 0) {
         int w = frame.getRegionWidth(), h = frame.getRegionHeight();
         Particle.drawRotated(particles, x, y, w, w/2.0f, h/2.0f,
               angle);
      }
      else {
         boolean flip = mover.facing != 1;
         if (shadow != null) {
            // The shadow uses the frame's half sizes as its origin, so it turns about the same
            // point as the frame.
            RenderUtils.drawRegionTransformed(shadow,
                  x-0.25f,
                  y-0.125f,
                  shadow.getRegionWidth(), shadow.getRegionHeight(),
                  frame.getRegionWidth()/2.0f, frame.getRegionHeight()/2.0f,
                  angle);
         }
         // The hand's offset depends on facing. With posX 20 and halfWidth 4, facing 1 gives hx =
         // 20 + (-8 - 4) = 8. Facing -1 gives hx = 20 - (3 - 4) = 21.
         float offset = (flip)?3.0f:-8.0f;
         float hx = mover.posX+mover.facing*(offset-mover.halfWidth);
         float hy = mover.posY - hand.getRegionHeight();
         // The origin is given relative to hx and hy, so the hand turns about (posX, posY -
         // height/2), and its width of facing times 11 mirrors it.
         RenderUtils.drawRotatedRegion(hand, hx, hy,
               mover.posX-hx, mover.posY-mover.height/2.0f-hy,
               mover.facing*11, hand.getRegionHeight(), angle, flip);
         RenderUtils.drawRegionTransformed(frame, x, y,
               frame.getRegionWidth(), frame.getRegionHeight(),
               frame.getRegionWidth()/2.0f, frame.getRegionHeight()/2.0f,
               angle);
      }
   }
}
