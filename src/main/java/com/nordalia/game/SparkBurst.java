/*
 * Builds a burst of five single-frame pixel particles tinted with palette color (2, 1), all
 * starting 4 units below the player's position. Each particle gets a 0.6 s lifetime and the SINK
 * effect, while the burst itself lasts about 1.4 s. Per frame, update releases the particles one
 * by one at 0.2 s intervals and draws them all, and dispose hands them back to the pool.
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

public final class SparkBurst extends EffectManager.Effect {

    Array<Particle> particles;
    public ActorAnimator effect;
    public float elapsed = 0.0f;

    public SparkBurst(Player player) {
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
            p.lifeTime = 0.6F;
            p.originX = originX;
            p.originY = targetY;
            p.setEffect(0, Particle.Effect.SINK);
        }
        this.elapsed = 0.0f;
        // Fetches the player's animator from the MatchStage state map and resets it; the cast
        // throws if the player's world is not a MatchStage.
        this.effect = (ActorAnimator) ((MatchStage) player.world).stateMap.get(player);
        this.effect.reset();
    }

    @Override
    public final void update(float delta) {
        // Once life is clamped to zero, every further call returns here without advancing or
        // drawing.
        if (this.life <= 0.0f)
            return;
        this.life -= delta;
        if (this.life < 0.0f)
            this.life = 0.0f;
        this.elapsed += delta;
        // particles start one after another, 0.2 s apart
        for (int i = 0; i < particles.size; i++) {
            // At elapsed 0.3 s, particle 0 is 0.3 s in and particle 1 is 0.1 s in, while particle
            // 2 would be at -0.1 and ends the loop. The min keeps a newly started particle from
            // jumping ahead by more than its own running time.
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
