/*
 * Runs MainGame once for the whole class through GameHarness, then checks the sandbox world, an
 * actor that has no hurt frames, and the hurt-frame freeze on the first player's animator. Game
 * objects are built and changed through GameHarness.run and call, and the shared game is stopped
 * after the last test, which also checks that its executor shut down. Since every test shares one
 * running game, the reflection test resets player.hurt when it ends.
 */
package com.nordalia.a.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.nordalia.amt.core.EntityManager;
import com.nordalia.amt.entity.ActorState;
import com.nordalia.amt.entity.AnimatedActor;
import com.nordalia.amt.entity.EnemyAnimator;
import com.nordalia.amt.entity.EntityView;
import com.nordalia.amt.entity.GreenBotyEnemy;
import com.nordalia.amt.entity.HeroSera;
import com.nordalia.amt.entity.HookHero;
import com.nordalia.amt.entity.KnightHero;
import com.nordalia.amt.entity.NinjaHero;
import com.nordalia.amt.entity.RedJellyEnemy;
import com.nordalia.amt.entity.SpickyBlueEnemy;
import com.nordalia.amt.entity.Tetromino;
import com.nordalia.amt.entity2.Player;
import com.nordalia.game.GameHarness;
import com.nordalia.game2.MainGame;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The battle sandbox, started as DesktopLauncher does with "sandbox": the animated heroes and
 * enemies are built from the atlas into the world, the bots steer their players, and closing it
 * ends the pool threads.
 */
public class SandboxTest {
    /**
     * Shared by every test; built once in start and stopped in stop.
     */
    static MainGame game;

    @BeforeClass
    public static void start() throws Exception {
        game = new MainGame();
        GameHarness.start(game);
    }

    @AfterClass
    public static void stop() throws Exception {
        // The screen is fetched before stopping, so its executor can still be checked afterwards.
        final GameScreen screen = GameHarness.call(() -> (GameScreen) game.getScreen());
        GameHarness.stop();
        assertTrue(screen.executor.isShutdown());
    }

    @Test
    public void heroesAndEnemiesAreInTheWorldAndTheBotsPlay() throws Exception {
        final GameScreen screen = GameHarness.call(() -> (GameScreen) game.getScreen());
        EntityManager world = MainGame.getCache();
        Class<?>[] heroes = {NinjaHero.class, HeroSera.class, KnightHero.class, HookHero.class};
        Class<?>[] enemies = {GreenBotyEnemy.class, GreenBotyEnemy.class, RedJellyEnemy.class,
                RedJellyEnemy.class, SpickyBlueEnemy.class, SpickyBlueEnemy.class};
        // Four heroes counted in projectiles, six enemies in effects, and all ten in entities.
        assertEquals(heroes.length, world.projectiles.size);
        assertEquals(enemies.length, world.effects.size);
        assertEquals(heroes.length + enemies.length, world.entities.size);
        for (int i = 0; i < world.entities.size; i++) {
            Tetromino entity = world.entities.get(i);
            // Entities must keep their order: the four heroes first, then the enemies in the order
            // listed.
            assertEquals(i < heroes.length ? heroes[i] : enemies[i - heroes.length], entity.getClass());
            // Their frames come from the atlas and are packed on the cache's page.
            AnimatedActor actor = (AnimatedActor) entity;
            assertTrue(actor.getAnimation(ActorState.Idle).size > 0);
            assertTrue(actor.hitSprites.size > 0);
        }

        // One bot per cell drives the player made from the hero at its index, drawn by its animator.
        assertEquals(screen.cells.size, screen.stage.players.size);
        final Player player = screen.stage.players.get(0);
        assertTrue(GameHarness.call(() -> screen.stage.stateMap.get(player) instanceof EnemyAnimator));
        final float startX = player.posX;
        // Waits for the first cell's flags to become non-zero, then for the player to leave its
        // start x, each with a limit of 20.
        assertTrue("the bot chooses inputs", GameHarness.waitFor(() -> screen.cells.get(0).flags != 0, 20));
        assertTrue("its player moves", GameHarness.waitFor(() -> player.posX != startX, 20));
    }

    @Test
    public void addingAnActorWithNoHurtFrames() {
        // The atlas holds no frames under this prefix, for Hurt or any other state.
        final EntityManager world = new EntityManager();
        // A bare manager gets its three lists by hand, since addEntity writes into them.
        world.entities = new Array<>();
        world.projectiles = new Array<>();
        world.effects = new Array<>();
        // Built on the harness thread; the empty body makes an anonymous subclass of AnimatedActor
        // with a prefix that matches no frames.
        final AnimatedActor actor = GameHarness.call(() -> new AnimatedActor(true, "enemies/none/", "enemy_none_") { });
        // With true the actor lands in both entities and effects, and with no Hurt frames its
        // hitSprites stay null instead of the add failing.
        GameHarness.run(() -> world.addEntity(actor, true));
        assertEquals(1, world.entities.size);
        assertEquals(actor, world.effects.get(0));
        assertNull(actor.hitSprites);
    }

    @Test
    public void hurtAgainFreezesTheNewFrame() throws Exception {
        final GameScreen screen = GameHarness.call(() -> (GameScreen) game.getScreen());
        // frame and lastRegion are private, so they are read by reflection after setAccessible.
        final Field frame = EntityView.class.getDeclaredField("frame");
        final Field frozen = EnemyAnimator.class.getDeclaredField("lastRegion");
        frame.setAccessible(true);
        frozen.setAccessible(true);
        GameHarness.run(() -> {
            Player player = screen.stage.players.get(0);
            EnemyAnimator animator = (EnemyAnimator) screen.stage.stateMap.get(player);
            try {
                // Knocked down the hero shows its stun frame, and a hurt freezes it.
                player.dying = true;
                // update(0f) picks the frame from the player's flags without advancing time.
                animator.update(0f);
                Object stun = frame.get(animator);
                player.hurt = true;
                animator.update(0f);
                assertSame(stun, frozen.get(animator));
                // Up and recovered it shows another frame, which the next hurt freezes.
                player.dying = false;
                player.hurt = false;
                animator.update(0f);
                Object up = frame.get(animator);
                assertNotSame(stun, up);
                player.hurt = true;
                animator.update(0f);
                assertSame(up, frozen.get(animator));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } finally {
                // hurt is cleared even when an assertion fails, so the shared player does not
                // start other tests hurt.
                player.hurt = false;
            }
        });
    }
}
