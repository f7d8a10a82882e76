/*
 * Drives VersusScreen on one running game, with the tests in name order. The first test opens the
 * screen and the next three act on the screen it left, while the last opens a fresh one because
 * the back key test returned to the main menu. Heroes are read from SlotPair's first and second
 * slots. They are compared with what the screen labels and, after a bet, with the match's
 * FrameCache entries and level players. Reads of game state go through GameHarness.call so they
 * run on the render thread.
 */
package com.nordalia.amt.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.display.SlotPair;
import com.nordalia.amt.entity.FrameCache;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.SpriteGenerator;
import com.nordalia.game.AmtGame;
import com.nordalia.game.GameHarness;
import com.nordalia.game.GameInput;
import com.nordalia.game.RenderUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * VersusScreen as the main menu opens it: two generated heroes with their class names, Refresh
 * (five rerolls, then a wobble), "?" and back, and the bet that carries both heroes into the match.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VersusTest {
    /**
     * The first test asserts that generated heroes cover all six of these names.
     */
    static final Set<String> WEAPON_CLASSES = new HashSet<String>(Arrays.asList("Ranger", "Wizard", "Lancer", "Saber", "Ninja", "Viking"));

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start(new AmtGame());
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 20));
    }

    @AfterClass
    public static void stop() throws Exception {
        GameHarness.stop();
    }

    /** Opens VersusScreen as MainMenuScreen's START GAME does, and waits for its buttons to take input. */
    static VersusScreen openVersus() {
        // Built and set on the render thread, so the screen returned is the instance being shown.
        VersusScreen v = GameHarness.call(() -> {
            AmtGame.instance.setScreen(new VersusScreen(null, null, false, false));
            return (VersusScreen) AmtGame.instance.getScreen();
        });
        // rightPlayButton joining GameInput.actors marks the end of the slide and fade in.
        assertTrue(GameHarness.waitFor(() -> GameInput.actors.contains(v.rightPlayButton, true), 20));
        return v;
    }

    /** A finger down and up on the element's middle, as GameHarness.tap does. */
    static void press(Element element) {
        GameHarness.run(() -> {
            // Uses the same scaling by 4 and y flip as GameHarness.tap but adds no trailing
            // frames, so callers wait on their own conditions.
            Vector3 point = RenderUtils.uiCamera.project(new Vector3(element.getX() * 4f, element.getY() * 4f, 0f));
            int y = Gdx.graphics.getHeight() - Math.round(point.y);
            GameInput.instance.touchDown(Math.round(point.x), y, 0, 0);
            GameInput.instance.touchUp(Math.round(point.x), y, 0, 0);
        });
    }

    static String text(TypewriterLabel label) {
        return GameHarness.call(() -> String.join("\n", label.lines));
    }

    static int[] pixels(Pixmap p) {
        int[] out = new int[p.getWidth() * p.getHeight()];
        // Row-major: index i reads column i % width and row i / width, so with width 16, i = 17
        // reads (1, 1).
        for (int i = 0; i < out.length; i++) out[i] = p.getPixel(i % p.getWidth(), i / p.getWidth());
        return out;
    }

    static void assertNamesShown(VersusScreen v) {
        // The expected names come from the sprites that are in the slots at the moment of the
        // check.
        assertEquals(GameHarness.call(() -> SlotPair.first.classLabel()), text(v.leftClassLabel));
        assertEquals(GameHarness.call(() -> SlotPair.second.classLabel()), text(v.rightClassLabel));
    }

    @Test
    public void a_twoGeneratedHeroesShowWithTheirClassNames() {
        VersusScreen v = openVersus();
        assertEquals("Who Will Win? Pick one to start!", text(v.titleLabel));
        // The hero actors must show exactly the sprites in SlotPair, compared by identity.
        assertTrue(GameHarness.call(() -> v.leftHero.getTheme() == SlotPair.first && v.rightHero.getTheme() == SlotPair.second));
        assertNamesShown(v);
        // The placeholder weapon sets and hero skins give every weapon class the game names.
        Set<String> names = GameHarness.call(() -> {
            Set<String> seen = new HashSet<String>();
            // 100 fresh sprites are generated and each is disposed after its class label is read;
            // together they must cover all six names.
            for (int i = 0; i < 100; i++) {
                PixelSprite hero = new PixelSprite(SpriteGenerator.generateSprite(0.15f), false);
                seen.add(hero.classLabel());
                hero.dispose();
            }
            return seen;
        });
        assertTrue(names.toString(), names.containsAll(WEAPON_CLASSES));
    }

    @Test
    public void b_refreshRerollsBothHeroesFiveTimesThenOnlyWobbles() {
        VersusScreen v = (VersusScreen) AmtGame.instance.getScreen();
        // left runs from 4 down to -1: five presses that reroll, with counts 4 to 0, then a sixth
        // press with nothing left.
        for (int left = 4; left >= -1; left--) {
            // Each press starts only after both heroes and the button's wobble have stopped.
            assertTrue(GameHarness.waitFor(() -> !v.leftHero.animating && !v.rightHero.animating && !v.refreshButton.running, 10));
            PixelSprite[] before = GameHarness.call(() -> new PixelSprite[] {SlotPair.first, SlotPair.second});
            press(v.refreshButton);
            if (left >= 0) {
                final int count = left;
                assertTrue(GameHarness.waitFor(() -> v.refreshCount == count, 5));
                // Both slots must hold new sprite objects, not just one.
                assertFalse(GameHarness.call(() -> SlotPair.first == before[0] || SlotPair.second == before[1]));
                assertEquals("Refresh " + count, text(v.refreshButton));
                assertNamesShown(v);
            } else {
                // At count 0 the press only starts the wobble; after 10 frames the count is still
                // 0 and both slots hold the same objects.
                assertTrue(GameHarness.waitFor(() -> v.refreshButton.running, 5));
                GameHarness.frames(10);
                assertEquals(0, v.refreshCount);
                assertTrue(GameHarness.call(() -> SlotPair.first == before[0] && SlotPair.second == before[1]));
                assertEquals("Refresh 0", text(v.refreshButton));
            }
        }
    }

    @Test
    public void c_helpOpensHowToPlayWhoseOkayReturnsToTheSameHeroes() {
        VersusScreen v = (VersusScreen) AmtGame.instance.getScreen();
        PixelSprite first = SlotPair.first;
        press(v.helpButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof HowToPlayScreen, 10));
        HowToPlayScreen help = (HowToPlayScreen) AmtGame.instance.getScreen();
        // Opened from here, HowToPlay has autoPlay off; up to 60 s are allowed for its text to
        // type out before Okay takes input.
        assertFalse(help.autoPlay);
        assertTrue(GameHarness.waitFor(() -> GameInput.actors.contains(help.okButton, true), 60));
        press(help.okButton);
        // Okay returns to this same VersusScreen instance, which keeps its heroes and its spent
        // refresh count.
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() == v, 10));
        assertSame(first, SlotPair.first);
        assertEquals("Refresh 0", text(v.refreshButton));
    }

    @Test
    public void d_backKeyReturnsToTheMainMenu() {
        VersusScreen v = (VersusScreen) AmtGame.instance.getScreen();
        // Back is sent only after the fade ends and the buttons take input.
        assertTrue(GameHarness.waitFor(() -> !v.transitioning && GameInput.actors.contains(v.rightPlayButton, true), 10));
        GameHarness.key(4);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 10));
    }

    @Test
    public void e_rightPlayButtonBetsAndCarriesBothHeroesIntoTheMatch() {
        // A new VersusScreen is opened because the back key test left the main menu showing.
        VersusScreen v = openVersus();
        // Hero pixels and each hero's first bag value are copied before the bet, while SlotPair
        // still holds the heroes.
        int[][] heroes = GameHarness.call(() -> new int[][] {pixels(SlotPair.first.sourcePixmap), pixels(SlotPair.second.sourcePixmap)});
        int[] hearts = GameHarness.call(() -> new int[] {SlotPair.first.bag.get(0), SlotPair.second.bag.get(0)});
        press(v.rightPlayButton);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof GameScreen, 30));
        GameScreen game = (GameScreen) AmtGame.instance.getScreen();
        // A bet on the right hero shows as HUD row 1.
        assertEquals(1, game.hud.selectedRow);
        GameHarness.run(() -> {
            // The match caches exactly two frames in slot order: each has its hero's pixels and
            // that hero's first bag value as index, and level player i draws from the same pixels;
            // a failed assertion here comes back from the harness as an AssertionError.
            assertEquals(2, FrameCache.size());
            for (int i = 0; i < 2; i++) {
                assertArrayEquals(heroes[i], pixels(FrameCache.get(i).pixmap));
                assertEquals(hearts[i], FrameCache.get(i).index);
                assertArrayEquals(heroes[i], pixels(((PixelSprite) game.level.players.get(i).kind).sourcePixmap));
            }
        });
    }
}
