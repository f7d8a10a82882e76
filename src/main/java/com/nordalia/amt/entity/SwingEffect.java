/*
 * Draws an item held at the mover's side without rotation. During the countdown, the particles are
 * drawn mirrored by facing. Afterwards, it draws the shadow, then the hand, then the frame on top.
 * The y anchor is the frame height below posY, plus offsetY/4.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class SwingEffect extends Effect {
   TextureRegion hand;
   
   public SwingEffect(PhysicsEntity e, TextureRegion frame,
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
      float offY = -frame.getRegionHeight() +
            offsetY / 4.0f;
      // With posX 20 and halfWidth 4, x is 16 for facing 1 and 24 for facing -1, and a negative
      // width then draws leftward from x.
      float x = mover.posX + mover.facing*(-mover.halfWidth);
      float y = mover.posY + offY;
      if (timeLeft > 0) {
         Particle.drawMirrored(particles, x, y,
               mover.facing*frame.getRegionWidth());
      }
      else {
         boolean flip = mover.facing != 1;
         if (shadow != null) {
            RenderUtils.drawRegionAt(shadow, x-0.25f,
                  y-0.125f,
                  mover.facing*shadow.getRegionWidth(),
                  shadow.getRegionHeight());
         }
         // The hand is 9 wide and starts 8 left of x when facing right, or 1 left when flipped;
         // with x 16 it spans 8 to 17.
         RenderUtils.drawFlippedRegion(hand, x+((flip)?-1:-8),
               y, 9.0f, hand.getRegionHeight(), true, flip);
         RenderUtils.drawRegionAt(frame, x, y,
               mover.facing*frame.getRegionWidth(), frame.getRegionHeight());
      }
   }
}
