/*
 * A countdown drives the item. update turns timer into progress over a fixed duration and moves
 * posY up by 6 or moves posX and posY toward the target, which it reads again each frame so that
 * it follows a moving player. When timer runs out, health becomes 0 and, on a MatchStage with a
 * target, that player's score goes up by one and the HUD is refreshed. Every physics hook is
 * empty, so only update moves it.
 */
package com.nordalia.amt.entity2;

import com.badlogic.gdx.math.Interpolation;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Sounds;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.MatchStage;

// Pickup that briefly rises, or flies to its collector (or the screen corner) and then adds to that player's score
public final class RisingItem extends PhysicsEntity{
    public Player target;
    public float targetX;
    public float targetY;
    public float timer = 0.0F;
    public float timerTotal = 0.0F;
    public boolean rising = false;
    public Interpolation interpolation;
    public float startX;
    public float startY;
    public float progress;
    public float spawnDelay;
    public float speedScale;

    {
        this.interpolation = Interpolation.linear;
        this.startX = 0.0F;
        this.startY = 0.0F;
        this.progress = 0.0F;
        this.spawnDelay = 0.0F;
        this.speedScale = 0.0F;
    }

    /**
     * timer starts at 0, so update does nothing until timer is set above zero.
     */
    public RisingItem(Level level) {
        this.halfWidth = 2.5F;
        this.height = 5.0F;
        this.health = 1;
        this.timer = 0.0F;
        this.timerTotal = 0.0F;
        this.rising = false;
        this.startX = 0.0F;
        this.startY = 0.0F;
        this.progress = 0.0F;
        this.spawnDelay = 0.0F;
        this.speedScale = 0.0F;
        this.world = level;
    }

    @Override
    public final void update(float deltaTime) {
        // Skips frames over 0.5 s and does nothing once timer is at or below zero.
        if (!(deltaTime > 0.5F) && !(this.timer <= 0.0F)) {
            this.timer -= deltaTime;
            // The duration is fixed (0.25 s rising, 0.2 s to a player, 1 s to the corner) and does
            // not depend on the timer's start value. Timer 0.1 of 0.2 gives progress 0.5, and a
            // timer above the duration clamps to 0, so the item waits at its start.
            float animationDuration = this.rising ? 0.25F : this.target == null ? 1.0F : 0.2F;
            this.progress = 1.0F - this.timer / animationDuration;
            if (this.progress > 1.0F) {
                this.progress = 1.0F;
            } else if (this.progress < 0.0F) {
                this.progress = 0.0F;
            }

            if (this.rising) {
                this.posY = this.interpolation.apply(this.startY, this.startY - 6.0F, this.progress);
            } else {
                if (this.target == null) {
                    this.targetX = RenderUtils.cameraX + 10.0F;
                    this.targetY = RenderUtils.cameraY + 10.0F;
                } else {
                    this.targetX = this.target.posX;
                    this.targetY = this.target.posY;
                }

                this.posX = this.interpolation.apply(this.startX, this.targetX, this.progress);
                this.posY = this.interpolation.apply(this.startY, this.targetY, this.progress);
            }

            // Scoring happens only on the frame in which timer crosses zero, because the guard
            // above skips every later frame.
            if (this.timer <= 0.0F) {
                this.health = 0;
                if (this.target != null && this.world instanceof MatchStage) {
                    MatchStage level = (MatchStage)this.world;
                    int playerIndex = this.target.playerIndex;
                    int slot = level.scores.get(playerIndex);
                    level.scores.set(playerIndex, slot + 1);
                    level.updateHud(this.target.playerIndex);
                    Sounds.playCoin();
                }
            }

        }
    }

    @Override
    final void resolveTiles() {
    }

    @Override
    final void onLanding(float deltaTime) {
    }

    @Override
    final void applyGravity(float deltaTime) {
    }

    @Override
    final void onStep() {
    }

    @Override
    final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
    }

    @Override
    public final void move(float deltaTime) {
    }
}
