/*
 * Builds a decorative field of two gradient sprites and a particle set. Each instance gets its own
 * random vertical jitter and swing direction. The constructor lays the particles out in 12 columns
 * with random starting depths. moveBy later shifts only the gradients and records the new base
 * position.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.RandomUtil;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.battle.background.GradientSprite;

public final class ParticleField {
    public int swingDir = 1;
    public Vector2 position = new Vector2();

    public boolean flipped = false;

    public GradientSprite wideGradient;
    public GradientSprite narrowGradient;
    public Color tint;

    public Array<Particle> particles;

    /**
     * These initializers run before the constructor body, which uses them. Each value lies in
     * -1..1.
     */
    public float offsetX = RandomUtil.randomFloatRange(-1f, 1f);
    public float offsetY = RandomUtil.randomFloatRange(-1f, 1f);

    public ParticleField() {
        wideGradient = new GradientSprite(EffectAtlas.pixelRegion);
        // Positions carry this instance's random jitter in [-1, 1]. moveBy rebuilds them from
        // the same constants.
        wideGradient.setPosition(8f, (offsetX + 1f) * 4f);
        // offsetX 0.5 places this gradient at y 6 with height 58.
        wideGradient.setSize(48f, (15f - offsetX) * 4f);

        narrowGradient = new GradientSprite(EffectAtlas.pixelRegion);
        narrowGradient.setPosition(16f, (offsetY + -3f) * 4f);
        narrowGradient.setSize(32f, (19f - offsetY) * 4f);

        swingDir = RandomUtil.randomSign();
        tint = new Color();
        particles = Particle.spawnRegion(EffectAtlas.pixelRegion, Particle.Effect.SLIDE_OUT);

        for (int i = 0; i < particles.size; i++) {
            Particle p = particles.get(i);
            // i % 12 wraps the particles across 12 columns.
            p.originX = i % 12;
            p.posX = p.originX;

            p.originY = -RandomUtil.randomInt(15);
            p.posY = p.originY;
            p.lifeTime = RandomUtil.randomFloatRange(1f, 2f);
            // The remaining life is scaled by depth. originY 0 keeps the full lifeTime, and
            // originY -6 with lifeTime 1.5 gives 1.5 * 0.6 = 0.9.
            p.lifeRemaining = p.lifeTime * (p.originY / 15f + 1f);
        }
    }

    public final void moveBy(float x, float y) {
        position.set(x, y);

        // Positions are rebuilt from the base constants plus x and y, so repeated calls do not
        // accumulate. Sizes and particles are not changed here.
        wideGradient.setPosition(8f + x, (1f + this.offsetX) * 4f + y);
        narrowGradient.setPosition(16f + x, (this.offsetY + -3f) * 4f + y);
    }
}
