/*
 * Holds one stage's entities, texture frames and particle lists, and releases them together.
 * addEntity prepares each entity before storing it. A PixelSprite builds its textures, while any
 * other entity is cast to AnimatedActor, has its per-state animation frames repacked into the
 * current atlas page and gets hit, death and attack particles. Each stored entity goes into
 * entities and into exactly one of effects or projectiles. buildBackdrops turns the last 8 frames
 * into backdrop pieces, and dispose empties every collection, disposing entities through effects
 * and projectiles.
 */
package com.nordalia.amt.core;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.Atlases;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity.ActorState;
import com.nordalia.amt.entity.AnimatedActor;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.ParticlePiece;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.Tetromino;

/**
 * Owns a stage's frames, tetrominoes and backdrop entities; dispose() releases all of them.
 */
public final class EntityManager implements Resource {

    /**
     * Source frames for buildBackdrops. dispose clears this list without disposing the regions.
     */
    public Array<TextureRegion> frames;
    public int currentIndex = 0;
    public Array<Tetromino> entities;
    public Array<Tetromino> projectiles;
    public Array<Tetromino> effects;
    /**
     * Particle lists keyed by frame region. buildBackdrops hands them to each backdrop, and
     * dispose gives them back through Particle.returnAll.
     */
    public ObjectMap<TextureRegion, Array<Particle>> spriteAnimations;
    public Array<ParticlePiece> animations;
    public TextureRegion currentTexture;

    /**
     * Adds one backdrop for each of the last 8 frames, newest first. With frames.size = 20 it uses
     * indices 19 down to 12, so frames must hold at least 8 entries.
     */
    public final void buildBackdrops() {
        for (int i = 0; i < 8; i++) {
            int lastIndex = (frames.size - 1) - i;
            TextureRegion frame = frames.get(lastIndex);
            // ObjectMap.get yields null for a frame that has no particle list, so such a backdrop
            // receives null.
            ParticlePiece backdrop = new ParticlePiece(frame, spriteAnimations.get(frame));
            animations.add(backdrop);
        }
    }

