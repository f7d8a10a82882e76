/*
 * Once a 0.6-second countdown has run out, draws the stored frame spinning at 720 degrees per
 * second, with width, position and angle mirrored by facing. Nothing is drawn while time remains.
 * draw calls update itself.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class SpinEffect extends Effect {
   float angle = 0.0f;
   TextureRegion region;
   
   public SpinEffect(PhysicsEntity e, TextureRegion frame) {
      super(e);
      duration = 0.6f;
      region = frame;
   }
   
   @Override
   public void update(float delta) {
      super.update(delta);
      if (!(timeLeft > 0)) {
         frame = region;
         angle += 720.0f*delta;
         // A single subtraction keeps the angle below 360 while each step adds less than 360, that
         // is, for delta below 0.5; for example, 350 plus 12 becomes 2.
         if (angle >= 360.0f) angle -= 360.0f;
      }
   }
   
   @Override
   public void draw(float delta) {
      update(delta);
      if (!(timeLeft > 0)) {
         float mx = mover.posX, my = mover.posY;
         float px = mx-frame.getRegionWidth()/2.0f,
               py = my-frame.getRegionHeight();
         int w = frame.getRegionWidth(), h = frame.getRegionHeight();
         RenderUtils.drawRegionScaled(frame,
               px+((mover.facing!=1)?w:0), py, mover.facing*w, h,
               mover.facing*angle);
      }
   }
   
   @Override
   public boolean countDown(float delta) {
      if (timeLeft > delta) {
         timeLeft -= delta;
         return true;
      }
      return false;
   }
}
