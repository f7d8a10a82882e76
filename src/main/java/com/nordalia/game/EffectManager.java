/*
 * Keeps two static lists of timed effects, one ticked with the caller's frame delta and one ticked
 * with a fixed step, each guarded by a flag so an idle list costs nothing per frame. init must run
 * first: it creates the lists and takes a pooled emitter that loadEffectSprites later fills with
 * the explosion frames gathered from the atlas. The add methods put effects on a list and raise
 * its flag. The update methods advance and draw each live effect, drop and dispose any whose life
 * has run out, and clear the flag once the list is empty. reset swaps in empty lists, while
 * dispose also releases each effect's pooled particles.
 */
package com.nordalia.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.nordalia.amt.entity.AnimatedActor;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity2.Player;

public final class EffectManager {

    /**
     * Pooled emitter taken in init; loadEffectSprites replaces its frames with the explosion
     * frames found in the atlas.
     */
    public static Particle stageEmitter;
    public static Array<Particle> sparkSprites;
    /**
     * Only addSparkAt sets this; while it is false, updateEffects does no work at all.
     */
    public static boolean effectsActive = false;
    public static SerializableArray<Effect> effects;
    public static boolean overlaysActive = false;
    public static SerializableArray<Effect> uiEffects;
    public static Array<TextureRegion> starRegions;

    /**
     * Must run before loadEffectSprites and the add and update methods, since they read the lists
     * and the emitter created here.
     */
    public static void init() {
        sparkSprites = new Array();
        effects = new SerializableArray();
        uiEffects = new SerializableArray();
        starRegions = new Array();
        stageEmitter = Particle.POOL.obtain();
        stageEmitter.sprite.setColor(Color.WHITE);
        stageEmitter.lifeTime = 0.1f;
        stageEmitter.frameIndex = 0;
    }

    public static void updateEffects(float delta) {
        if (effectsActive) {
            effects.begin();
            for (int i = 0; i < effects.size; i++) {
                Effect effect = effects.get(i);
                // An effect whose life is zero or below is removed and disposed; any other effect
                // advances by delta and draws itself.
                if (effect.life <= 0) {
                    effects.removeIndex(i);
                    effect.dispose();
                } else {
                    effect.update(delta);
                }
            }
            effects.end();
            // Once the list is empty the flag drops, so later frames skip the loop until
            // addSparkAt raises it again.
            if (effects.size <= 0)
                effectsActive = false;
        }
    }

    /**
     * Adds a FadingSprite for the tile unless one with the same tileX and tileY is already listed,
     * so repeated calls for one tile leave a single entry. Either way the list is non-empty
     * afterwards, so the flag always ends up set.
     */
    public static void addSparkAt(int tileX, int tileY) {
        FadingSprite sprite = null;
        for (int i = 0; i < effects.size; i++) {
            Effect effect = effects.get(i);
            if ((effect instanceof FadingSprite)) {
                FadingSprite fading = (FadingSprite) effect;
                if ((fading.tileX == tileX) && (fading.tileY == tileY)) {
                    sprite = fading;
                    break;
                }
            }
        }
        if (sprite == null) {
            sprite = new FadingSprite(tileX, tileY);
            effects.add(sprite);
        }
        if (effects.size > 0)
            effectsActive = true;
    }

    /**
     * Queues the burst on the overlay list, which updateOverlays ticks at a fixed step; the
     * burst's constructor reads the player's position and world state immediately.
     */
    public static void addSparkBurst(Player player) {
        SparkBurst burst = new SparkBurst(player);
        uiEffects.add(burst);
        overlaysActive = true;
    }

    public static void addExplosionBurst(Player player) {
        ExplosionBurst burst = new ExplosionBurst(player);
        uiEffects.add(burst);
        overlaysActive = true;
    }

    /**
     * Swaps in empty lists; unlike dispose, it calls dispose on none of the old entries and leaves
     * both flags as they are.
     */
    public static void reset() {
        effects = new SerializableArray();
        uiEffects = new SerializableArray();
    }

