/*
 * Runs after an affordable sprite unlock: it clears input and both SlotPair slots, opens a
 * HeroSelectScreen with a Pixmap of the screen's featured sprite, and then disposes the old
 * screen.
 */
package com.nordalia.amt.game;

import com.nordalia.game.AmtGame;
import com.nordalia.game.GameInput;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.SlotPair;

final class UnlockSpriteAction implements BaseScreen.Callback {
    final WinLoseScreen screen;

    UnlockSpriteAction(WinLoseScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onComplete() {
        GameInput.reset();
        SlotPair.first = null;
        SlotPair.second = null;
        com.badlogic.gdx.graphics.Pixmap p = RenderUtils.regionToPixmap(screen.featuredSprite.controller.region);
        AmtGame.instance.setScreen(new HeroSelectScreen(p));
        screen.dispose();
    }
}
