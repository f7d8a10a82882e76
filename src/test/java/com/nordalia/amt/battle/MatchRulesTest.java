/*
 * Starts AmtGame once, waits for the main menu, caches two heroes and builds one GameScreen, so
 * GameAtlas holds the match sprites. Each test then either builds a fresh flat stage with stage,
 * which also resets the static Level, MatchStage and camera state, and steps it with step, or
 * drives a whole GameScreen. Game-state work runs on the harness thread through GameHarness.run
 * and call, while the path-finder timing runs on the test thread. Replaced statics such as
 * RandomUtil.random are restored in finally blocks, so later tests are unaffected.
 */
package com.nordalia.amt.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nordalia.amt.actors.MessagePopup;
import com.nordalia.amt.battle.map.loader.LevelLoader;
import com.nordalia.amt.collections.BinaryHeapQueue;
import com.nordalia.amt.display.GameAtlas;
import com.nordalia.amt.entity.CachedFrame;
import com.nordalia.amt.entity.FrameCache;
import com.nordalia.amt.entity.HitEvent;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.SpriteGenerator;
import com.nordalia.amt.entity2.BonusSpawner;
import com.nordalia.amt.entity2.MovingEntity;
import com.nordalia.amt.entity2.Player;
import com.nordalia.amt.f.actor.pathing.PathFinder;
import com.nordalia.amt.game.GameScreen;
import com.nordalia.amt.game.MainMenuScreen;
import com.nordalia.game.AmtGame;
import com.nordalia.game.GameHarness;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a match rests on, on stages built as GameScreen builds its level and stepped at its
 * fixed 1/60 s: stomp and side hit, quest brick bonus, coins, heart loss behind the camera, the
 * finish and the winner, and the AI's input within its time budget.
 */
public class MatchRulesTest {
    /**
     * One 60th of a second, so 60 steps make one second of match time.
     */
    private static final float STEP = 1 / 60f;

