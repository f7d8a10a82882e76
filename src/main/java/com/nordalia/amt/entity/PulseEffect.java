/*
 * Shows a frame flipped to the mover's facing once a 0.6-second countdown has run out; nothing is
 * drawn while time remains. update swaps in the stored region after the countdown, and draw calls
 * update itself. countDown here does not advance particles.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class PulseEffect extends Effect {
   TextureRegion region;
   
   public PulseEffect(PhysicsEntity e, TextureRegion frame) {
      super(e);
      duration = 0.6f;
      region = frame;
   }
   
   @Override
   public void update(float delta) {
      super.update(delta);
      if (!(timeLeft > 0)) frame = region;
   }
   
   @Override
   public void draw(float delta) {
      update(delta);
      if (!(timeLeft > 0)) {
         float mx = mover.posX, my = mover.posY;
         float px = mx-frame.getRegionWidth()/2.0f,
               py = my-frame.getRegionHeight();
         int w = frame.getRegionWidth(), h = frame.getRegionHeight();
         // With facing -1, the width is negative and x is shifted by w; for example, px 10 and w
         // 16 draw from 26 with width -16, covering 10 to 26.
         RenderUtils.drawRegionAt(frame,
               px+((mover.facing!=1)?w:0), py, mover.facing*w, h);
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
