/*
 * Spawn entry for a MovingEntity that hands the level and tetromino to initialize with a fixed
 * body size.
 */
package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;
import com.nordalia.amt.entity.Tetromino;

public final class ItemSpawnB extends MovingEntity{
    public final void spawn(Level level, Tetromino tet) {
        // Fixed half-width 3 and height 6.
        super.initialize(level, tet, 3, 6);
    }
}
