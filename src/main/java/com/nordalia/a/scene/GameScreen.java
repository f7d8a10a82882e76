/*
 * Builds and runs a battle scene. The constructor loads the seasonal background and tile set and
 * registers heroes and enemies with the shared cache. It then creates the stage, one PathFinder
 * actor per start slot, one player per actor, and a pool task that updates each actor. On every
 * eighth accepted frame, render refreshes the stage and levelUpdater under the write lock, then
 * hands the actor tasks to the pool. Every frame it advances the stage, moves the camera between
 * players, and draws the background, tiles, stage and label in that order. dispose ends the pool.
 */
package com.nordalia.a.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.Screen;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.EffectManager;
import com.nordalia.game.GameInput;
import com.nordalia.game.ObjectSetHelper;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.SerializableArray;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.core.EntityManager;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.battle.TileList;
import com.nordalia.amt.battle.TileRenderer;
import com.nordalia.amt.entity.GreenBotyEnemy;
import com.nordalia.amt.entity.HeroSera;
import com.nordalia.amt.entity.HookHero;
import com.nordalia.amt.entity.KnightHero;
import com.nordalia.amt.entity.NinjaHero;
import com.nordalia.amt.entity.RedJellyEnemy;
import com.nordalia.amt.entity.SpickyBlueEnemy;
import com.nordalia.amt.f.actor.ActorBase;
import com.nordalia.amt.f.actor.pathing.PathFinder;
import com.nordalia.amt.f.actor.pathing.PathNode;
import com.nordalia.amt.entity2.Player;
import com.nordalia.amt.colors.Palette;
import com.nordalia.game2.MainGame;
import com.nordalia.a.terrain.BlockTiles;
import com.nordalia.a.terrain.ScrollingBackground;
import com.nordalia.a.terrain.Season;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The game screen responsible for drawing battle screen.
 */
public final class GameScreen implements Screen {

    //=============================================================================
    //  Fields
    //=============================================================================

    // Game stage
    MatchStage stage;

    // Frames since the last simulation step
    int frameCounter = 8;

    // Game assets
    EntityManager world 		= MainGame.getCache();
    /**
     * Declared before background, so its value is already set when the background field
     * initializer runs; tileCache is built from the same value in the constructor.
     */
    int 		  season 		= Season.AUTUMN;
    ScrollingBackground background = new ScrollingBackground(season);
    BlockTiles 		    tileCache = null;

    // Components
    TypewriterLabel label;

    // Tile manager
    TileRenderer renderer;

    //Entities
    public SerializableArray<ActorBase> cells;

    /**
     * Render-thread steps take the write lock while stage and levelUpdater are refreshed; pool
     * tasks take the read lock, so they never apply a map that is half loaded.
     */
    ReadWriteLock    lock;
    /**
     * A fixed pool with startCount threads, the same as the number of actor tasks, so every task
     * of a step can run at once.
     */
    ExecutorService  executor;

    /**
     * Written only by the render thread while it holds the write lock; each actor task reads it.
     */
    TileList 		 	   levelUpdater;
    SerializableArray<Runnable> tasks;

    // Misc
    Palette palette;

    //=============================================================================
    //   Methods
    //=============================================================================

