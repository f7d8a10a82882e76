/*
 * Makes the same hand-off as the continue action: clear input and both SlotPair slots, pick a
 * sprite, build a VersusScreen from its region, then dispose the screen. It differs only in
 * calling PaletteManager.advancePalette() first, before the new screen is constructed.
 */
package com.nordalia.amt.game;

import com.nordalia.game.AmtGame;
import com.nordalia.game.GameInput;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.actors.Walker;
import com.nordalia.amt.display.SlotPair;

final class UnlockLevelAction implements BaseScreen.Callback {
    final WinLoseScreen screen;

    UnlockLevelAction(WinLoseScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onComplete() {
        GameInput.reset();
        SlotPair.first = null;
        SlotPair.second = null;
        PaletteManager.advancePalette();
        Walker selected = null;
        // On a loss this takes the opponent's sprite, the first index other than playerIndex. On a
        // win it takes the local player's sprite.
        if (!screen.playerWon) {
            for (int i = 0; i < screen.sprites.size; i++) {
                if (i != screen.playerIndex) {
                    selected = screen.sprites.get(i);
                    break;
                }
            }
        }
        else {
            selected = screen.sprites.get(screen.playerIndex);
        }
        com.badlogic.gdx.graphics.Pixmap p = RenderUtils.regionToPixmap(selected.controller.region);
        // The pixmap is taken before dispose() below, which frees the sprites and sets the array
        // to null.
        AmtGame.instance.setScreen(new VersusScreen(p, null, false, false));
        screen.dispose();
    }
}
