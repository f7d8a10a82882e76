/*
 * Drives HeroSelectScreen as opened with a freshly generated hero, on one screen shared by all
 * tests. start() waits for the main menu, then records the hero's pixels, clears input and both
 * SlotPair slots, and shows the screen. Tests run in name order and build on each other: a_ checks
 * the first grid, b_ replaces it with Refresh, and c_ picks from the new grid and moves on to
 * VersusScreen. settled() waits until the grid is dealt and no walk-in or walk-out is running.
 * grid() gathers the heroes of all 15 walkers while checking that each is ready and can be tapped.
 */
package com.nordalia.amt.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.nordalia.amt.actors.Walker;
import com.nordalia.amt.display.SlotPair;
import com.nordalia.amt.display.TileGrid;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.SpriteGenerator;
import com.nordalia.game.AmtGame;
import com.nordalia.game.GameHarness;
import com.nordalia.game.GameInput;

import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * HeroSelectScreen as WinLoseScreen's UNLOCK SPRITE opens it (with the unlocked hero): a 5x3 grid
 * of walking heroes, Refresh deals a new grid, and a tapped hero goes on the left of VersusScreen,
 * where Refresh rerolls only the right one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroSelectTest {
    static HeroSelectScreen screen;
    /**
     * Captured before the screen takes the pixmap, so later checks compare against the hero as it
     * was generated.
     */
    static int[] unlocked;

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start(new AmtGame());
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 20));
        screen = GameHarness.call(() -> {
            Pixmap hero = SpriteGenerator.generateSprite(0.5f);
            unlocked = VersusTest.pixels(hero);
            // As UnlockSpriteAction does.
            GameInput.reset();
            // Clearing both slots means that whatever VersusScreen shows later comes from this
            // screen's pick.
            SlotPair.first = null;
            SlotPair.second = null;
            AmtGame.instance.setScreen(new HeroSelectScreen(hero));
            return (HeroSelectScreen) AmtGame.instance.getScreen();
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        GameHarness.stop();
    }

    static boolean settled() {
        return GameHarness.waitFor(() -> screen.gridReady && !screen.arriving && !screen.leaving, 30);
    }

    /** The grid's walkers: each holds its own hero and stands still until it has walked in. */
    static Set<PixelSprite> grid() {
        return GameHarness.call(() -> {
            Set<PixelSprite> heroes = new HashSet<PixelSprite>();
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 3; j++) {
                    Walker w = screen.heroes[i][j];
                    assertNotNull(w.body);
                    // Each walker must be enabled, standing still and registered with GameInput
                    // before it can take a tap.
                    assertTrue(w.enabled && !w.animator.inMotion);
                    assertTrue(GameInput.actors.contains(w, true));
                    // Gathered in a set, so any hero repeated in the grid would bring the count
                    // below 15.
                    heroes.add(w.controller);
                }
            }
            return heroes;
        });
    }

    @Test
    public void a_gridOfFifteenHeroesStartingWithTheUnlockedOne() {
        assertTrue(settled());
        Set<PixelSprite> heroes = grid();
        assertEquals(15, heroes.size());
        // Every sprite that TileGrid holds must appear in the grid.
        assertTrue(heroes.containsAll(GameHarness.call(() -> new HashSet<PixelSprite>(java.util.Arrays.asList(TileGrid.sprites.toArray(PixelSprite.class))))));
        // The unlocked hero fills the first cell, [0][0].
        assertArrayEquals(unlocked, GameHarness.call(() -> VersusTest.pixels(screen.heroes[0][0].controller.sourcePixmap)));
        assertEquals("Select a hero from below.", VersusTest.text(screen.instruction));
    }

    @Test
    public void b_refreshDealsANewGrid() {
        Set<PixelSprite> before = grid();
        VersusTest.press(screen.refreshButton);
        assertTrue(GameHarness.waitFor(() -> screen.leaving, 5));
        assertTrue(settled());
        // After one refresh the count reads 4, and the button label shows the same number.
        assertEquals(4, screen.refreshCount);
        assertEquals("Refresh 4", VersusTest.text(screen.refreshButton));
        Set<PixelSprite> after = grid();
        assertEquals(15, after.size());
        // retainAll leaves only the heroes found in both grids; an empty result means Refresh kept
        // none of them.
        after.retainAll(before);
        assertTrue(after.isEmpty());
    }

    @Test
    public void c_tappedHeroGoesLeftInVersusWhereRefreshKeepsIt() {
        // Picked from the grid that b_ dealt, since tests run in name order.
        Walker picked = screen.heroes[2][1];
        int[] hero = GameHarness.call(() -> VersusTest.pixels(picked.controller.sourcePixmap));
        VersusTest.press(picked);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof VersusScreen, 10));
        VersusScreen v = (VersusScreen) AmtGame.instance.getScreen();
        assertArrayEquals(hero, GameHarness.call(() -> VersusTest.pixels(SlotPair.first.sourcePixmap)));
        assertEquals(GameHarness.call(() -> SlotPair.first.classLabel()), VersusTest.text(v.leftClassLabel));
        // Refresh is pressed only after its button can take taps and both heroes have stopped
        // animating.
        assertTrue(GameHarness.waitFor(() -> GameInput.actors.contains(v.refreshButton, true)
                && !v.leftHero.animating && !v.rightHero.animating, 20));
        PixelSprite left = SlotPair.first, right = SlotPair.second;
        VersusTest.press(v.refreshButton);
        assertTrue(GameHarness.waitFor(() -> v.refreshCount == 4, 5));
        // Refresh keeps the left hero as the same object and replaces only the right one.
        assertTrue(GameHarness.call(() -> SlotPair.first == left && SlotPair.second != right));
        assertArrayEquals(hero, GameHarness.call(() -> VersusTest.pixels(SlotPair.first.sourcePixmap)));
    }
}