    /**
     * Disposes each entry so its pooled particles go back, then empties and nulls both lists; init
     * must run again before addSparkAt or the burst methods are used.
     */
    public static void dispose() {
        int i;
        if (effects != null) {
            for (i = 0; i < effects.size; i++)
                effects.get(i).dispose();
            effects.clear();
            effects = null;
        }
        if (uiEffects != null) {
            for (i = 0; i < uiEffects.size; i++)
                uiEffects.get(i).dispose();
            uiEffects.clear();
            uiEffects = null;
        }
    }

    /**
     * For every atlas region under the effects/ prefix, copies its pixels into the atlas at
     * AtlasManager.currentIndex, refreshes that atlas and fetches the packed region by name. It
     * then sorts the region by name prefix into spark sprites, star regions or explosion frames of
     * 0.1 s each.
     */
    public static void loadEffectSprites() {
        Array<TextureRegion> sparks = new Array();
        Array<AnimatedActor.Frame> explosions = new Array();
        Array<TextureAtlas.AtlasRegion> sourceRegions = AtlasManager
                .findRegions("effects/");
        for (int i = 0; i < sourceRegions.size; i++) {
            TextureAtlas.AtlasRegion source = sourceRegions.get(i);
            // A region flagged as flipped on Y is flipped back before its pixels are copied.
            if (source.isFlipY())
                source.flip(false, true);
            Pixmap src = RenderUtils.regionToPixmap(source);
            AtlasManager.packPixmap(AtlasManager.currentIndex, src, source.name);
            AtlasManager.updateAtlas(AtlasManager.currentIndex);
            TextureAtlas.AtlasRegion region = AtlasManager.getPackedRegion(AtlasManager.currentIndex, source.name);
            if (source.name.startsWith("effects/" + "effect_spark"))
                sparks.add(region);
            else if (source.name.startsWith("effects/" + "effect_star"))
                starRegions.add(region);
            else if (source.name.startsWith("effects/" + "effect_expode"))
                explosions.add(new AnimatedActor.Frame(region, 0.1f));
            // The pixmap only serves as a copy source; freeing it here keeps each pass from
            // holding native pixmap memory.
            src.dispose();
        }
        sparkSprites = Particle.spawnFrames(sparks, 0.1f, Particle.Effect.STILL_ALT);
        // The emitter's earlier frame sets are dropped and the explosion frames become its only
        // set, and the frame duration is recomputed before setEffect runs.
        stageEmitter.frames.clear();
        stageEmitter.frames.add(explosions);
        stageEmitter.computeFrameDuration();
        stageEmitter.setEffect(0, Particle.Effect.IDLE_ALT);
    }

    /**
     * Unlike updateEffects, every overlay advances by a fixed 1/60 s step (0.016666668) whatever
     * the real frame time is.
     */
    public static void updateOverlays() {
        if (overlaysActive) {
            uiEffects.begin();
            for (int i = 0; i < uiEffects.size; i++) {
                Effect effect = uiEffects.get(i);
                if (effect.life <= 0) {
                    uiEffects.removeIndex(i);
                    effect.dispose();
                } else {
                    effect.update(0.016666668F);
                }
            }
            uiEffects.end();
            if (uiEffects.size <= 0)
                overlaysActive = false;
        }
    }

    /**
     * Base timed effect: life counts down by delta on each update. It draws the single emitter at
     * the origin or, when that is null, every listed emitter offset by its own posX and posY.
     */
    public static class Effect implements Disposable {

        public float originX;
        public float originY;
        public float life;
        public Array<Particle> emitters;
        public Particle emitter;

        public void update(float delta) {
            this.life -= delta;
            if (this.emitter != null) {
                this.emitter.update(delta);
                this.emitter.drawAt(this.originX, this.originY);
            } else {
                for (int i = 0; i < this.emitters.size; i++) {
                    Particle em = this.emitters.get(i);
                    em.update(delta);
                    // For example, an origin of (10, 20) and an emitter with posX 2 and posY -3
                    // draws at (12, 17).
                    em.drawAt(this.originX + em.posX, this.originY + em.posY);
                }
            }
        }

        /**
         * Returns the single emitter to the pool if one is set; otherwise it returns all listed
         * emitters and empties the list. With neither set it does nothing.
         */
        @Override
        public void dispose() {
            if (this.emitter != null) {
                Particle.POOL.free(this.emitter);
            } else if (this.emitters != null) {
                Particle.returnAll(this.emitters);
                this.emitters.clear();
            }
        }
    }
}
