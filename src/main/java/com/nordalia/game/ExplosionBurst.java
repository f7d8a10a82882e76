/*
 * Builds a short burst of five single-frame pixel particles tinted with palette color (2, 1),
 * placed 4 units below the player and started one after another. Each particle lives 0.6 s with
 * the FADE_HOLD effect, and the burst lasts about 1.4 s in all. update staggers the start times
 * and draws every particle each frame, and dispose returns them to the pool.
 */
package com.nordalia.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity.ActorAnimator;
import com.nordalia.amt.entity.AnimatedActor;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity2.Player;

public final class ExplosionBurst extends EffectManager.Effect {

    Array<Particle> particles;
    public ActorAnimator effect;
    public float elapsed = 0.0f;

    public ExplosionBurst(Player player) {
        this.life = 1.4000001f;
        float targetY = player.posY - 4.0f;
        float originX = player.posX;
        int color = PaletteManager.colorAt(2, 1);
        Color tint = new Color();
        Color.rgba8888ToColor(tint, color);
        particles = new Array(5);
        for (int i = 0; i < 5; i++) {
            Particle p = Particle.POOL.obtain();
            p.sprite.setColor(tint);
            p.frameIndex = 0;
            p.frames.clear();
            Array<AnimatedActor.Frame> frames = new Array();
            frames.add(new AnimatedActor.Frame(EffectAtlas.pixelRegion, 1.0F));
            p.frames.add(frames);
            p.computeFrameDuration();
            particles.add(p);
        }
        for (int i = 0; i < particles.size; i++) {
            Particle p = particles.get(i);
            p.originX = originX;
            p.originY = targetY;
            p.lifeTime = 0.6F;
            p.setEffect(0, Particle.Effect.FADE_HOLD);
        }
        this.elapsed = 0.0f;
        // Fetches the player's animator from the MatchStage state map and resets it; if the
        // player's world is not a MatchStage, the cast throws.
        this.effect = (ActorAnimator) ((MatchStage) player.world).stateMap.get(player);
        this.effect.reset();
    }

    @Override
    public final void update(float delta) {
        // life is clamped at zero, so every later call returns here without advancing or drawing
        // anything.
        if (this.life <= 0.0f)
            return;
        this.life -= delta;
        if (this.life < 0.0f)
            this.life = 0.0f;
        this.elapsed += delta;
        // particles start one after another, 0.2 s apart
        for (int i = 0; i < particles.size; i++) {
            // At elapsed 0.5 s, particles 0 to 2 have started (0.5, 0.3 and 0.1 s in), and the
            // loop stops at particle 3, whose offset is still negative. A particle that has just
            // started advances only by the time since its start, not by the full delta.
            float particleElapsed = this.elapsed - i * 0.2f;
            if (!(particleElapsed >= 0.0f)) { break; }
            float updateDelta = Math.min(particleElapsed, delta);
            particles.get(i).update(updateDelta);
        }
        Particle.drawAll(particles);
    }

    @Override
    public final void dispose() {
        super.dispose();
        if (particles != null) {
            Particle.returnAll(particles);
            particles.clear();
            particles = null;
        }
    }
}
