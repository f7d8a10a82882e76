/*
 * Draws a coin and its shadow from a RisingItem, with every position and scale multiplied by
 * pixelScale. While the item's timer is zero or less, the shadow is recentred and drawn before the
 * coin. While the timer runs, the coin fades and grows by a progress value instead. That value
 * comes from the item's own rise progress, or, when it is not rising, from how close it is to its
 * target. Nothing is drawn once health is zero or less.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.entity2.RisingItem;

public final class CoinView extends EntityView {
   float elapsed = 0.0f;
   
   RisingItem item;
   Sprite coinSprite;
   Sprite shadowSprite;
   
   float pixelScale = 4.0f;
   
   /**
    * As progress goes from 0 to 1, alpha goes from fadeFrom to fadeTo and scale from scaleFrom to
    * scaleTo, both through interpolation.
    */
   float fadeFrom = 1, fadeTo = 0;
   Interpolation interpolation = Interpolation.linear;
   float scaleFrom = 1.f, scaleTo = 1.5f;
   
   CoinView(PhysicsEntity e) {
      super(e);
      
      item = (RisingItem)e;
      coinSprite = new Sprite(EffectAtlas.coinRegion);
      coinSprite.setScale(scaleFrom*pixelScale);
      coinSprite.setOriginCenter();
      // The coin is centred half the item's height below posY, and the shadow sits a further 0.25
      // left and down.
      coinSprite.setCenter(item.posX*pixelScale,
            (item.posY-item.height/2.0f)*pixelScale);
      
      shadowSprite = new Sprite(EffectAtlas.coinShadowRegion);
      shadowSprite.setScale(scaleFrom*pixelScale);
      shadowSprite.setOriginCenter();
      shadowSprite.setCenter((item.posX-0.25f)*pixelScale,
            (item.posY-item.height/2.0f-0.25f)*pixelScale);
   }
   
   @Override
   public void update(float delta) {}
   
   @Override
   public void dispose() {
      super.dispose();
   }
   
   @Override
   public void draw(float delta) {
      if (item.health <= 0) {
         return;
      }
      
      // A break out of the fade block skips the alpha and scale updates, so the coin keeps
      // whatever alpha and scale it was last given.
      float progress = 1;
      if (item.timer <= 0.0f) {
         shadowSprite.setCenter((item.posX-0.25f)*pixelScale,
               (item.posY-item.height/2.0f-0.25f)*pixelScale);
         shadowSprite.draw(RenderUtils.spriteBatch);
      }
      else fade: {
         if (item.rising) {
            progress = item.progress;
         }
         else {
            // fade only within 2.5 units of the target on both axes
            float dist = Math.abs(item.targetX-item.posX);
            // Written as a negated comparison, so a NaN distance also leaves the block.
            if (!(dist <= 2.5f)) break fade;
            float distY = Math.abs(item.targetY-item.posY);
            if (!(distY <= 2.5f)) break fade;
            // Uses the nearer axis. For example, dist 2.0 and distY 0.5 give 1 - 0.5/2.5 = 0.8, so
            // linear interpolation yields alpha 0.2 and scale 1.4.
            float closeness = 1.0f-Math.min(dist, distY)/2.5f;
            if (closeness < 0.0f) progress = 0.0f;
            else if (!(closeness > 1.0f)) progress = closeness;
         }
         
         float alpha = interpolation.apply(fadeFrom, fadeTo, progress);
         float scale = interpolation.apply(scaleFrom, scaleTo, progress);
         coinSprite.setAlpha(alpha);
         coinSprite.setScale(scale*pixelScale);
      }
      
      coinSprite.setCenter(item.posX*pixelScale,
            (item.posY-item.height/2.0f)*pixelScale);
      coinSprite.draw(RenderUtils.spriteBatch);
   }
}
