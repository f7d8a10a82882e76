/*
 * Draws a projectile-like effect in two phases. While timeLeft is positive, it draws the particles
 * copied at construction, mirrored by facing. After that, each draw feeds and renders a trail,
 * then draws the shadow and the frame, each mirrored by facing.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.AmtGame;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity2.PhysicsEntity;

public final class SparkEffect extends Effect {
    TrailEffect trail;

    public SparkEffect(PhysicsEntity entity, Array<Particle> particles) {
        super(entity);

        frame = EffectAtlas.iceballRegion;
        shadow = EffectAtlas.iceballShadowRegion;

        this.particles = Particle.copyAll(particles);
        // Entry 2 of the color indices is read as an RGBA8888 value for the trail tint.
        int[] colors = AmtGame.getColorIndices();
        Color color = new Color();
        Color.rgba8888ToColor(color, colors[2]);
        trail = new TrailEffect(EffectAtlas.iceballTailRegion, color, 10);
        trail.addPointsFrom(entity);
    }

    @Override
    public final void update(float dt) {
        super.update(dt);
    }

    @Override
    public final void dispose() {
        super.dispose();

        // The null check and reset let dispose run twice without touching a disposed trail.
        if (trail != null) {
            trail.dispose();
            trail = null;
        }
    }

    @Override
    public final void draw(float dt) {
        // x sits halfWidth behind posX along facing: facing 1, posX 10 and halfWidth 2 give 8.
        float x = mover.posX + (-mover.halfWidth * mover.facing);
        float y = -frame.getRegionHeight() + (offsetY / 4f) + mover.posY;

        if (timeLeft > 0) {
            Particle.drawMirrored(particles, x, y, frame.getRegionWidth() * mover.facing);

        } else {
            // A trail point at the entity position with rotation 0 is added only when tick returns
            // false.
            if (!trail.tick()) {
                trail.addPoint(entity.posX, entity.posY, 0);
            }
            trail.render();

            if (shadow != null) {
                // The shadow is drawn first, offset slightly left and down, so the frame covers
                // it.
                RenderUtils.drawRegionAt(shadow, x - 0.25f, y - 0.125f,
                        shadow.getRegionWidth() * mover.facing,
                        shadow.getRegionHeight());
            }

            RenderUtils.drawRegionAt(frame, x, y, frame.getRegionWidth() * mover.facing, frame.getRegionHeight());
        }
    }
}