    /**
     * Constructor
     */
    public GameScreen() {
        // load also calls layout, so layers[0] and the tile sizes exist before resize or render
        // use them.
        this.background.load();
        // Packs this season's tiles and, through Decorations, its decoration tiles into the
        // current atlas.
        this.tileCache = new BlockTiles(season);
        this.tileCache.load();

        // load sprite animations
        EffectManager.loadEffectSprites();
        this.label = new TypewriterLabel(false, true);
        label.setTextColor(Color.WHITE);
        label.setText("Hello,World!");


        // Four heroes are added with the flag false and six enemies with true; each enemy kind is
        // added twice, with isSpinning set on one copy.
        this.world.addEntity(new NinjaHero(), false);
        this.world.addEntity(new HeroSera(), false);
        this.world.addEntity(new KnightHero(), false);
        this.world.addEntity(new HookHero(), false);
        GreenBotyEnemy spinGreenBoty = new GreenBotyEnemy();
        spinGreenBoty.isSpinning = true;
        this.world.addEntity(spinGreenBoty, true);
        this.world.addEntity(new GreenBotyEnemy(), true);
        RedJellyEnemy spinRedJelly = new RedJellyEnemy();
        spinRedJelly.isSpinning = true;
        this.world.addEntity(spinRedJelly, true);
        this.world.addEntity(new RedJellyEnemy(), true);
        SpickyBlueEnemy spinSpickyBlue = new SpickyBlueEnemy();
        spinSpickyBlue.isSpinning = true;
        this.world.addEntity(spinSpickyBlue, true);
        this.world.addEntity(new SpickyBlueEnemy(), true);

        // The renderer draws the tiles of this same stage.
        this.stage = new MatchStage(RenderUtils.tileCountX);
        this.renderer = new TileRenderer(this.stage);

        // The PathNode pool and cells are both sized by startCount, and cell i holds
        // PathFinder(i).
        PathNode.allocate(ObjectSetHelper.startCount);
        this.cells   = new SerializableArray<ActorBase>(ObjectSetHelper.startCount);
        for (int i=0; i<ObjectSetHelper.startCount; ++i) {
            PathFinder finder = new PathFinder(i);
            this.cells.add(finder);
        }

        // Input receivers share this array reference, so key input reaches the same actors the
        // pool updates.
        GameInput.keyReceivers = this.cells;
        this.lock     = new ReentrantReadWriteLock();
        this.executor = Executors.newFixedThreadPool(ObjectSetHelper.startCount);
        this.levelUpdater = new TileList();

        // Starting at 8 means the first accepted frame counts up to 9 and runs a simulation step
        // at once.
        this.frameCounter = 8;

        // tasks[i] always pairs with cells[i]; render submits them by the same index.
        this.tasks = new SerializableArray<Runnable>(this.cells.size);
        for (int i=0; i<this.cells.size; ++i) {
            final ActorBase actor = this.cells.get(i);
            // The player for cell i comes from world.projectiles at index i, so projectiles needs
            // at least cells.size entries. Example: actor.playerIndex 2 gives x = 3 * 15 + 50 = 95.
            Player player = this.world.projectiles.get(i)
                    .createPlayer(this.stage, actor.playerIndex);
            // Players share y = 96 and are spaced 15 units apart in x by playerIndex.
            player.setPosition((actor.playerIndex + 1) * 15 + 50, 96.0F);
            this.stage.addPlayer(player);

            // The task captures its actor but reads levelUpdater through the field, so it sees
            // whatever is assigned when it runs.
            this.tasks.add(new Runnable(){
                @Override
                public final void run() {
                    // The read lock is held for the whole update, so a task waits while render
                    // holds the write lock.
                    lock.readLock().lock();
                    try {
                        actor.update(levelUpdater);
                    } finally {
                        lock.readLock().unlock();
                    }
                }
            });
        }

        this.palette = new Palette();

        // Runs last, after the background, tiles and decorations have all been packed into the
        // current atlas.
        ObjectSetHelper.updateFirstItem(AtlasManager.getCurrentAtlas());
    }