    public final void addEntity(Tetromino entity, boolean isEffect) {
        if (entity instanceof PixelSprite) {
            PixelSprite tetromino = (PixelSprite) entity;

            // entities.size is read before the entity is appended, so lastIndex equals the entity's
            // position in entities.
            tetromino.buildTextures(entities.size, Atlases.PageSize.LARGE);
            tetromino.lastIndex = entities.size;
        } else {
            // Every entity that isn't a PixelSprite must be an AnimatedActor, or this cast throws
            // ClassCastException.
            AnimatedActor actor = (AnimatedActor) entity;
            // Clearing first drops the frames from an earlier call, so adding the same actor again
            // rebuilds its animations.
            actor.animations.clear();
            for (int stateIndex = 0, stateCount = ActorState.values().length; stateIndex < stateCount; ++stateIndex) {
                ActorState state = ActorState.values()[stateIndex];

                // The lookup stamp includes texturePath, but the repacked frames are named without
                // it, as texturePrefix plus the state text plus the frame index.
                String stamp = actor.texturePath + actor.texturePrefix + state.toString();
                Array regions = AtlasManager.findRegions(stamp);
                if (regions.size > 0) {
                    Array<AnimatedActor.Frame> newFrames = new Array<AnimatedActor.Frame>();

                    for (int frameIndex = 0; frameIndex < regions.size; ++frameIndex) {
                        // Frames are fetched one at a time as stamp + frameIndex, so the atlas
                        // must number them from 0 up to regions.size - 1.
                        TextureAtlas.AtlasRegion region = AtlasManager.getRegion(stamp + frameIndex);
                        // A region flipped on Y is unflipped before conversion, so the pixmap is
                        // read from an unflipped region.
                        if (region.isFlipY()) {
                            region.flip(false, true);
                        }
                        Pixmap pixmap = RenderUtils.regionToPixmap(region);
                        String frameName = actor.texturePrefix + state.toString() + frameIndex;
                        AtlasManager.packPixmap(AtlasManager.currentIndex, pixmap, frameName, false);

                        // Runs only for the first Hurt frame. Setting attackSprites makes this
                        // null check fail for later frames and for later calls on the same actor.
                        if (state == ActorState.Hurt && actor.attackSprites == null) {
                            int color = RenderUtils.findOutlineColor(pixmap);
                            RenderUtils.drawGrid(pixmap, pixmap.getWidth() / 2f, pixmap.getHeight() / 2f, color);
                            String sliceName = actor.texturePrefix + "slice" + frameIndex;
                            AtlasManager.packPixmap(AtlasManager.currentIndex, pixmap, sliceName, false);
                            // Packed regions are fetched only after updateAtlas on the current page.
                            // The animation frames below keep the same order.
                            AtlasManager.updateAtlas(AtlasManager.currentIndex);
                            TextureAtlas.AtlasRegion sliceRegion = AtlasManager.getPackedRegion(AtlasManager.currentIndex, sliceName);
                            // The packed slice region is cut into pieces half the frame's width
                            // and height, and these pieces become the attack particles.
                            Array<TextureRegion> slices = AtlasManager.split(sliceRegion, pixmap.getWidth() / 2f, pixmap.getHeight() / 2f);
                            actor.attackSprites = Particle.spawnFramesAligned(slices, sliceRegion, 0.4f, Particle.Effect.FLOAT_SIDE);
                            for (int sliceIndex = 0; sliceIndex < slices.size; ++sliceIndex) {
                                RenderUtils.regionToPixmapFlipped(slices.get(sliceIndex), false, false).dispose();
                            }
                        }
                        pixmap.dispose();
                    }

                    // A single updateAtlas after all of a state's frames are packed makes every
                    // frame name of that state available to getPackedRegion. Each frame lasts
                    // 0.1f.
                    AtlasManager.updateAtlas(AtlasManager.currentIndex);
                    for (int frameIndex = 0; frameIndex < regions.size; ++frameIndex) {
                        String frameName = actor.texturePrefix + state.toString() + frameIndex;
                        TextureAtlas.AtlasRegion region = AtlasManager.getPackedRegion(AtlasManager.currentIndex, frameName);
                        newFrames.add(new AnimatedActor.Frame(region, 0.1f));
                    }
                    actor.animations.put(state, newFrames);
                }
            }

            // Hit particles from the first Hurt frame, if any
            TextureRegion bodySprite;
            Array<TextureRegion> regions;
            // Only the first Hurt frame feeds the hit particles. An actor with no Hurt frames
            // keeps whatever hitSprites it already had.
            Array<AnimatedActor.Frame> bodyFrames = actor.animations.get(ActorState.Hurt);
            if (bodyFrames != null && bodyFrames.size > 0) {
                bodySprite = bodyFrames.get(0).region;
                regions = new Array<TextureRegion>();
                regions.add(bodySprite);
                actor.hitSprites = Particle.spawnFrames(regions, 1.5f, Particle.Effect.SPIRAL);
            }

            // Death particles from the first Pie frame, if any
            bodyFrames = actor.animations.get(ActorState.Pie);
            if (bodyFrames != null && bodyFrames.size > 0) {
                bodySprite = bodyFrames.get(0).region;
                regions = new Array<TextureRegion>();
                regions.add(bodySprite);
                actor.deathSprites = Particle.spawnFrames(regions, 1.0f, Particle.Effect.IDLE);
                Particle part = actor.deathSprites.get(0);
                part.originY = 16.0f;
                part.posY = 16.0f;
            }
        }
        // Each entity lands in entities and in exactly one of effects or projectiles, and dispose
        // relies on this to dispose each entity once.
        entities.add(entity);

        if (isEffect) {
            effects.add(entity);
        } else {
            projectiles.add(entity);
        }
    }

    @Override
    public final void dispose() {
        currentTexture = null;
        this.frames.clear();

        // Each particle list is handed back with returnAll and emptied before the map is cleared.
        for (TextureRegion region : spriteAnimations.keys()) {
            if (region != null) {
                Array<Particle> particles = spriteAnimations.get(region);
                if (particles != null) {
                    Particle.returnAll(particles);
                    particles.clear();
                }
            }
        }
        spriteAnimations.clear();

        // Entities are disposed only through projectiles and effects. entities is just cleared,
        // since every entity added by addEntity also sits in one of those two lists.
        for (int i = 0; i < projectiles.size; ++i) {
            Tetromino tetromino = projectiles.get(i);
            tetromino.dispose();
        }
        projectiles.clear();

        for (int i = 0; i < effects.size; ++i) {
            Tetromino tetromino = effects.get(i);
            tetromino.dispose();
        }
        effects.clear();

        entities.clear();

        for (int i = 0; i < animations.size; ++i) {
            ParticlePiece entity = animations.get(i);
            entity.dispose();
        }
        animations.clear();
    }
}
