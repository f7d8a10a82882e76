/*
 * Puts a WinLoseScreen on a running game the way a finished match would, then checks its coin
 * count, saved total, buttons, unlock dialogs and back key. Each test builds its own state through
 * end. end sets the saved coins, opens a VersusScreen and bets on the left hero so GameScreen
 * builds the match's sprites. It then swaps in a WinLoseScreen with the given result and disposes
 * each screen it replaces. Because of that, the tests need no fixed order. Saved values are
 * checked both through Settings and in the preferences file's raw XML.
 */
package com.nordalia.amt.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.display.SlotPair;
import com.nordalia.game.AmtGame;
import com.nordalia.game.GameHarness;
import com.nordalia.game.GameInput;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Settings;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** WinLoseScreen at a match's end: coins banked, continue, unlocks, not enough coins, back. */
public class WinLoseTest {
    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start(new AmtGame());
        // 15 s covers the splash before the main menu shows.
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 15));
    }

    @AfterClass
    public static void stop() throws Exception {
        GameHarness.stop();
    }

    /** Ends a match (see end) and waits until the buttons show. */
    private static WinLoseScreen open(int money, boolean won, int mode, int score0, int score1) {
        WinLoseScreen screen = end(money, won, mode, score0, score1);
        assertTrue(GameHarness.waitFor(() -> screen.exiting, 20));
        return screen;
    }

    /**
     * Sets the saved coin total, bets on the left hero in VersusScreen (whose GameScreen builds the
     * match's sprites), then ends the match the way GameScreen does.
     */
    private static WinLoseScreen end(int money, boolean won, int mode, int score0, int score1) {
        VersusScreen versus = GameHarness.call(() -> {
            // The saved total is set before the VersusScreen exists, so every screen built after
            // it sees the new value.
            Settings.setPlayerMoney(money);
            Screen old = AmtGame.instance.getScreen();
            // The whole swap runs in one render-thread step: GameInput is reset, the new screen is
            // set, and only then is the old one disposed.
            GameInput.reset();
            VersusScreen v = new VersusScreen(null, null, false, false);
            AmtGame.instance.setScreen(v);
            old.dispose();
            return v;
        });
        assertTrue(GameHarness.waitFor(() -> GameInput.actors.contains(versus.leftPlayButton, true), 10));
        tap(versus.leftPlayButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof GameScreen, 20));
        return GameHarness.call(() -> {
            Screen game = AmtGame.instance.getScreen();
            GameInput.reset();
            // The WinLoseScreen replaces the GameScreen directly, so the match itself is never
            // played.
            WinLoseScreen w = new WinLoseScreen(won, mode, score0, score1);
            AmtGame.instance.setScreen(w);
            game.dispose();
            return w;
        });
    }

    private static void tap(Element e) {
        // Takes the centre of the element's bounds in UI units, which GameHarness.tap scales by 4.
        float[] c = GameHarness.call(() -> new float[] { e.bounds.x + e.bounds.width / 2, e.bounds.y + e.bounds.height / 2 });
        GameHarness.tap(c[0], c[1]);
    }

    private static String text(TypewriterLabel label) {
        // label.lines is joined with newlines through its own toString(separator).
        return GameHarness.call(() -> label.lines.toString("\n"));
    }

    private static String savedPreferences() throws Exception {
        // Reads the raw XML the preferences wrote, so the tests can check each entry as stored.
        return new String(Files.readAllBytes(Paths.get(GameHarness.preferencesDir, "Settings")), "UTF-8");
    }

    private static boolean buttonsShown(WinLoseScreen s) {
        return GameHarness.call(() -> GameInput.actors.contains(s.continueButton, true)
            && GameInput.actors.contains(s.unlockSpriteButton, true) && GameInput.actors.contains(s.unlockLevelButton, true));
    }

    /** Taps a button, then checks the dialog's message, taps OK and lets the dialog fade out. */
    private static void unlock(WinLoseScreen s, TypewriterLabel button, String message) {
        tap(button);
        // The dialog's first button holds the message, padded with one space on each side; its
        // last is OK.
        assertEquals(" " + message + " ", text(GameHarness.call(() -> s.dialog.buttons.first())));
        tap(GameHarness.call(() -> s.dialog.buttons.peek()));
        // 40 frames let the dialog fade out before the next step.
        GameHarness.frames(40);
    }

    private static int[] pixels(TextureRegion region) {
        return GameHarness.call(() -> {
            Pixmap p = RenderUtils.regionToPixmap(region);
            int[] out = new int[p.getWidth() * p.getHeight()];
            // Row-major like the other tests: index i reads column i % width and row i / width;
            // the temporary pixmap is disposed afterwards.
            for (int i = 0; i < out.length; i++) out[i] = p.getPixel(i % p.getWidth(), i / p.getWidth());
            p.dispose();
            return out;
        });
    }

    @Test
    public void winCountsHeroCoinsIntoSavedTotal() throws Exception {
        // With won true, mode 0 and score0 3, the test expects 3 coins to be added to 50.
        WinLoseScreen s = end(50, true, 0, 3, 10);
        // Frames slower than a coin's 0.025 s, as on a slow device, so the count overshoots in one step.
        GameHarness.run(() -> Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // Re-posts itself so every following frame sleeps 300 ms, twelve coins' worth at
                // 0.025 s against 3 to count, and stops once exiting is set.
                if (!s.exiting) Gdx.app.postRunnable(this);
            }
        }));
        assertTrue(GameHarness.waitFor(() -> s.exiting, 30));
        assertEquals("YOU WIN!", text(s.resultLabel));
        assertTrue(buttonsShown(s));
        // 53 = 50 + 3: the count must land on the total even when one frame overshoots; trim drops
        // the label's padding.
        assertEquals("* 53", text(s.coinsLabel).trim());
        assertEquals(53, (int) GameHarness.call(Settings::getPlayerMoney));
        // The new total must be in the file too, not only in memory.
        assertTrue(savedPreferences().contains("<entry key=\"player_money\">53</entry>"));
    }

    @Test
    public void lossAddsNothingAndShowsButtons() throws Exception {
        WinLoseScreen s = open(50, false, 1, 10, 30);
        assertEquals("YOU LOSE!", text(s.resultLabel));
        assertTrue(buttonsShown(s));
        // 90 more frames show that nothing is counted after a loss.
        GameHarness.frames(90);
        assertEquals(50, (int) GameHarness.call(() -> s.coins));
        assertEquals(50, (int) GameHarness.call(Settings::getPlayerMoney));
    }

    @Test
    public void winWithNoCoinsStillShowsButtons() {
        // Mode 1 with score1 0 leaves no coins to count; the buttons must still appear and the
        // total stays 50.
        WinLoseScreen s = open(50, true, 1, 30, 0);
        assertEquals("YOU WIN!", text(s.resultLabel));
        assertTrue(buttonsShown(s));
        assertEquals(50, (int) GameHarness.call(Settings::getPlayerMoney));
    }

    @Test
    public void continueCarriesWinnerAgainstRandomOpponent() {
        WinLoseScreen s = open(0, true, 1, 5, 2);
        // With won true and mode 1, the test treats sprite 1 as the winner and sprite 0 as the
        // loser.
        int[] winner = pixels(GameHarness.call(() -> s.sprites.get(1).controller.region));
        int[] loser = pixels(GameHarness.call(() -> s.sprites.get(0).controller.region));
        tap(s.continueButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof VersusScreen, 10));
        // Continue puts the winner in the first slot and a different hero in the second.
        assertArrayEquals(winner, pixels(GameHarness.call(() -> SlotPair.first.region)));
        assertFalse(java.util.Arrays.equals(loser, pixels(GameHarness.call(() -> SlotPair.second.region))));
    }

    @Test
    public void unlockSpriteTakes100CoinsThenHeroSelect() throws Exception {
        WinLoseScreen s = open(150, false, 0, 0, 0);
        unlock(s, s.unlockSpriteButton, "SPRITE UNLOCKED!");
        // 150 - 100 leaves 50, in memory and in the file, before HeroSelectScreen opens.
        assertEquals(50, (int) GameHarness.call(Settings::getPlayerMoney));
        assertTrue(savedPreferences().contains("<entry key=\"player_money\">50</entry>"));
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof HeroSelectScreen, 10));
    }

    @Test
    public void unlockLevelTakes400CoinsThenVersusInPreviewedPalette() throws Exception {
        WinLoseScreen s = open(420, false, 0, 0, 0);
        // The icon's colours and the expected next palette are read before the unlock; next wraps
        // to 0 after the last palette.
        int[] preview = GameHarness.call(() -> s.unlockLevelIcon.colors.toArray());
        int next = GameHarness.call(() -> (PaletteManager.paletteIndex + 1) % PaletteManager.finalPalettes.size);
        unlock(s, s.unlockLevelButton, "LEVEL UNLOCKED!");
        // 420 - 400 leaves 20.
        assertEquals(20, (int) GameHarness.call(Settings::getPlayerMoney));
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof VersusScreen, 10));
        assertEquals(next, (int) GameHarness.call(Settings::getColorIdx));
        assertTrue(savedPreferences().contains("<entry key=\"color_idx\">" + next + "</entry>"));
        // The game now uses the palette the icon previewed.
        assertArrayEquals(preview, GameHarness.call(AmtGame::getColorIndices));
    }

    /** The harmless mistake: an unlock the player can't afford changes nothing. */
    @Test
    public void notEnoughCoinsChangesNothing() {
        // 99 is one coin short of the sprite's 100 and well short of the level's 400, so both
        // unlocks must refuse.
        WinLoseScreen s = open(99, false, 0, 0, 0);
        int palette = GameHarness.call(Settings::getColorIdx);
        unlock(s, s.unlockSpriteButton, "NOT ENOUGH COINS!");
        unlock(s, s.unlockLevelButton, "NOT ENOUGH COINS!");
        // 30 frames give any wrongful screen change or deduction time to show.
        GameHarness.frames(30);
        assertTrue(GameHarness.call(() -> AmtGame.instance.getScreen() == s));
        assertEquals(99, (int) GameHarness.call(() -> s.coins));
        assertEquals(99, (int) GameHarness.call(Settings::getPlayerMoney));
        assertEquals(palette, (int) GameHarness.call(Settings::getColorIdx));
    }

    @Test
    public void backKeyOnceButtonsShowGoesToMainMenu() {
        // Built with end and not open, so the back key can be tried while coins still count: 100
        // coins at 0.025 s take about 2.5 s.
        WinLoseScreen s = end(0, true, 0, 100, 0);
        // Faded in, coins still counting: back does nothing yet.
        assertTrue(GameHarness.waitFor(() -> !s.transitioning, 10));
        GameHarness.key(4);
        GameHarness.frames(10);
        // The first back key neither left the screen nor started a fade.
        assertTrue(GameHarness.call(() -> AmtGame.instance.getScreen() == s && !s.transitioning));
        assertTrue(GameHarness.waitFor(() -> s.exiting, 20));
        // Once the buttons show, back goes to the main menu.
        GameHarness.key(4);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 10));
    }

    /** A typed-out reveal finishes, and tells its listener, even when frames are slower than its glyph delay. */
    @Test
    public void revealFinishesOnFramesSlowerThanItsGlyphDelay() {
        WinLoseScreen s = open(50, true, 1, 30, 0);
        boolean finished = GameHarness.call(() -> {
            boolean[] done = new boolean[1];
            // The result label types one glyph's three layers 0.05 s apart; each frame takes 0.25 s.
            assertTrue(s.resultLabel.startReveal(0f, () -> done[0] = true));
            // update runs between begin and end of the shared sprite batch, as it would inside a
            // frame.
            RenderUtils.spriteBatch.begin();
            // At most 20 updates of 0.25 s, 5 s in all; the loop stops as soon as the listener has
            // run.
            for (int i = 0; i < 20 && !done[0]; i++) s.resultLabel.update(0.25f);
            RenderUtils.spriteBatch.end();
            return done[0];
        });
        assertTrue(finished);
        // revealing is cleared once the reveal finishes.
        assertFalse(GameHarness.call(() -> s.resultLabel.revealing));
    }
}
