/*
 * Platform that bobs vertically without physics: spawn calls setWorld with 4 and 8 and gives it
 * the hud kind, and update sets posY from baseY plus an ease-table value on a 480-step cycle. Its
 * collision, gravity, landing, step and hit hooks do nothing, so only world.slowTimeLeft changes
 * its pace.
 */
package com.nordalia.amt.entity2;

import com.nordalia.game.MathTables;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.display.GameAtlas;

public final class PlatformMover extends MovingEntity{
    public float baseY;
    int phase = 0;
    public PlatformMover() {
    }

    @Override
    public final void update(float deltaTime) {
        // Phase advances 2 per frame while slowTimeLeft is positive, else 5.
        if(this.world.slowTimeLeft > 0.0F) {
            ++this.phase;
        } else {
            this.phase += 4;
        }

        ++this.phase;
        // Steps 0-159 read the table with dir 1, steps 160-319 with dir -1, and steps 320-479
        // leave posY alone with dir 0; phase 500 gives step 20.
        int phaseAngle = this.phase % 480;
        if (phaseAngle < 160) {
            this.dir = 1;
            this.posY = this.baseY + MathTables.EaseTable.table.get(phaseAngle);
        } else if (phaseAngle < 320) {
            this.dir = -1;
            this.posY = this.baseY + MathTables.EaseTable.table.get(phaseAngle);
        } else {
            this.dir = 0;
        }
    }

    public final void spawn(Level level) {
        super.setWorld(level, 4.0F, 8.0F);
        this.kind = GameAtlas.hud;
        this.gravityCurve = bumpStyle;
        this.dir = 1;
    }

    @Override
    final void resolveTiles() {
    }

    @Override
    final void onLanding(float deltaTime) {
    }

    @Override
    final void onStep() {
    }

    @Override
    public final void applyGravity(float deltaTime) {
    }

    @Override
    public final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) {
    }

    @Override
    public final boolean takeHit() {
        return false;
    }
}
