/*
 * Per-player controller base holding a player index and two flag bytes; subclasses override
 * update(Level), and clearExtraFlags ANDs with the complement of the mask.
 */
package com.nordalia.amt.f.actor;

import com.nordalia.amt.battle.Level;

public abstract class ActorBase {
    public byte flags = 0;
    public byte extraFlags = 0;
    public int playerIndex = 0;

    public ActorBase(int playerIndex) {
        flags = 0;
        this.playerIndex = playerIndex;
    }

    public void update(Level level) {
    }

    public final void clearExtraFlags(byte mask) {
        // clear the bits in the extraFlags byte
        extraFlags = (byte) (extraFlags & (mask ^ 0xFFFFFFFF));
    }
}
