/*
 * Draws a piece in one of three ways: as a plain region, as mirrored or rotated particles, or, in
 * tiled mode, by spawning pooled one-pixel particles into the free cells of a 128 by 128 wrapping
 * grid. Subclasses fill particlesByRegion in spawnParticles, which resetTimer calls right after
 * restarting the timer. countDown then advances those particles while the timer runs. The shadow,
 * timer and inMotion values decide whether particles or the plain region are drawn. The spin
 * decides between unrotated and rotated drawing. dispose runs initialize after the parent dispose.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.PhysicsEntity;

public abstract class ParticleSprite extends AnimatedSprite {
   public boolean shadow;
   public boolean tiled = false;
   public float tint = Color.WHITE.toFloatBits();
   
   public Array<Particle> spawned = null;
   public IntSet occupied = null;
   public float dissolveTime = 0, burstTimer = 0;
   public int dissolveStep = 0;
   public boolean inMotion = false;
   public boolean burstDone = false;
   
   /**
    * Particle lists keyed by region, filled by spawnParticles and drawn in place of the region
    * while the timer runs or the sprite is in motion.
    */
   ObjectMap<TextureRegion, Array<Particle>> particlesByRegion =
         new ObjectMap<>();
   
   public ParticleSprite(PhysicsEntity e) {
      super(e);
   }
   
   public abstract void spawnParticles();
   
   public final void drawParticles(TextureRegion region) {
      // With offsets 0 and 7, py works out to posY - 8 + offsetY/4.
      drawParticlesAt(region, 0.0f, 7.0f);
   }
   
   public final void drawParticlesAt(TextureRegion region, float dx, float dy) {
      if (region == null) return;
      
      // dir mirrors the horizontal offset; with posX 10, halfWidth 4 and dx 0, px is 6 for dir 1
      // and 14 for dir -1.
      float px = data.posX + data.dir*(dx-data.halfWidth);
      float py = 7.0f-dy+data.posY-8.0f +
            offsetY / 4.0f;
      if (shadow) {
         px -= 0.25f;
         py -= 0.25f;
      }
      
      // Tiled mode needs piece to be a PixelSprite and spawned and occupied to be set. The spin is
      // zeroed while particles are placed and restored afterwards.
      if (tiled) {
         float spin = data.spin;
         data.spin = 0;
         PixelSprite ps = (PixelSprite)piece;
         Array<Particle> particles = ps.
               partsByRegion.get(region);
         Particle newPart, part;
         if (particles != null) {
            for (int i = 0; i < particles.size; ++i) {
               part = particles.get(i);
               int px1 = (int)(part.posX+px);
               int py1 = (int)(part.posY+py);
               // wrap into the 128x128 grid and pack both coordinates into one key
               int x = px1%128;
               int y = py1%128;
               if (x < 0) x += 128;
               if (y < 0) y += 128;
               int key = x<<16 | (y&0xFFFF);
               // Only the first particle landing in a cell spawns a pixel; later particles that
               // hit an occupied key are skipped.
               if (!occupied.contains(key)) {
                  occupied.add(key);
                  newPart = Particle.POOL.obtain();
                  newPart.sprite.setPackedColor(tint);
                  newPart.lifeTime = 1;
                  newPart.frameIndex = 0;
                  newPart.frames.clear();
                  Array<AnimatedActor.Frame> frames = new Array<>();
                  frames.add(new AnimatedActor.Frame(EffectAtlas.pixelRegion, 1));
                  newPart.frames.add(frames);
                  newPart.computeFrameDuration();
                  // The origin is mirrored by dir around px, so pixels keep the piece's facing.
                  newPart.originX = data.dir*(part.posX+0.5f)+
                        px-0.125f;
                  newPart.originY = part.posY+py+0.375f;
                  newPart.setEffect(0, Particle.Effect.FREEZE);
                  spawned.add(newPart);
               }
            }
         }
         data.spin = spin;
      }
      else if (data.spin % 360 == 0 || MatchStage.unitKilled) {
         // Shadows and a finished timer outside a motion draw the plain region. Otherwise the region's
         // particles are drawn, and nothing is drawn if none were spawned for it.
         if (shadow || (!(timer > 0) && !inMotion)) {
            RenderUtils.drawRegionAt(region, px, py,
                  data.dir*region.getRegionWidth(), region.getRegionHeight());
         }
         else {
            Array<Particle> particles = particlesByRegion.get(
                  region);
            if (particles != null) {
               Particle.drawMirrored(particles, px, py,
                     data.dir*region.getRegionWidth());
            }
         }
      }
      else {
         if (shadow || (!(timer > 0) && !inMotion)) {
            float x = data.posX;
            float y = data.posY-data.height/2.0f +
                  offsetY / 4.0f;
            if (shadow) {
               y -= 0.25f;
               x -= 0.25f;
            }
            // The rotation origin is given relative to px and py, so the region turns about the
            // point (posX, posY - height/2 + offsetY/4), shifted with the shadow.
            RenderUtils.drawRegionTransformed(region, px, py,
                  data.dir*region.getRegionWidth(),
                  region.getRegionHeight(),
                  x-px, y-py, data.dir*data.spin);
         }
         else {
            Array<Particle> particles = particlesByRegion.get(
                  region);
            if (particles != null) {
               Particle.drawRotated(particles, px, py,
                     data.dir*region.getRegionWidth(),
                     data.posX-px,
                     data.posY-data.height/2.0f+offsetY/4.0f-py,
                     data.dir*data.spin);
            }
         }
      }
   }
   
   @Override
   public final void dispose() {
      super.dispose();
      initialize();
   }
   
   @Override
   public final boolean countDown(float delta) {
      // As in Effect, when delta is not smaller than timer, the timer is left as is and the
      // particles are not advanced.
      if (timer > delta) {
         timer -= delta;
         for (Array<Particle> newParts : particlesByRegion.values(
               )) {
            for (Particle p : newParts) {
               p.update(delta);
            }
         }
         return true;
      }
      return false;
   }
   
   /**
    * The timer is set before spawnParticles, which rebuilds the per-region particles from scratch.
    */
   @Override
   public final void resetTimer() {
      timer = resetTime;
      spawnParticles();
   }
}