    @BeforeClass
    public static void start() throws Exception {
        GameHarness.start(new AmtGame());
        // Waits up to 15 for the main menu, so the atlas and screens are loaded before the heroes
        // are cached.
        assertTrue(GameHarness.waitFor(() -> AmtGame.instance.getScreen() instanceof MainMenuScreen, 15));
        // Two heroes cached as VersusScreen caches them; GameScreen then builds the match's atlas.
        GameHarness.run(() -> {
            // Earlier cached frames are cleared, so exactly two heroes exist and stage can take
            // sprites 0 and 1.
            FrameCache.disposeAll();
            for (int i = 0; i < 2; i++) {
                FrameCache.add(new CachedFrame(new PixelSprite(SpriteGenerator.generateSprite(0.15f), true), 3));
            }
            new GameScreen(0);
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        GameHarness.stop();
    }

    /** Flat ground on rows 11 to 14, the two heroes at x 20 and 120 standing at y 88. */
    private static MatchStage stage(int width) {
        // The hero y of 88 is row 11 times 8, the top of the ground; row 11 is the Top tile and
        // rows 12 to 14 are Center.
        MatchStage stage = new MatchStage(width);
        for (int x = 0; x < width; x++) {
            for (int y = 11; y < 15; y++) {
                Level.setTile(x, y, y == 11 ? TileType.Top : TileType.Center);
            }
        }
        // Level fields are static, so each stage resets them; with width 40, finish columns of 8
        // put the finish at column 32.
        Level.introColumns = 0;
        Level.finishColumns = 8;
        TileTextureAssigner.assignTextures(stage);
        // Five columns before the end, so width 60 gives 55.
        stage.offsetTiles = width - 5;
        stage.announcer = new MessagePopup();
        for (int i = 0; i < 2; i++) {
            Player player = GameAtlas.sprites.get(i).createPlayer(stage, i);
            // Three hearts each, so a single lost heart shows as 2.
            player.health = 3;
            player.setPosition(20 + 100 * i, 88);
            stage.addPlayer(player);
        }
        // These statics survive from earlier tests, so every stage resets them: running on, no
        // kill yet, camera at 0.
        Level.running = true;
        MatchStage.unitKilled = false;
        RenderUtils.cameraX = 0;
        return stage;
    }

    /** Steps the level as GameScreen.draw does, inside the frame's sprite batch. */
    private static void step(MatchStage stage, int frames) {
        for (int f = 0; f < frames; f++) {
            // The stage draws while it updates, so each step opens the frame's sprite batch and
            // closes it again.
            RenderUtils.beginFrame();
            stage.update(STEP);
            RenderUtils.endSpriteBatch();
        }
    }

    @Test
    public void landingOnAnEnemyStompsItWalkingIntoItCostsAHeart() {
        // The enemy walks left and fires ahead of it, so the hero meets it from behind.
        GameHarness.run(() -> {
            MatchStage stage = stage(60);
            Player hero = stage.players.get(0);
            // An enemy cell at column 8, row 10, the row just above the ground; one step spawns it
            // into enemies.
            Level.setCell(8, 10, GameAtlas.effects.first());
            step(stage, 1);
            MovingEntity enemy = stage.enemies.first();
            // Placed 8 above standing height at the enemy's x, the hero falls onto it; up to 30
            // frames are allowed for the stomp.
            hero.setPosition(enemy.posX, 80);
            for (int f = 0; f < 30 && enemy.health > 0; f++) step(stage, 1);
            assertEquals(0, enemy.health);
            assertTrue("the stomp bounces the hero up", hero.velocityY < 0);
            assertEquals(3, hero.health);

            stage = stage(60);
            hero = stage.players.get(0);
            Level.setCell(8, 10, GameAtlas.effects.first());
            step(stage, 1);
            enemy = stage.enemies.first();
            // On the ground 20 to the right of the enemy with input bits 0x10 held; up to 150
            // frames until the first heart is lost.
            hero.setPosition(enemy.posX + 20, 88);
            hero.inputBits = 0x10;
            for (int f = 0; f < 150 && hero.health == 3; f++) step(stage, 1);
            assertEquals(HitEvent.KNOCK_RIGHT, stage.stateMap.get(hero).state);
            // Thirty more frames of contact must not take a second heart; hitPoints for hero 0
            // must also read 2, and the enemy keeps 1 health.
            step(stage, 30);
            assertEquals("one heart for the whole contact", 2, hero.health);
            assertEquals(2, stage.hitPoints.get(0));
            assertEquals(1, enemy.health);
        });
    }

    @Test
    public void questBrickHitFromBelowDropsABonusThatFliesToTheHero() {
        Random random = RandomUtil.random;
        // 0.1 passes the 70% drop chance and picks the first bonus kind, "Fast & Furious".
        RandomUtil.random = new Random() {
            @Override
            public float nextFloat() {
                return 0.1f;
            }
        };
        try {
            GameHarness.run(() -> {
                MatchStage stage = stage(60);
                // The quest brick sits at column 2, row 7, above the hero at x 20, which is in
                // column 2.
                Level.setTile(2, 7, TileType.BrickQuest);
                TileTextureAssigner.assignTextures(stage);
                Player hero = stage.players.get(0);
                // Input bits 4 are held for up to 30 frames, until a bonus appears.
                hero.inputBits = 4;
                for (int f = 0; f < 30 && stage.bonuses.size == 0; f++) step(stage, 1);
                assertEquals(1, stage.bonuses.size);
                assertTrue("the brick is spent", stage.isVisited(2, 7));
                BonusSpawner bonus = stage.bonuses.first();
                assertSame(hero, bonus.owner);
                // GameScreen.draw steps the bonuses after the level.
                RenderUtils.beginFrame();
                // Up to 120 bonus steps, stopping once its health reaches 0, after which the hero
                // must hold the speed flag.
                for (int f = 0; f < 120 && bonus.health > 0; f++) bonus.update(STEP);
                RenderUtils.endSpriteBatch();
                assertTrue((hero.powerFlags & Level.flagSpeed) != 0);
                assertEquals("Fast & Furious", stage.announcer.message.lines.first());
            });
        } finally {
            // Restores the shared generator, so later tests get normal random numbers.
            RandomUtil.random = random;
        }
    }

    @Test
    public void coinsCountUpAsHeroesRunThroughThem() {
        GameScreen screen = GameHarness.call(() -> {
            GameScreen match = new GameScreen(0);
            MatchStage.unitKilled = false;
            // A row of coins on the stitched level, just ahead of the heroes at running height.
            for (int x = 12; x < 40; x++) Level.occupied[x][10] = true;
            return match;
        });
        MatchStage stage = LevelLoader.currentMap;
        try {
            assertTrue(GameHarness.waitFor(() -> {
                // Each poll renders ten frames of STEP, up to a limit of 60, until either hero has
                // scored.
                for (int f = 0; f < 10; f++) screen.render(STEP);
                return stage.scores.get(0) + stage.scores.get(1) > 0;
            }, 60));
            // Checks whichever hero scored; trim strips the label's padding before the number at
            // its end is compared.
            int i = stage.scores.get(0) > 0 ? 0 : 1;
            String shown = GameHarness.call(() -> stage.statsView.scoreLabels.get(i).text);
            assertTrue(shown, shown.trim().endsWith("" + stage.scores.get(i)));
        } finally {
            // The extra screen is disposed on the harness thread even when the wait fails.
            GameHarness.run(screen::dispose);
        }
    }

    @Test
    public void heroBehindTheCameraLosesAHeart() {
        GameHarness.run(() -> {
            MatchStage stage = stage(60);
            Player trailing = stage.players.get(0);
            // With cameraX at the hero's own x, five frames must cost it exactly one heart while
            // hero 1 keeps 3.
            RenderUtils.cameraX = trailing.posX;
            step(stage, 5);
            assertEquals(2, trailing.health);
            assertEquals(2, stage.hitPoints.get(0));
            assertEquals(3, stage.players.get(1).health);
            // The first lost heart is announced as the first kill and sets the static unitKilled,
            // which is why stage clears it.
            assertEquals(1, stage.killCounts.get(0));
            assertEquals("First Blood", stage.announcer.message.lines.first());
            assertTrue(MatchStage.unitKilled);
        });
    }

    @Test
    public void firstHeroOverTheFinishWinsEvenPlayerZero() {
        GameHarness.run(() -> {
            // Finish line at column 32 (x 256), podium at offsetTiles 35 (x 283).
            MatchStage stage = stage(40);
            Player first = stage.players.get(0), second = stage.players.get(1);
            // Hero 0 starts 6 short of the line at 256 and hero 1 starts 31 short; both hold input
            // bits 0x20 for 120 steps, two seconds.
            first.setPosition(250, 88);
            second.setPosition(225, 88);
            first.inputBits = second.inputBits = 0x20;
            step(stage, 120);
            assertTrue(stage.endReached);
            assertEquals(0, stage.firstBloodId);
            assertTrue(stage.firstBloodDone);
            // The winner is moved to the podium x exactly.
            assertEquals(283, first.posX, 0);
            assertTrue("the runner-up is held where it crossed", second.hit && second.posX < 280);
        });
    }

    @Test
    public void aiPicksEachHeroInputWithinItsTimeBudget() {
        // The copy is filled on the harness thread; each PathFinder then runs on this thread, so
        // this thread's CPU clock measures it.
        TileList copy = new TileList();
        // As GameScreen.draw hands the level to the path-finding tasks.
        GameHarness.run(() -> copy.applyUpdates(stage(60)));
        // The search stops on the clock; its thread's own time is counted, so a busy machine that
        // holds the thread back does not count against it.
        ThreadMXBean clock = ManagementFactory.getThreadMXBean();
        for (int i = 0; i < 2; i++) {
            PathFinder ai = new PathFinder(i);
            long start = clock.getCurrentThreadCpuTime();
            ai.update(copy);
            // Nanoseconds of CPU time divided by a million give milliseconds; the limit is twice
            // AmtGame.version.
            long spent = (clock.getCurrentThreadCpuTime() - start) / 1000000;
            assertTrue(spent + " ms of " + AmtGame.version, spent < 2 * AmtGame.version);
            // On open ground, each hero's chosen flags must include bit 0x02.
            assertTrue("runs right on open ground: " + ai.flags, (ai.flags & 0x02) != 0);
        }
    }

    @Test
    public void aiCopyKeepsBrokenBricksNearItsHero() {
        GameHarness.run(() -> {
            // Hero 0 stands in column 2; the copy keeps the cells of columns -1 to 9.
            MatchStage stage = stage(60);
            Level.setTile(5, 8, TileType.BrickNormal);
            TileTextureAssigner.assignTextures(stage);
            // markCell records the brick at (5, 8) as broken; copyAround for hero 0 must carry
            // that mark and report no tile there.
            stage.markCell(5, 8);
            TileList copy = new TileList();
            copy.copyAround(stage, 0);
            assertTrue(copy.isVisited(5, 8));
            assertEquals(TileType.None, copy.getTile(5, 8));
        });
    }

    @Test
    public void fireballBreaksOnlyTheBricksItHits() {
        GameHarness.run(() -> {
            MatchStage stage = stage(60);
            Player hero = stage.players.get(0);
            // A new fireball's last hit cell is (0, 0); the brick in its path is at column 7.
            Level.setTile(0, 0, TileType.BrickNormal);
            Level.setTile(7, 10, TileType.BrickNormal);
            TileTextureAssigner.assignTextures(stage);
            // With the fireball flag and input bits 0x08 the hero fires; up to 120 frames are
            // allowed for the brick at (7, 10) to break.
            hero.powerFlags |= Level.flagFireball;
            hero.inputBits = 0x08;
            for (int f = 0; f < 120 && !stage.isVisited(7, 10); f++) step(stage, 1);
            assertTrue("the fireball breaks the brick in its path", stage.isVisited(7, 10));
            // The brick at (0, 0) must stay unbroken, so the fireball's starting last-hit cell is
            // never treated as a hit.
            assertFalse(stage.isVisited(0, 0));
        });
    }

    @Test
    public void bonusWithNoOneToFlyToDrifts() {
        GameHarness.run(() -> {
            MatchStage stage = stage(60);
            // With both heroes at 0 health there is no one for the bonus to fly to.
            for (int i = 0; i < 2; i++) stage.players.get(i).health = 0;
            BonusSpawner bonus = new BonusSpawner(null, BonusSpawner.BonusKind.speed);
            bonus.world = stage;
            bonus.setStart(40, 60);
            // The 0.1 s delay takes six steps, leaving 54 in which the bonus must keep 1 health
            // and move right of its start at 40.
            bonus.delayTimer = 0.1f;
            for (int f = 0; f < 60; f++) bonus.update(STEP);
            assertEquals(1, bonus.health);
            assertTrue("it drifts on to the right", bonus.posX > 40);
        });
    }

    @Test
    public void defaultSearchQueueTakesItsLeastElementFirst() {
        // Built without a comparator, so natural order applies: offered 3, 1, 2, it gives back 1,
        // 2, 3.
        BinaryHeapQueue<Integer> queue = new BinaryHeapQueue<Integer>();
        queue.offer(3);
        queue.offer(1);
        queue.offer(2);
        assertEquals(1, (int) queue.poll());
        assertEquals(2, (int) queue.poll());
        assertEquals(3, (int) queue.poll());
    }
}
