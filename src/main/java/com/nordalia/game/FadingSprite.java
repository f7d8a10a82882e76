/*
 * Shows a click frame over one tile that fades out and grows for 0.3 seconds. update both advances
 * the effect and draws it with the shared sprite batch, so it must be called inside an open batch.
 */
package com.nordalia.game;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.nordalia.amt.display.EffectAtlas;

public final class FadingSprite extends EffectManager.Effect {
    private static final float FADE_OUT = 0.3f;

    Sprite sprite;
    public int tileX;
    public int tileY;

    public FadingSprite(int x, int y) {
        tileX = x;
        tileY = y;
        // Tile centres are in 8 pixel units and are then scaled by 4, so tile (2, 3) centres the
        // sprite at (80, 112).
        float worldX = (tileX + 0.5f) * 8.0f;
        float worldY = (tileY + 0.5f) * 8.0f;
        sprite = new Sprite(EffectAtlas.clickFrame);
        sprite.setScale(4.0f);
        sprite.setOriginCenter();
        sprite.setCenter(worldX * 4.0f, worldY * 4.0f);
        life = FADE_OUT;
    }

    @Override
    public void update(float delta) {
        life -= delta;
        // step rises from 0 to 1 as life falls from 0.3 to 0. After 0.15 s, alpha is 0.5 and the
        // scale is 5.
        float step = 1 - (life / FADE_OUT);
        if (step > 1) {
            step = 1;
        } else if (step < 0) {
            step = 0;
        }
        sprite.setAlpha(1.0f - step);
        sprite.setScale((1.0f + step * 0.5f) * 4.0f);
        sprite.draw(RenderUtils.spriteBatch);
    }

    @Override
    public void dispose() {

    }
}
