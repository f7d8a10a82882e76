package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class ChargeBar extends EntityEffect {
  TextureRegion barTexture;

  public ChargeBar(PhysicsEntity parent) {
    super(parent);
    elapsed = 0;
    region = EffectAtlas.fireballRegion;

    barTexture = EffectAtlas.pixelRegions.get(4);
  }

  @Override
  public final void onStart() {

  }

  @Override
  public final void update(float delta) {

  }

  @Override
  public final void draw(float alpha) {
    // Nothing is drawn while there is no charge.
    if (owner.chargeLevel == 0) return;

    float yOffset = -region.regionHeight;

    float x = owner.x - owner.halfWidth;
    x -= 1;
    // Level 1 sits one region height below the owner, and higher levels are raised by 8. With a
    // region height of 8 and level 2, y equals owner.y and the bar is 16 tall.
    float y = owner.y + yOffset + ((owner.chargeLevel == 1) ? 0 : 8);

    float pixelWidth = 1.5f;
    int barHeight = owner.chargeLevel * region.regionHeight;

    // The first draw is 1.5 times the bar height and centred on its middle.
    RenderUtils.drawFlippedRegion(barTexture,
            x,
            y + barHeight * 0.5f, //Centered
            region.regionWidth,
            pixelWidth * barHeight,
            false, false);

    RenderUtils.drawRegionAt(
            region,
            x, y,
            region.regionWidth,
            barHeight);
  }

  @Override
  public final void initialize() {

  }

}
