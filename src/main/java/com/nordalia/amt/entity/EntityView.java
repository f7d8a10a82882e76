/*
 * Base for entity views: create maps a physics entity's runtime type to a concrete view, and the
 * constructor sets neutral offsets, scale 1 and no hit state. The default draw calls update and
 * then draws frame at four times world scale, centred on posX. Subclasses must set frame before
 * the first draw and may override update, draw and dispose.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.entity2.Actor;
import com.nordalia.amt.entity2.BlockBumper;
import com.nordalia.amt.entity2.BonusSpawner;
import com.nordalia.amt.entity2.ItemSpawnA;
import com.nordalia.amt.entity2.ItemSpawnB;
import com.nordalia.amt.entity2.ItemSpawnC;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.entity2.PlatformMover;
import com.nordalia.amt.entity2.RisingItem;
import com.nordalia.amt.entity2.WalkingEnemy;

public abstract class EntityView implements Disposable {
    PhysicsEntity entity;
    TextureRegion frame;

    public float offsetX, offsetY;
    public float scale;
    public int state;
    public Array<Particle> particles;

    /**
     * Checks run in order and the first match wins. A type outside these branches yields null, so
     * callers must handle a missing view.
     */
    public static EntityView create(PhysicsEntity source) {
        // Neutral-faction actors get PieceParticleSprite. Both listed types must be Actor for this
        // cast.
        if (source instanceof BlockBumper || source instanceof ItemSpawnB) {
            Actor actor = (Actor) source;
            if (actor.kind.faction == Faction.NEUTRAL) {
                return new PieceParticleSprite(source);
            } return new ActorAnimator(source);

        } else if (source instanceof ItemSpawnC || source instanceof ItemSpawnA) {
            return new EnemyAnimator(source);

        } else if (source instanceof WalkingEnemy) {
            return new ActorAnimator(source);

        } else if (source instanceof BonusSpawner) {
            return new ChargeEffect(source);

        } else if (source instanceof RisingItem) {
            return new CoinView(source);

        } else if (source instanceof PlatformMover) {
            return new ChargeBar(source);
        }

        return null;
    }

    EntityView(PhysicsEntity source) {
        entity = source;
        this.offsetX = this.offsetY = 0f;
        scale = 1f;
        state = HitEvent.NONE;
    }

    public void update(float dt) {}

    @Override
    public void dispose() {}

    public void draw(float dt) {
        update(dt);

        // A 16 by 24 region at scale 1 becomes 64 by 96. With posX 10, x is 40 - 32 = 8, and y is
        // posY * 4 - 96 plus offsetY.
        int width = (int) (frame.getRegionWidth() * 4 * scale);
        int height = (int) (frame.getRegionHeight() * 4 * scale);

        float x = (entity.posX * 4f) - width / 2f + offsetX;
        float y = (entity.posY * 4f) - height + offsetY;

        RenderUtils.drawRegionSized(frame, x, y, width, height);
    }
}
