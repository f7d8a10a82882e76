package com.nordalia.amt.core;

import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.l;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.Atlases;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity.ActorState;
import com.nordalia.amt.entity.AnimatedActor;
import com.nordalia.amt.entity.Entity;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.Tetromino;

/**
 * Owns a stage's frames, tetrominoes and backdrop entities; b() releases all of them.
 */
public final class EntityManager implements Resource {

    public a_2<m> frames;
    public int currentIndex = 0;
    public a_2<Tetromino> entities;
    public a_2<Tetromino> projectiles;
    public a_2<Tetromino> effects;
    public l<m, a_2<Particle>> spriteAnimations;
    public a_2<Entity> animations;
    public m currentTexture;

    /**
     * Adds one backdrop for each of the last 8 frames, newest first. With frames.b = 20 it uses
     * indices 19 down to 12, so frames must hold at least 8 entries.
     */
    public final void buildBackdrops() {
        for (int i = 0; i < 8; i++) {
            int lastIndex = (frames.b - 1) - i;
            m frame = frames.a(lastIndex);
            Entity backdrop = new Entity(frame, spriteAnimations.a(frame));
            animations.a(backdrop);
        }
    }

    public final void addEntity(Tetromino entity, boolean isEffect) {
        if (entity instanceof PixelSprite) {
            PixelSprite tetromino = (PixelSprite) entity;

            // entities.b is read before the entity is appended, so lastIndex equals the entity's
            // position in entities.
            tetromino.buildTextures(entities.b, Atlases.PageSize.LARGE);
            tetromino.lastIndex = entities.b;
        } else {
            // Any Tetromino that is not a PixelSprite must be an AnimatedActor, or this cast
            // throws.
            AnimatedActor actor = (AnimatedActor) entity;
            actor.animations.a();
            for (int i2 = 0, lenI2 = ActorState.values().length; i2 < lenI2; ++i2) {
                ActorState state = ActorState.values()[i2];

                // Atlas lookups use texturePath + texturePrefix + state, but packed frames are
                // named without texturePath.
                String stamp = actor.texturePath + actor.texturePrefix + state.toString();
                a_2 regions = AtlasManager.findRegions(stamp);
                if (regions.b > 0) {
                    a_2<AnimatedActor.Frame> newFrames = new a_2<AnimatedActor.Frame>();

                    for (int i4 = 0; i4 < regions.b; ++i4) {
                        com.badlogic.gdx.graphics.g2d.l.a region = AtlasManager.getRegion(stamp + i4);
                        if (region.l()) {
                            region.a(false, true);
                        }
                        j pixmap = RenderUtils.regionToPixmap(region);
                        String frameName = actor.texturePrefix + state.toString() + i4;
                        AtlasManager.packPixmap(AtlasManager.currentIndex, pixmap, frameName, false);

                        // attackSprites is set while handling the first Hurt frame, so later Hurt
                        // frames skip this block and only frame 0 is sliced.
                        if (state == ActorState.Hurt && actor.attackSprites == null) {
                            int color = RenderUtils.findOutlineColor(pixmap);
                            RenderUtils.drawGrid(pixmap, pixmap.a_3.b / 2f, pixmap.a_3.c / 2f, color);
                            String sliceName = actor.texturePrefix + "slice" + i4;
                            AtlasManager.packPixmap(AtlasManager.currentIndex, pixmap, sliceName, false);
                            // Packed regions are fetched only after drawFrame on the current page.
                            // The animation frames below keep the same order.
                            AtlasManager.drawFrame(AtlasManager.currentIndex);
                            com.badlogic.gdx.graphics.g2d.l.a sliceRegion = AtlasManager.getPackedRegion(AtlasManager.currentIndex, sliceName);
                            a_2<m> slices = AtlasManager.split(sliceRegion, pixmap.a_3.b / 2f, pixmap.a_3.c / 2f);
                            actor.attackSprites = Particle.spawnFramesAligned(slices, sliceRegion, 0.4f, Particle.Effect.FLOAT_SIDE);
                            for (int i5 = 0; i5 < slices.b; ++i5) {
                                RenderUtils.regionToPixmapFlipped(slices.a(i5), false, false).b();
                            }
                        }
                        pixmap.b();
                    }

                    AtlasManager.drawFrame(AtlasManager.currentIndex);
                    for (int i3 = 0; i3 < regions.b; ++i3) {
                        String frameName = actor.texturePrefix + state.toString() + i3;
                        com.badlogic.gdx.graphics.g2d.l.a region = AtlasManager.getPackedRegion(AtlasManager.currentIndex, frameName);
                        newFrames.a(new AnimatedActor.Frame(region, 0.1f));
                    }
                    actor.animations.a(state, newFrames);
                }
            }

            // Hit particles from the first Hurt frame
            m bodySprite = actor.animations.a(ActorState.Hurt).a(0).region;
            a_2<m> regions = new a_2<m>();
            regions.a(bodySprite);
            actor.hitSprites = Particle.spawnFrames(regions, 1.5f, Particle.Effect.SPIRAL);

            // Death particles from the first Pie frame, if any
            a_2<AnimatedActor.Frame> bodyFrames = actor.animations.a(ActorState.Pie);
            if (bodyFrames != null && bodyFrames.b > 0) {
                bodySprite = bodyFrames.a(0).region;
                regions = new a_2<m>();
                regions.a(bodySprite);
                actor.deathSprites = Particle.spawnFrames(regions, 1.0f, Particle.Effect.IDLE);
                Particle part = actor.deathSprites.a(0);
                part.originY = 16.0f;
                part.posY = 16.0f;
            }
        }
        entities.a(entity);

        // Each entity lands in entities and in exactly one of effects or projectiles.
        if (isEffect) {
            effects.a(entity);
        } else {
            projectiles.a(entity);
        }
    }

    /**
     * Tetrominoes are disposed only through projectiles and effects. entities is just cleared,
     * because each of its entries already sits in one of those two lists. Particles are returned
     * before their map is emptied.
     */
    @Override
    public final void b() {
        currentTexture = null;
        this.frames.d();

        for (m region : spriteAnimations.c()) {
            if (region != null) {
                a_2<Particle> particles = spriteAnimations.a(region);
                if (particles != null) {
                    Particle.returnAll(particles);
                    particles.d();
                }
            }
        }
        spriteAnimations.a();

        for (int i = 0; i < projectiles.b; ++i) {
            Tetromino tetromino = projectiles.a(i);
            tetromino.dispose();
        }
        projectiles.d();

        for (int i = 0; i < effects.b; ++i) {
            Tetromino tetromino = effects.a(i);
            tetromino.dispose();
        }
        effects.d();

        entities.d();

        for (int i = 0; i < animations.b; ++i) {
            Entity entity = animations.a(i);
            entity.dispose();
        }
        animations.d();
    }
}
