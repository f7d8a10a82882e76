/*
 * Actor with 10 health, restored on each reset, that calls stun every frame while it is not dying
 * and its kind's defaultKind is not NONE.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.entity.EntityKind;

public final class WalkingEnemy extends Actor{
    public WalkingEnemy() {
        this.health = 10;
    }

    @Override
    public final void reset() {
        super.reset();
        this.health = 10;
    }

    @Override
    public final void update(float deltaTime) {
        if (!this.dying && this.kind.defaultKind != EntityKind.NONE) {
            this.stun();
        }

        super.update(deltaTime);
    }

    @Override
    public final boolean takeHit() {
        return super.takeHit();
    }
}
