package com.nordalia.amt.entity2;

import com.nordalia.amt.battle.Level;
import com.nordalia.amt.entity.Tetromino;

public final class ItemSpawnA extends MovingEntity{
    /**
     * Half-width 4, with the tetromino's maxRotations as height.
     */
    public final void spawn(Level level, Tetromino tet) {
        super.initialize(level, tet, 4, tet.maxRotations);
    }
}
