/*
 * Particle sprite for a ParticlePiece. Each timer reset returns the previous particles to the pool
 * through initialize and puts a fresh copy of the piece's particles under its region. While the
 * timer runs, only the piece region is drawn, through drawParticles. After it runs out, the
 * backdrop is drawn as a shadow, then a dash streak when data.dashing is set, then the piece
 * region.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.GameAtlas;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class PieceParticleSprite extends ParticleSprite {
   ParticlePiece source;
   TextureRegion pixel;
   
   public PieceParticleSprite(PhysicsEntity e) {
      super(e);
      resetTime = 1.0f;
      // data.kind must be a ParticlePiece.
      source = (ParticlePiece)data.kind;
      frame = source.region;
      pixel = EffectAtlas.pixelRegions.get(1);
   }

   @Override
   public void spawnParticles() {
      initialize();
      particlesByRegion.put(source.region,
            Particle.copyAll(source.particles));
   }

   @Override
   public void update(float delta) {}

   @Override
   public void draw(float delta) {
      if (timer > 0) {
         shadow = false;
      }
      else {
         shadow = true;
         drawParticles(GameAtlas.backdrop);
         shadow = false;
         if (data.dashing) {
            // The streak is 12 wide and 8 tall, placed behind the entity by dir times its width;
            // with dir 1 and posX 20, it starts at 8.
            float w = 8 * 1.5f;
            float h = 8;
            float px = data.posX-data.dir*w;
            float py = data.posY-h;
            py += offsetY / 4.0f;
            RenderUtils.drawFlippedRegion(pixel, px, py,
                  data.dir*w, h, true, false);
         }
      }
      drawParticles(source.region);
   }
   
   @Override
   public void initialize() {
      // Also reached from ParticleSprite.dispose, and an empty map is left untouched.
      if (particlesByRegion != null && particlesByRegion.size > 0) {
         for (Array<Particle> parts :
               particlesByRegion.values()) {
            Particle.returnAll(parts);
            parts.clear();
         }
         particlesByRegion.clear();
      }
   }
}
