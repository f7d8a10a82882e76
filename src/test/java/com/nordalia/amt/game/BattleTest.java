/*
 * Plays whole matches through GameHarness on one running AmtGame shared by all tests, so state
 * such as GameScreen.instanceCount carries from one test into the next. start() copies the shipped
 * start and end fragments into a temporary folder, records every logged line in log and swaps
 * Gdx.files for ShortLevelFiles. ShortLevelFiles redirects the "level/" folder to that temporary
 * folder while shortLevel is set. Each test opens a match through enterMatch, which sets
 * shortLevel, makes a fresh VersusScreen, taps a play button and waits for GameScreen to finish
 * its transition. Game state is read and changed only inside GameHarness.run or call, and waitFor
 * polls it until a condition holds.
 */
package com.nordalia.amt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.kryo.io.Input;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.battle.MapInfo;
import com.nordalia.amt.battle.TileType;
import com.nordalia.amt.collections.Format;
import com.nordalia.amt.entity.ActorAnimator;
import com.nordalia.amt.display.SlotPair;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.ParticleSprite;
import com.nordalia.amt.entity2.Player;
import com.nordalia.amt.f.actor.pathing.PathFinder;
import com.nordalia.game.AmtGame;
import com.nordalia.game.GameHarness;
import com.nordalia.game.GameInput;
import com.nordalia.game.KryoHolder;
import com.nordalia.game.Music;
import com.nordalia.game.RenderUtils;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A match as the player sees it: the play button of VersusScreen opens GameScreen, whose heroes
 * race on a level stitched from the shipped fragments, through the pause menu to WinLoseScreen.
 */
