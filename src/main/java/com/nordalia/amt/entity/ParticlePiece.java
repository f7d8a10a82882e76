/*
 * A neutral Tetromino that carries a texture region and a particle list. It can be held and
 * rotated but not moved, and createPlayer returns null, so it creates no player.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.entity2.Player;

public final class ParticlePiece extends Tetromino {
   public TextureRegion region;
   public Array<Particle> particles;
   
   public ParticlePiece(TextureRegion region,
         Array<Particle> particles) {
      super(Faction.NEUTRAL);
      
      this.region = region;
      this.particles = particles;
      canHold = true;
      canMove = false;
      canRotate = true;
   }
   
   @Override
   public Player createPlayer(Level level, int playerIndex) { return null; }
}
