package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class ChargeBar extends AnimatedSprite {
  TextureRegion barRegion;

  public ChargeBar(PhysicsEntity parent) {
    super(parent);
    timer = 0;
    frame = EffectAtlas.fireballRegion;

    barRegion = EffectAtlas.pixelRegions.get(4);
  }

  @Override
  public final void resetTimer() {

  }

  @Override
  public final void update(float delta) {

  }

  @Override
  public final void draw(float alpha) {
    // Nothing is drawn while the mover rests with dir 0.
    if (data.dir == 0) return;

    float yOffset = -frame.getRegionHeight();

    float x = data.posX - data.halfWidth;
    x -= 1;
    // Dir 1 sits one region height below the owner. Dir -1 is raised by 8 and drawn with a
    // negative height, so with a region height of 8 it starts at owner.y and is flipped.
    float y = data.posY + yOffset + ((data.dir == 1) ? 0 : 8);

    float heightFactor = 1.5f;
    int barHeight = data.dir * frame.getRegionHeight();

    // The first draw is 1.5 times the bar height and centred on its middle.
    RenderUtils.drawFlippedRegion(barRegion,
            x,
            y + barHeight * 0.5f, //Centered
            frame.getRegionWidth(),
            heightFactor * barHeight,
            false, false);

    RenderUtils.drawRegionAt(
            frame,
            x, y,
            frame.getRegionWidth(),
            barHeight);
  }

  @Override
  public final void initialize() {

  }

}