public class BattleTest {
    /** Lines the game logged, e.g. the ad stand-in's requests. */
    static final Array<String> log = new Array<String>();
    /** When set, the level folder holds only the shipped start and end fragments: a short match. */
    static volatile boolean shortLevel;

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start(new AmtGame());
        // The temporary folder gets only the two end fragments, so a short match stitches its
        // level from them alone.
        final Path dir = java.nio.file.Files.createTempDirectory("level");
        for (String name : new String[] {"word_0.frag", "word_1.frag"}) {
            java.nio.file.Files.copy(Paths.get("level", name), dir.resolve(name));
        }
        GameHarness.run(() -> {
            // The logger still prints through the Lwjgl3 logger. It also appends each line to log
            // under the log lock, the same lock the interstitial test takes to count lines.
            Gdx.app.setApplicationLogger(new Lwjgl3ApplicationLogger() {
                @Override
                public void log(String tag, String message) {
                    synchronized (log) {
                        log.add(tag + ": " + message);
                    }
                    super.log(tag, message);
                }
            });
            // Set inside run after the game has started, so the game's later file reads go through
            // the wrapper.
            Gdx.files = new ShortLevelFiles(Gdx.files, dir.toString());
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        GameHarness.stop();
    }

    @Test
    public void levelIsStitchedFromTheFragmentsAndDrawn() {
        final GameScreen game = enterMatch(false, 0);
        MapInfo start = readFragment("word_0");
        MapInfo end = readFragment("word_1");
        // The middle width is the whole level minus both end fragments. The bounds follow from
        // drawing stops once 1200 columns are reached, and the last fragment drawn is at most 48
        // wide, so the total stays below 1200 + 48.
        int middles = Level.levelWidth - start.width - end.width;
        // Middle fragments (the shipped ones are 48 and 40 wide) are drawn until they reach 1200 columns.
        assertTrue("middles " + middles, middles >= 1200 && middles < 1248);
        // The start fragment must sit at column 0 and the end fragment flush against the level's
        // right edge.
        assertSameTiles(start, 0);
        assertSameTiles(end, Level.levelWidth - end.width);
        // Every tile has the texture TileRenderer draws it with.
        assertEquals("", GameHarness.call(() -> {
            for (int x = 0; x < Level.levelWidth; x++) {
                for (int y = 0; y < Level.levelHeight; y++) {
                    TileType type = Level.tiles[x][y];
                    if (type != null && type != TileType.None && game.level.getTileTexture(x, y) == null) return type + " at " + x + "," + y;
                }
            }
            return "";
        }));
    }

    @Test
    public void heroesRunRightDrivenByPathFindersOnThePool() {
        final GameScreen game = enterMatch(false, 1);
        final float[] startX = GameHarness.call(() -> new float[] {game.level.players.get(0).posX, game.level.players.get(1).posX});
        // Both heroes must each move more than 40 units right of where they started before the
        // wait runs out.
        assertTrue(GameHarness.waitFor(() -> game.level.players.get(0).posX > startX[0] + 40
                && game.level.players.get(1).posX > startX[1] + 40, 60));
        // Same list object: the key handlers GameInput calls are the match's update tasks.
        assertSame(game.updateTasks, GameInput.keyReceivers);
        for (int i = 0; i < 2; i++) assertTrue(game.updateTasks.get(i) instanceof PathFinder);
        // The pathfinders ran on the match's pool, a batch every 8 fixed steps.
        assertTrue(((ThreadPoolExecutor) game.threadPool).getCompletedTaskCount() >= 2);
    }

    @Test
    public void battleMusicIsATrackOfTheList() {
        enterMatch(true, 0);
        assertTrue(Arrays.asList(Music.TRACKS).contains(Music.currentTrack));
        assertNotNull(Music.player);
    }

    @Test
    public void heroBehindTheCameraLosesAHeartUnderAKillStreakBanner() {
        final GameScreen game = enterMatch(false, 0);
        // Waiting for the camera to leave 0 keeps cameraX + 2 inside the level once the intro is
        // over.
        assertTrue(GameHarness.waitFor(() -> !game.level.introPending && RenderUtils.cameraX > 0, 30));
        // The hero that trails is put at the camera's left edge.
        final int[] behind = GameHarness.call(() -> {
            // With two heroes, 1 - leadIndex picks the one that trails: lead 0 gives 1, and lead 1
            // gives 0.
            int i = 1 - game.level.leadIndex;
            game.level.players.get(i).posX = RenderUtils.cameraX + 2;
            // Health is read in the same call as the move, so the baseline is taken before any
            // hit.
            return new int[] {i, game.level.players.get(i).health};
        });
        assertTrue(GameHarness.waitFor(() -> game.announcer.shown, 10));
        GameHarness.run(() -> {
            // Exactly one heart is lost, and the label follows it: health 3 becomes "* 2".
            assertEquals(behind[1] - 1, game.level.players.get(behind[0]).health);
            assertEquals("* " + (behind[1] - 1), game.hud.healthLabels.get(behind[0]).text);
            assertEquals("First Blood", game.announcer.message.lines.get(0));
        });
    }

    @Test
    public void hudShowsHeartsCoinsAndPause() {
        final GameScreen game = enterMatch(false, 0);
        // Twenty frames let the HUD catch up with the current health and scores.
        GameHarness.frames(20);
        GameHarness.run(() -> {
            for (int i = 0; i < 2; i++) {
                Player hero = game.level.players.get(i);
                assertEquals("* " + hero.health, game.hud.healthLabels.get(i).text);
                assertEquals("* " + Format.pad(String.valueOf(game.level.scores.get(i)), 4), game.hud.scoreLabels.get(i).text);
                // The HUD row's controller is the hero's own kind object, not a copy of it.
                assertSame(hero.kind, game.hud.rows.get(i).controller);
            }
            assertEquals("||", game.hud.pauseButton.lines.get(0));
        });
    }

    @Test
    public void keysAddMovesToTheHeroesInput() {
        final GameScreen game = enterMatch(false, 0);
        // Past the intro, where the heroes are walked into place, the input is theirs.
        assertTrue(GameHarness.waitFor(() -> !game.level.introPending, 30));
        GameHarness.run(() -> {
            GameInput.instance.keyDown(Keys.A);
            GameInput.instance.keyDown(Keys.D);
            GameInput.instance.keyDown(Keys.J);
            // Pressing A, D and J at once sets the three bits 16 | 32 | 64 = 0x70 in both
            // pathfinders' extraFlags straight away, before any batch runs.
            for (int i = 0; i < 2; i++) assertEquals(16 | 32 | 64, game.updateTasks.get(i).extraFlags & 0x70);
        });
        // The next batch (every 8 fixed steps) hands the held keys to both heroes.
        assertTrue(GameHarness.waitFor(() -> (game.level.players.get(0).inputBits & game.level.players.get(1).inputBits & 0x70) == 0x70, 10));
        GameHarness.run(() -> {
            GameInput.instance.keyUp(Keys.A);
            GameInput.instance.keyUp(Keys.D);
            GameInput.instance.keyUp(Keys.J);
            // Releasing the keys clears the bits in extraFlags at once.
            for (int i = 0; i < 2; i++) assertEquals(0, game.updateTasks.get(i).extraFlags & 0x70);
        });
    }
    @Test
    public void pauseMenuResumesClosesRestartsAndGoesHome() {
        final GameScreen game = enterMatch(false, 0);
        // Both heroes' source pixmaps are kept so the restart can be checked against them pixel by
        // pixel.
        final Pixmap[] heroes = GameHarness.call(() -> new Pixmap[] {
                ((PixelSprite) game.level.players.get(0).kind).sourcePixmap,
                ((PixelSprite) game.level.players.get(1).kind).sourcePixmap});
        // The tap at (40, 90) opens the pause menu, as the checks after it require.
        GameHarness.tap(40, 90);
        assertMenuOpen(game);
        // The item order fixes the indices that tapItem uses below: 0 resumes, 1 restarts, 2 goes
        // home.
        assertEquals(Arrays.asList("RESUME", "RESTART", "HOME"), Arrays.asList(GameHarness.call(() -> game.pauseMenu.labels.toArray(String.class))));
        // The match is frozen while the menu is up.
        float x = GameHarness.call(() -> game.level.players.get(0).posX);
        GameHarness.frames(10);
        // A delta of 0 means the position must not move at all while the menu is open.
        assertEquals(x, GameHarness.call(() -> game.level.players.get(0).posX), 0f);
        tapItem(game, 0);
        assertMenuClosed(game);

        // Releasing Back opens the menu as well.
        GameHarness.run(() -> GameInput.instance.keyUp(Keys.BACK));
        assertMenuOpen(game);
        // A tap at (20, 20), away from the menu items, closes the menu.
        GameHarness.tap(20, 20);
        assertMenuClosed(game);

        GameHarness.tap(40, 90);
        assertMenuOpen(game);
        tapItem(game, 1);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof VersusScreen, 20));
        GameHarness.run(() -> {
            // After a restart, VersusScreen holds the same two heroes in SlotPair, left and right.
            assertSamePixels(heroes[0], SlotPair.first.sourcePixmap);
            assertSamePixels(heroes[1], SlotPair.second.sourcePixmap);
        });

