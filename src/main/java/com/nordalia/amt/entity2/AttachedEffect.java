/*
 * A hitbox that rides on its owning Actor. Each tick it ends itself with health 0 as soon as the
 * owner's state leaves kind.maxLockCount; otherwise followOwner places it at the owner's pivot,
 * mirrored by direction, and copies the owner's health. Block hits are ignored.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;
import com.nordalia.amt.entity.AnimatedActor;
import com.nordalia.amt.entity.PixelSprite;

public final class AttachedEffect extends TileMover {
    public Actor owner;
    
    
    public final void attachTo(Level world, int halfWidth, Actor owner) {
        // The height is always 4; only the half width varies by attack.
        super.setWorld(world, halfWidth, 4);
        this.owner = owner;
    }
    
    @Override
    final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
    }
    
    @Override
    final void onLanding(float timeDelta) {
        super.onLanding(timeDelta);
        
        if (owner.state != owner.kind.maxLockCount) {
            health = 0;
        } else {
            followOwner();
        }
    }
    
    public final void followOwner() {
        facing = owner.dir;
        if (owner.kind instanceof PixelSprite) {
            PixelSprite sprite = (PixelSprite) owner.kind;
            posX = owner.posX + sprite.pivot.x * facing;
            posY = owner.posY - sprite.pivot.y + 2;
        } else if (owner.kind instanceof AnimatedActor) {
            // AnimatedActor kinds have no pivot, so a fixed 15-pixel reach at mid-height plus 2 is
            // used.
            posX = owner.posX + 15 * facing;
            posY = owner.posY - owner.height / 2f + 2;
        }
        health = owner.health;
    }
}