    /**
     * Render game screen
     */
    @Override
    public final void render(float delta) {
        // skip frames whose delta is too large
        if (delta >= 0.05) return;
        System.currentTimeMillis();
        // Counts only frames that passed the delta check.
        this.frameCounter++;

        // update simulation every 8 frames
        if (this.frameCounter >= 8) {
            this.frameCounter = 0;
            // Taking the write lock waits for tasks still holding the read lock from the previous
            // step, so actor updates never overlap this refresh.
            this.lock.writeLock().lock();
            try {
                this.stage.applyActorFlags(this.cells);
                this.levelUpdater.applyUpdates(this.stage);
                // Eight fixed 1/60 steps per eight frames match the eight per-frame stage updates:
                // 8 × 0.016666668 ≈ 0.133 s on each side.
                for (int i=0; i<8; ++i)
                    this.levelUpdater.update(0.016666668F);
            } finally {
                this.lock.writeLock().unlock();
            }

            // Submitted after unlocking; render does not wait for them, so they run alongside the
            // next frames until the next write lock.
            for (int i=0; i<this.cells.size; ++i)
                this.executor.execute(this.tasks.get(i));
        }

        // Advances by a fixed 1/60 on every accepted frame, whatever delta was.
        this.stage.update(0.016666668F);

        // The camera follows between the first player and the one peek returns; with a single
        // player, both are the same.
        Player player = this.stage.players.get(0);
        RenderUtils.followBetweenNodes(player, this.stage.players.peek());

        RenderUtils.beginFrame();

        // scroll the background with the camera
        ScrollingBackground background = this.background;
        float cameraX = RenderUtils.cameraX;
        // Example: cameraX 100 and tileWidth 150 give scrollX 400 and offset 200, which wraps to
        // 50; startX is then 400 − 50 = 350.
        background.scrollX = cameraX * 4.0F;
        background.scrollOffset = background.scrollX / 2.0F;
        while (background.scrollOffset > background.tileWidth) {
            background.scrollOffset -= background.tileWidth;
        }

        // render background!
        float offset = -background.scrollOffset;
        float startX = background.scrollX + offset;
        TextureAtlas.AtlasRegion baseLayer = background.layers[0];
        // tileCount from layout is the number of tiles spanning the screen width plus one, so the
        // wrapped offset never leaves a gap at the edge.
        for (int i = 0; i < background.tileCount; i++) {
            RenderUtils.drawRegionSized(baseLayer, background.tileWidth * i + startX, 0.0F, background.tileWidth, background.tileHeight);
        }

        // extra layers are swapped in turn over the base layer
        if (background.layers.length > 1) {
            // Every 0.7 s the overlay steps on; the modulo by length − 1 plus the +1 below cycles
            // over layers 1 and up. Example: with 3 layers, the index goes 0, 1, 0, drawing
            // layers[1], then layers[2].
            background.scrollTimer += 0.016666668F;
            while (background.scrollTimer > 0.7F) {
                background.scrollTimer -= 0.7F;
                background.layerIndex++;
                background.layerIndex %= background.layers.length - 1;
            }
            TextureAtlas.AtlasRegion extraLayer = background.layers[background.layerIndex + 1];
            for (int i = 0; i < background.tileCount; i++) {
                RenderUtils.drawRegionSized(extraLayer, background.tileWidth * i + startX, 0.0F, background.tileWidth, background.tileHeight);
            }
        }

        // Tiles are drawn after the background and before the stage, so actors appear over them.
        this.renderer.render();

        this.stage.render(0.016666668F);

        RenderUtils.endSpriteBatch();

        // the label is drawn over the scene, in UI units
        RenderUtils.beginUiFrame();
        // The label gets the real delta, unlike the fixed-step stage.
        this.label.update(delta);
        RenderUtils.endSpriteBatch();

        System.currentTimeMillis();
        // Each accepted frame sleeps 10 ms; an interruption is ignored.
        try { Thread.sleep(10L); } catch (InterruptedException e) {  }
    }

    /**
     * Resize screen.
     */
    @Override
    public final void resize(int width, int height) {
        // Runs before layout, which sizes tiles from RenderUtils.screenWidth and screenHeight.
        RenderUtils.resize(width, height);
        this.background.layout();
        // x is half of quarterWidth and y is 20, in UI units.
        this.label.setPosition(RenderUtils.quarterWidth / 2f, 20);
    }

    /**
     * These lifecycle hooks do nothing; loading happens in the constructor and shutdown in
     * dispose.
     */
    @Override
    public final void hide() {
    }

    @Override
    public final void show() {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void dispose() {
        // The pool threads end here; left running they keep the program alive.
        this.executor.shutdown();
    }
}