        final GameScreen second = enterMatch(false, 1);
        GameHarness.tap(40, 90);
        assertMenuOpen(second);
        tapItem(second, 2);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 20));
    }

    @Test
    public void interstitialIsAskedFromTheSecondMatchOn() {
        while (GameScreen.instanceCount < 2) enterMatch(true, 0);
        synchronized (log) {
            int asked = 0;
            for (String line : log) if (line.startsWith("GdxFIRAdMob: show interstitial")) asked++;
            // One interstitial request per screen after the first: five screens give four matching
            // log lines.
            assertEquals(GameScreen.instanceCount - 1, asked);
        }
    }

    @Test
    public void firstHeroOverTheFinishWinsAndWinLoseShowsBothCoinCounts() {
        final GameScreen game = enterMatch(true, 1);
        // The finish line stands where the banner rises, offsetTiles columns in.
        final int finish = game.level.offsetTiles * 8;
        final int[] first = {-1};
        assertTrue(GameHarness.waitFor(() -> {
            Array<Player> heroes = game.level.players;
            // Only the first crossing is recorded, since first[0] stays set afterwards; if both
            // heroes cross on the same frame, hero 0 counts as first.
            if (first[0] < 0 && Math.max(heroes.get(0).posX, heroes.get(1).posX) >= finish) {
                first[0] = heroes.get(0).posX >= heroes.get(1).posX ? 0 : 1;
            }
            return AmtGame.instance.getScreen() instanceof WinLoseScreen;
        }, 120));
        WinLoseScreen end = (WinLoseScreen) AmtGame.instance.getScreen();
        assertEquals(first[0], game.level.firstBloodId);
        assertEquals(first[0] == 1, end.playerWon);
        // The match was entered from side 1, so WinLoseScreen reports hero 1 as the player and
        // hero 0's coins as the other count.
        assertEquals(1, end.playerIndex);
        assertEquals(game.level.scores.get(1), end.score);
        assertEquals(game.level.scores.get(0), end.otherScore);
    }

    @Test
    public void heroWithoutHeartsIsTerminated() {
        final GameScreen game = enterMatch(true, 0);
        GameHarness.run(() -> game.level.players.get(1).health = 0);
        // Zero health must lead to hero 1's removed flag being set within the wait.
        assertTrue(GameHarness.waitFor(() -> game.level.removed.get(1), 10));
        GameHarness.run(() -> {
            assertTrue(game.announcer.shown);
            assertEquals("Terminated!", game.announcer.message.lines.get(0));
        });
    }

    @Test
    public void spinningHeroesPartsTurnAboutTheMiddleOfItsBody() throws Exception {
        final GameScreen game = enterMatch(false, 0);
        assertTrue(GameHarness.waitFor(() -> !game.level.introPending, 30));
        final Field parts = ParticleSprite.class.getDeclaredField("particlesByRegion");
        // setAccessible lets the test read the particle map whatever the field's access.
        parts.setAccessible(true);
        GameHarness.run(() -> {
            Player hero = game.level.players.get(0);
            ActorAnimator animator = (ActorAnimator) game.level.stateMap.get(hero);
            TextureRegion head = animator.actor.bodyParts.get(0);
            float spin = hero.spin;
            // A hit breaks the hero into its parts while the timer runs; it spins a hair, then half
            // a turn, and each part must end up mirrored through the body's middle, as the
            // unbroken image turns about it.
            animator.resetTimer();
            try {
                @SuppressWarnings("unchecked")
                Array<Particle> particles = ((ObjectMap<TextureRegion, Array<Particle>>) parts.get(animator)).get(head);
                assertTrue(particles.size > 0);
                float[] start = new float[particles.size * 2];
                // drawParticlesAt draws through spriteBatch, so both draws sit inside one
                // begin/end pair.
                RenderUtils.spriteBatch.begin();
                hero.spin = 0.001f;
                animator.drawParticlesAt(head, 0f, 7f);
                for (int i = 0; i < particles.size; i++) {
                    start[2 * i] = particles.get(i).sprite.getX();
                    start[2 * i + 1] = particles.get(i).sprite.getY();
                }
                hero.spin = 180f;
                animator.drawParticlesAt(head, 0f, 7f);
                RenderUtils.spriteBatch.end();
                // The body's middle is posY minus half the height, shifted by offsetY / 4. Sprite
                // coordinates are 4 times world units, hence the * 4f below.
                float middleY = hero.posY - hero.height / 2f + animator.offsetY / 4f;
                for (int i = 0; i < particles.size; i++) {
                    // A point p turned half a turn about c lands at 2c - p. The average of each
                    // part's two positions must therefore be the centre, within 0.05.
                    assertEquals(hero.posX * 4f, (start[2 * i] + particles.get(i).sprite.getX()) / 2f, 0.05f);
                    assertEquals(middleY * 4f, (start[2 * i + 1] + particles.get(i).sprite.getY()) / 2f, 0.05f);
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } finally {
                hero.spin = spin;
                animator.timer = 0f;
                animator.initialize();
            }
        });
    }

    @Test
    public void leavingAMatchEndsItsPoolThreads() {
        final GameScreen game = enterMatch(true, 0);
        GameHarness.tap(40, 90);
        assertMenuOpen(game);
        tapItem(game, 2);
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 20));
        // Going home must shut down the match's pool.
        assertTrue(game.threadPool.isShutdown());
    }

    /** Opens VersusScreen as HowToPlayScreen does and taps one hero's play button. */
    static GameScreen enterMatch(boolean shortMatch, final int side) {
        // Set before any screen is built, so the new level is loaded from the folder that matches.
        shortLevel = shortMatch;
        // A player cannot leave a match while a kill or a bonus freezes it.
        assertTrue(GameHarness.waitFor(() -> !MatchStage.unitKilled, 10));
        GameHarness.run(() -> {
            // As the game's own callbacks do: input reset, next screen set, the old one disposed.
            Screen old = AmtGame.instance.getScreen();
            GameInput.reset();
            AmtGame.instance.setScreen(new VersusScreen(null, null, false, false));
            // The old GameScreen is disposed only after the next screen has been set.
            if (old instanceof GameScreen) old.dispose();
        });
        final Element play = GameHarness.call(() -> {
            VersusScreen versus = (VersusScreen) AmtGame.instance.getScreen();
            return side == 0 ? versus.leftPlayButton : versus.rightPlayButton;
        });
        // The buttons take taps once the screen has laid them out.
        assertTrue(GameHarness.waitFor(() -> GameInput.actors.contains(play, true), 20));
        GameHarness.tap(play.getX(), play.getY());
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof GameScreen
                && !((GameScreen) AmtGame.instance.getScreen()).transitioning, 30));
        GameScreen game = (GameScreen) AmtGame.instance.getScreen();
        // The selected HUD row must be the side whose play button was tapped.
        assertEquals(side, game.hud.selectedRow);
        return game;
    }

    static void tapItem(final GameScreen game, final int index) {
        // The item is looked up inside call, and the tap is then made at its position.
        Element item = GameHarness.call(() -> game.pauseMenu.items.get(index));
        GameHarness.tap(item.getX(), item.getY());
    }

    static void assertMenuOpen(final GameScreen game) {
        // Checked at once with no wait, so the tap before it must already have opened the menu.
        assertTrue(GameHarness.call(() -> game.pauseMenu.visible && game.dialogOpen));
    }

    static void assertMenuClosed(final GameScreen game) {
        assertTrue(GameHarness.waitFor(() -> !game.pauseMenu.visible && !game.dialogOpen, 10));
    }

    static void assertSamePixels(Pixmap expected, Pixmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        for (int x = 0; x < expected.getWidth(); x++) {
            // Pixels are compared one by one over the expected pixmap's size.
            for (int y = 0; y < expected.getHeight(); y++) assertEquals(expected.getPixel(x, y), actual.getPixel(x, y));
        }
    }

    static MapInfo readFragment(String name) {
        // The path is a file under "level/", not "level/" itself, so ShortLevelFiles passes it on
        // unchanged. The stream is closed in finally even when Kryo fails to read it.
        Input input = new Input(Gdx.files.internal("level/" + name + ".frag").read());
        try {
            return KryoHolder.kryo.readObject(input, MapInfo.class);
        } finally {
            input.close();
        }
    }

    /** The fragment's tiles stand in the level from column offset on (spawn cells become actors). */
    static void assertSameTiles(MapInfo fragment, int offset) {
        for (int x = 0; x < fragment.width; x++) {
            for (int y = 0; y < fragment.height; y++) {
                TileType type = fragment.tiles[x][y];
                if (type.name().endsWith("Spaw")) continue;
                assertEquals("column " + x, type, Level.tiles[offset + x][y]);
            }
        }
    }

    /** Gives the game's files, but the level folder from dir while shortLevel is set. */
    static final class ShortLevelFiles implements Files {
        final Files files;
        final String dir;

        ShortLevelFiles(Files files, String dir) {
            this.files = files;
            this.dir = dir;
        }

        public FileHandle getFileHandle(String path, FileType type) {
            // Internal requests go through internal(), so the redirect also applies when a caller
            // asks by FileType.
            return type == FileType.Internal ? internal(path) : files.getFileHandle(path, type);
        }

        public FileHandle classpath(String path) {
            return files.classpath(path);
        }

        public FileHandle internal(String path) {
            // Only the exact path "level/" is redirected, and only while shortLevel is set; files
            // inside the folder and every other path keep the game's own handles.
            return shortLevel && path.equals("level/") ? files.absolute(dir) : files.internal(path);
        }

        public FileHandle external(String path) {
            return files.external(path);
        }

        public FileHandle absolute(String path) {
            return files.absolute(path);
        }

        public FileHandle local(String path) {
            return files.local(path);
        }

        public String getExternalStoragePath() {
            return files.getExternalStoragePath();
        }

        public boolean isExternalStorageAvailable() {
            return files.isExternalStorageAvailable();
        }

        public String getLocalStoragePath() {
            return files.getLocalStoragePath();
        }

        public boolean isLocalStorageAvailable() {
            return files.isLocalStorageAvailable();
        }
    }
}
