/*
 * Draws a flash beside its owner, first a stretched pixel region flipped by facing, then the
 * fireball frame rotated by facing times 90 degrees about its centre.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class MuzzleFlash extends Effect {
  TextureRegion flashRegion;

  public MuzzleFlash(PhysicsEntity owner) {
    super(owner);
    frame = EffectAtlas.fireballRegion;
    flashRegion = EffectAtlas.pixelRegions.get(4);
  }

  @Override
  public final void update(float delta) {

  }

  @Override
  public final void draw(float alpha) {
    float x = mover.posX - mover.halfWidth;
    float y = mover.posY - mover.height;
    // Facing 1 shifts the flash one frame width left of the owner's left edge, and any other
    // facing shifts it half a frame width right.
    float xOffset = mover.facing == 1 ? -frame.getRegionWidth() : frame.getRegionWidth() * 0.5f;
    RenderUtils.drawFlippedRegion(
            flashRegion,
            xOffset + x,
            y,
            frame.getRegionWidth() * 1.5f,
            frame.getRegionHeight(),
            true, mover.facing != 1);

    RenderUtils.drawRegionTransformed(
            frame,
            x,
            y,
            frame.getRegionWidth(),
            frame.getRegionHeight(),
            frame.getRegionWidth() / 2.0f,
            frame.getRegionHeight() / 2.0f,
            mover.facing * 90);
  }
}
