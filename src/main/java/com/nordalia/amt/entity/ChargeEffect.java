/*
 * Draws a bonus-spawner entity as a body sprite with its item icon on top, a dark ring, a white
 * flare and a trail, all at four times world scale. Every visual change happens in draw, driven by
 * the spawner's phase, delayTimer and flightTimer; update does nothing. The constructor builds
 * each sprite once, and draw only changes alpha, scale and position on those sprites. Per frame,
 * the trail is drawn first, then the ring, body and item, and the flare last, so later sprites
 * cover earlier ones.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.BonusSpawner;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class ChargeEffect extends EntityView {

    float rotation;
    /**
     * growScale starts at 1 so the reset branch in draw rescales only after a timer has grown the
     * sprites. fadeAlpha keeps the last alpha applied, so the jump to full alpha happens once.
     */
    float growScale = 1, fadeAlpha;

    Sprite bodySprite;
    Sprite itemSprite;
    TextureRegion itemRegion;
    Sprite ringSprite;
    Sprite flareSprite;
    Color colorFirst, colorSecond;
    /**
     * Field initializers run after the super call, so entity is already set. Any other source type
     * throws on this cast.
     */
    BonusSpawner spawner = (BonusSpawner) entity;
    public TrailEffect trail;

    ChargeEffect(PhysicsEntity owner) {
        super(owner);

        frame = EffectAtlas.itemBgRegion;
        rotation = 0;

        TextureRegion particleRegion = EffectAtlas.itemBgTailRegion;

        bodySprite = new Sprite(frame);
        bodySprite.setScale(4f);
        bodySprite.setOriginCenter();

        // bonusType is 1-based here: bonusType 1 selects itemRegions index 0.
        itemRegion = EffectAtlas.itemRegions.get(spawner.bonusType - 1);
        itemSprite = new Sprite(itemRegion);
        itemSprite.setScale(4f);
        itemSprite.setOriginCenter();

        flareSprite = new Sprite(particleRegion);
        flareSprite.setScale(4f);
        flareSprite.setOriginCenter();
        flareSprite.setColor(Color.WHITE);
        flareSprite.setAlpha(0.6F);

        ringSprite = new Sprite(particleRegion);
        ringSprite.setScale(4f);
        ringSprite.setOriginCenter();
        ringSprite.setColor(Color.BLACK);
        ringSprite.setAlpha(0.5F);

        colorFirst = new Color();
        Color.rgba8888ToColor(colorFirst, PaletteManager.colorAt(0, 1));

        colorSecond = new Color(Color.WHITE);
        Color.rgba8888ToColor(colorSecond, PaletteManager.colorAt(2, 1));

        // The trail is seeded with the entity's points before the first draw, so it has a history
        // to render at once.
        trail = new TrailEffect(EffectAtlas.itemBgTailRegion, colorSecond, 5);
        trail.addPointsFrom(entity);
    }

    @Override
    public final void update(float dt) {}

    @Override
    public final void dispose() {
        super.dispose();

        // The null check and reset let dispose run a second time without touching a disposed
        // trail.
        if (trail != null) {
            trail.dispose();
            trail = null;
        }
    }

    @Override
    public final void draw(float dt) {
        // A dead entity draws nothing, and its trail also stops taking points.
        if (entity.health <= 0) return;
        boolean active;

        // A new trail point at the current position is added only when tick returns false.
        if (!trail.tick()) {
            trail.addPoint(entity.posX, entity.posY, rotation);
        }

        float x = entity.posX * 4f;
        // The integer division drops half a pixel on odd heights. A region 15 high with posY 20
        // gives (20 - 7) * 4 = 52.
        float y = (entity.posY - (frame.getRegionHeight() / 2)) * 4f;

        // fade in
        if (spawner.phase < 0.5f) {
            // The fade rises linearly from 0.3 to 1 over phase 0 to 0.5. Phase 0.25 gives 0.3 +
            // 0.5 * 0.7 = 0.65. The clamp keeps out-of-range phases in 0..1.
            fadeAlpha = 0.3f + ((spawner.phase / 0.5f) * 0.7f);
            if (fadeAlpha < 0) fadeAlpha = 0;
            else if (fadeAlpha > 1f) fadeAlpha = 1f;

            bodySprite.setAlpha(fadeAlpha);
            itemSprite.setAlpha(fadeAlpha);

        } else {
            // Given the health check at the top and this else branch, active here is true exactly
            // when delayTimer is not positive.
            active = (entity.health <= 0
                    ? false
                    : spawner.phase < 0.5f ? false :
                        spawner.delayTimer > 0 ? false : true);

            if (active) {
                trail.render();

                // The ring is offset by -2 on both axes and drawn before the body, so the body
                // covers most of it.
                ringSprite.setCenter(x - 2f, y - 2f);
                ringSprite.draw(RenderUtils.spriteBatch);

                // Alpha is forced to full once after fade-in; later frames skip the setter.
                if (fadeAlpha != 1f) {
                    fadeAlpha = 1f;

                    bodySprite.setAlpha(fadeAlpha);
                    itemSprite.setAlpha(fadeAlpha);
                }
            }
        }

        // enlarge while the delay or flight timer runs
        if (spawner.delayTimer > 0) {
            // delayTimer 0.3 gives 0, 0.15 gives 0.5, and 0 gives 1. Scale therefore grows from 4
            // to 8 while the flare alpha rises from 0 to 0.4.
            float current = ((0.3f - spawner.delayTimer) / 0.3f);
            if (current < 0) current = 0;
            else if (current > 1f) current = 1f;

            growScale = 1f + current;

            bodySprite.setScale(growScale * 4f);
            itemSprite.setScale(growScale * 4f);

            flareSprite.setAlpha(0f + (current * 0.4f));
            flareSprite.setScale(growScale * 4f);

        } else if (spawner.flightTimer > 0.7f) {
            // flightTimer 1.0 gives 1 and 0.7 gives 0, so the growth shrinks as the timer falls. At
            // 0.85 it gives 0.5.
            float current = 1f - ((1f - spawner.flightTimer) / 0.3f);
            if (current < 0) current = 0;
            else if (current > 1f) current = 1f;

            growScale = 1f + current;
            bodySprite.setScale(growScale * 4f);
            itemSprite.setScale(growScale * 4f);

            flareSprite.setAlpha(0f + (current * 0.4f));
            flareSprite.setScale(growScale * 4f);

        } else {
            // When neither timer applies, base scale 4 is restored once. The flare is not reset
            // because it is drawn only under those same timer conditions.
            if (growScale != 1f) {
                growScale = 1f;
                bodySprite.setScale(growScale * 4f);
                itemSprite.setScale(growScale * 4f);
            }
        }

        bodySprite.setCenter(x, y);
        bodySprite.draw(RenderUtils.spriteBatch);

        itemSprite.setCenter(x, y);
        itemSprite.draw(RenderUtils.spriteBatch);

        // This repeats the timer tests of the growth branches, so the flare appears only while it
        // is being scaled.
        if (spawner.delayTimer > 0 || spawner.flightTimer > 0.7f) {
            flareSprite.setCenter(x, y);
            flareSprite.draw(RenderUtils.spriteBatch);
        }
    }
}
