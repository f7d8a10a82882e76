package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class MuzzleFlash extends EntityOverlay {
  TextureRegion frames;

  public MuzzleFlash(PhysicsEntity owner) {
    super(owner);
    region = EffectAtlas.fireballRegion;
    frames = EffectAtlas.pixelRegions.get(4);
  }

  @Override
  public final void update(float delta) {

  }

  @Override
  public final void draw(float alpha) {
    float x = owner.x - owner.halfWidth;
    float y = owner.y - owner.height;
    // Direction 1 places the flash a full region width to the left. Any other direction places it
    // half a width to the right.
    float xOffset = owner.direction == 1 ? -region.regionWidth : region.regionWidth * 0.5f;
    RenderUtils.drawFlippedRegion(
            frames,
            xOffset + x,
            y,
            region.regionWidth * 1.5f,
            region.regionHeight,
            true, owner.direction != 1);

    // The rotation is direction times 90 degrees, so direction 1 gives 90.
    RenderUtils.drawRegionTransformed(
            region,
            x,
            y,
            region.regionWidth,
            region.regionHeight,
            region.regionWidth / 2.0f,
            region.regionHeight / 2.0f,
            owner.direction * 90);
  }
}
