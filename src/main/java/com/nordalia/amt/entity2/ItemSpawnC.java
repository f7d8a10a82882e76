/*
 * Player spawned through initPlayer with half-width 4 and its tetromino's maxRotations as height.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;
import com.nordalia.amt.entity.Tetromino;

public final class ItemSpawnC extends Player{
    public final void spawn(Level level, Tetromino t, int playerIndex) {
        super.initPlayer(level, t, playerIndex, 4, t.maxRotations);
    }
}
