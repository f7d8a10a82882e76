/*
 * Runs when the win/lose screen's exit transition ends: it clears input and both SlotPair slots,
 * takes a sprite from that screen (the local player's on a win), turns its controller region into
 * a Pixmap for a new VersusScreen, and then disposes the old screen.
 */
package com.nordalia.amt.game;

import com.nordalia.game.AmtGame;
import com.nordalia.game.GameInput;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.actors.Walker;
import com.nordalia.amt.display.SlotPair;

final class ContinueGameAction implements BaseScreen.Callback {
    final WinLoseScreen screen;

    ContinueGameAction(WinLoseScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onComplete() {
        GameInput.reset();
        SlotPair.first = null;
        SlotPair.second = null;
        Walker selected = null;
        if (!screen.playerWon) {
            for (int i = 0; i < screen.sprites.size; i++) {
                // On a loss this takes the first sprite whose index isn't playerIndex, the
                // opponent's. It needs at least two sprites.
                if (i != screen.playerIndex) {
                    selected = screen.sprites.get(i);
                    break;
                }
            }
        }
        else {
            selected = screen.sprites.get(screen.playerIndex);
        }
        // The pixmap must be built before screen.dispose() below, because that call disposes every
        // sprite and nulls the array.
        com.badlogic.gdx.graphics.Pixmap p = RenderUtils.regionToPixmap(selected.controller.region);
        AmtGame.instance.setScreen(new VersusScreen(p, null, false, false));
        screen.dispose();
    }
}
