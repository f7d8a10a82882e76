package com.nordalia.amt.entity;

public final class SpickyBlueEnemy extends AnimatedActor {

    public SpickyBlueEnemy() {
        super(true, "enemies/spicky_blue/", "enemy_spicky_");
        maxRotations = 12;
        defaultKind = EntityKind.ENEMY;
        canMove = true;
        canRotate = false;

        // With max equal to min, EnemyAnimator's speedScale is 0, so every walk cycle lasts
        // walkSpeed, here 1.
        dropSpeedNormal = unitSize;
        wallKickDistance = unitSize;
        walkSpeed = 1;
        jumpSpeed = 1;
    }

}
