/*
 * Runs a two-player match screen. The constructor packs recolored block, level and hill tiles,
 * particle frames and player sprites into the shared HUGE atlas page, then loads the level,
 * creates one pathing actor and one player per slot, and starts a fade-in. Each frame, render()
 * sets the bloom, calls draw() for the world pass, and then updates the HUD, announcer, slow-time
 * label and pause menu in a UI pass. draw() advances the simulation only while isGameplayBlocked()
 * is false. On every eighth such frame it runs a batch update under the write lock and then queues
 * each actor's runnable on the thread pool; those runnables hold the read lock. Restart, home and
 * match end each fade out, switch screens and only then call dispose().
 */
package com.nordalia.amt.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.Atlases;
import com.nordalia.game.AmtGame;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.EffectManager;
import com.nordalia.game.GameInput;
import com.nordalia.game.GameInput.TapAction;
import com.nordalia.game.Music;
import com.nordalia.game.ObjectSetHelper;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Renderer;
import com.nordalia.game.SerializableArray;
import com.nordalia.game.Settings;
import com.nordalia.game.Sounds;
import com.nordalia.amt.actors.Button;
import com.nordalia.amt.actors.Menu;
import com.nordalia.amt.actors.MenuItemSelectHandler;
import com.nordalia.amt.actors.MenuOpenHandler;
import com.nordalia.amt.actors.MenuPressHandler;
import com.nordalia.amt.actors.MessagePopup;
import com.nordalia.amt.actors.VersusPanel;
import com.nordalia.amt.actors.BitmapText;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.actors.Walker;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.battle.TileList;
import com.nordalia.amt.battle.TileRenderer;
import com.nordalia.amt.battle.TileTextureAssigner;
import com.nordalia.amt.battle.TileTextures;
import com.nordalia.amt.battle.TileType;
import com.nordalia.amt.battle.background.BackgroundLayer;
import com.nordalia.amt.battle.background.WeatherBackground;
import com.nordalia.amt.battle.map.loader.LevelLoader;
import com.nordalia.amt.collections.Format;
import com.nordalia.amt.collections.IntPair;
import com.nordalia.amt.collections.PacmanFrames;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.GameAtlas;
import com.nordalia.amt.entity.ActorAnimator;
import com.nordalia.amt.entity.CachedFrame;
import com.nordalia.amt.entity.ParticlePiece;
import com.nordalia.amt.entity.FrameCache;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.PlaceholderEntity;
import com.nordalia.amt.entity.SkinCache;
import com.nordalia.amt.entity.SpriteGenerator;
import com.nordalia.amt.entity.Tetromino;
import com.nordalia.amt.f.actor.ActorBase;
import com.nordalia.amt.f.actor.pathing.PathFinder;
import com.nordalia.amt.f.actor.pathing.PathNode;
import com.nordalia.amt.entity2.BonusSpawner;
import com.nordalia.amt.entity2.Player;
import com.nordalia.amt.entity2.RisingItem;
import com.nordalia.amt.colors.Palette;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import mk.gdx.firebase.GdxFIRAdMob;
import mk.gdx.firebase.GdxFIRAnalytics;

/**
 * Receives taps through perform(), which show() registers as GameInput.tapAction; back presses
 * arrive in onBack().
 */
public final class GameScreen
        extends BaseScreen
        implements TapAction {



    /**
     * Counts constructions over the whole run; from the second match on, the constructor shows an
     * interstitial ad before building anything.
     */
    public static int instanceCount = 0;

    /**
     * Starts at 8 so the first advancing frame of draw() reaches the threshold at once (8 + 1 = 9)
     * and runs the batched actor update, and then again on every eighth frame after.
     */
    public int frameCounter = 8;

    int tickCount = 0;

    /**
     * Last whole second written into timeSlowLabel; render() rebuilds the text only when the
     * truncated slowTimeLeft differs from it, and the starting 0 makes the first value of 1 or
     * more always count as new.
     */
    int lastSlowSecond = 0;

    int heroSelect = 0;

    /**
     * True while the pause menu is up or a restart or home fade runs; either way
     * isGameplayBlocked() freezes the simulation in draw().
     */
    boolean dialogOpen = false;

    boolean cutsceneActive = false;

    /**
     * Seconds since the hint began, advanced by a fixed 1/60 s per draw() call; divided by 0.1 s
     * it gives the hint step.
     */
    float hintTimer = 0;

    /**
     * Step last acted on; it starts at -1 so the first computed step, 0, differs and marks the
     * origin cell.
     */
    int hintStep = -1;

    /**
     * While true, draw() plays the hint and isGameplayBlocked() reports gameplay as blocked.
     */
    boolean hintActive = false;

    /**
     * Cells marked one per step after the origin; hintPathB is stepped alongside, and the longer
     * of the two decides when the hint can finish.
     */
    Array<IntPair> hintPathA = new Array<>();

    Array<IntPair> hintPathB = new Array<>();

    /**
     * Cell marked at step 0, with first and second passed as the two coordinates to level.getTile.
     */
    IntPair hintOrigin = new IntPair();


    public boolean twoPlayers = false;

    /**
     * Set once the match is over and the fade to WinLoseScreen has started.
     */
    public boolean exiting = false;

    long startTime = 0;

    /**
     * draw() holds the write lock while it changes the batch state, and each actor runnable holds
     * the read lock, so actor updates do not overlap the batch update while both actors may run at
     * once.
     */
    ReadWriteLock stateLock;
    /**
     * Fixed pool with one thread per player slot; it receives every actor runnable on each batch
     * frame and is shut down in dispose().
     */
    ExecutorService threadPool;

    public TileTextureAssigner textureAssigner;

    /**
     * Loaded by LevelLoader in the constructor; it holds the players, scores, bonuses and debris,
     * and is disposed with the screen.
     */
    MatchStage level;

    /**
     * Tile batch that draw() advances eight 1/60 s steps at a time under the write lock, and that
     * the actors read under the read lock.
     */
    TileList levelUpdater;

    public TileRenderer renderer;

    public BackgroundLayer background;

    public Palette palette;

    /**
     * One PathFinder per player slot, stored at the player's index; the same array object is
     * handed to GameInput.keyReceivers.
     */
    public SerializableArray<ActorBase> updateTasks;

    /**
     * Runnable i wraps updateTasks[i], so draw() reads both arrays with the same index.
     */
    SerializableArray<Runnable> updateRunnables;

    /**
     * Built from the players' sprites; render() updates it, resize() lays it out and the level
     * refreshes it.
     */
    VersusPanel hud;

    Menu pauseMenu;

    MessagePopup announcer;

    /**
     * Countdown shown during slow time; render() rewrites its text once per whole second.
     */
    BitmapText timeSlowLabel;


    /**
     * selectedRow becomes hud.selectedRow, which picks the row the selection marker sits on in
     * resize() and the hero id passed to WinLoseScreen when the match ends.
     */
    public GameScreen(int selectedRow) {

        super();

        ++instanceCount;
        if (instanceCount > 1) {
            GdxFIRAdMob.instance().showInterstitialAd();
        }

        twoPlayers = true;
        if (twoPlayers) {
            ObjectSetHelper.startCount = 2;
        } else {
            ObjectSetHelper.startCount = 1;
        }

        // The page is reset, given the effect regions and a plain 8x8 shadow square, and finished
        // before backdrop is looked up. More images go into the same page below, and it is
        // finished a second time before the block regions are found.
        Atlases.resetPage(Atlases.PageSize.HUGE);
        EffectAtlas.createRegions(Atlases.PageSize.HUGE);
        EffectAtlas.loadRegions(Atlases.PageSize.HUGE);
        GameAtlas.disposeAll();
        Pixmap shadowPixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        shadowPixmap.setColor(PaletteManager.primaryGlow);
        shadowPixmap.fill();
        Atlases.packImage(Atlases.PageSize.HUGE, shadowPixmap, "shadowRegion");
        Atlases.finishPage(Atlases.PageSize.HUGE);
        GameAtlas.backdrop = Atlases.findRegion(Atlases.PageSize.HUGE, "shadowRegion");
        shadowPixmap.dispose();

        GameAtlas.createTexture("effects/brick.png", 2, "blockBrickRegion");
        GameAtlas.createTexture("effects/ice.png", 1, "blockIceRegion");

        // Names indexed by tile position in the block sheet: 0 is the quest block, 1 to 3 the
        // stones, 4 and 5 the pipes. Every cut tile takes its name from this list, so the sheet
        // must yield at most six 8px tiles or get() throws.
        Array<String> bonusNames = new Array<>();
        bonusNames.add("blockQuestRegion");
        bonusNames.add("blockStone0Region");
        bonusNames.add("blockStone1Region");
        bonusNames.add("blockStone2Region");
        bonusNames.add("blockPipeVerticalRegion");
        bonusNames.add("blockPipeHorizontalRegion");

        IntArray recoloredIndices = new IntArray();
        recoloredIndices.add(4);
        recoloredIndices.add(5);

        Pixmap questPixmap = null;

        // colors[3] recolors the whole sheet through a single SkinVariant mapping; colors[2] is
        // applied later only to the pipe tiles.
        int[] colors = AmtGame.getColorIndices();
        Texture sourceTex = AtlasManager.getTexture("effects/blockTiles.png");
        Pixmap tileSheetPixmap = RenderUtils.regionToPixmapFlipped(new TextureRegion(sourceTex), true, false);

        SkinCache.SkinVariant variant = new SkinCache.SkinVariant(tileSheetPixmap);
        IntArray colorMap = new IntArray();
        colorMap.add(colors[3]);

        Pixmap mixed = variant.toPixmap(colorMap);
        // Number of 8px tiles across and down the sheet
        int stride = mixed.getWidth() / 8;
        int rows = mixed.getHeight() / 8;

        // Split the sheet into individual tiles
        Pixmap[][] splitResult =
                RenderUtils.splitIntoTiles(mixed, 8, 8);

        for (int col = 0; col < stride; col++) {
            for (int row = 0; row < rows; row++) {
                // The index runs down each column first: on a sheet 16 px wide and 24 px high
                // (stride 2, rows 3), column 1 row 0 is index 3, the third stone.
                int index = col * rows + row;
                Pixmap tileCell = splitResult[col][row];

                // The first tile is kept as the base of the quest block
                if (index == 0) {
                    // Not disposed here: the quest overlay is drawn onto this tile below, and it
                    // is packed and disposed there.
                    questPixmap = tileCell;
                    continue;
                }

                // Only the indexes listed in recoloredIndices (4 and 5) are recolored with palette
                // color 2 before packing; every other index is packed as cut.
                boolean isBonus = false;

                // A linear scan of the two-entry list; the direction of the loop does not change
                // the result.
                for (int k = recoloredIndices.size - 1; k >= 0; k--) {
                    if (recoloredIndices.items[k] == index) {
                        isBonus = true;
                        break;
                    }
                }

                if (isBonus) {
                    // The pipe tile gets its own SkinVariant so that only colors[2] applies; the
                    // variant, its output and the cut tile are all released once the image is
                    // packed.
                    SkinCache.SkinVariant bonusVariant = new SkinCache.SkinVariant(tileCell);
                    IntArray bonusColors = new IntArray();
                    bonusColors.add(colors[2]);

                    Pixmap filledBonus = bonusVariant.toPixmap(bonusColors);
                    Atlases.packImage(Atlases.PageSize.HUGE, filledBonus, bonusNames.get(index));
                    bonusVariant.clear();
                    filledBonus.dispose();
                    tileCell.dispose();
                } else {
                    Atlases.packImage(Atlases.PageSize.HUGE, tileCell, bonusNames.get(index));
                    tileCell.dispose();
                }
            }
        }

        // sourceTex belongs to the AssetManager, which keeps it for the next match.
        variant.clear();
        mixed.dispose();
        tileSheetPixmap.dispose();


        // The overlay texture is created here rather than taken from AtlasManager, so it is
        // disposed below together with its pixmap.
        Texture questSource = new Texture("effects/quest.png");
        Pixmap questTemplate = RenderUtils.regionToPixmap(new TextureRegion(questSource));

        // replaceColor swaps the value 255 in the template for colors[3] shifted by
        // TileTextures.shiftAmount: lighter when that color is dark, darker otherwise. The mark
        // therefore contrasts with the colors[3] the base tile was given.
        int finalColor = AmtGame.getColorIndices()[3];
        RenderUtils.replaceColor(questTemplate, 255, RenderUtils.isDarkColor(finalColor) ?
                RenderUtils.adjustLightness(finalColor, TileTextures.shiftAmount) :
                RenderUtils.adjustLightness(finalColor, -TileTextures.shiftAmount));

        // The blending setting is saved, changed only for this one draw, and put back so later
        // pixmap work is not affected.
        Pixmap.Blending prevBlend = questPixmap.getBlending();
        questPixmap.setBlending(Pixmap.Blending.SourceOver);

        questPixmap.drawPixmap(questTemplate, 0, 0);

        questPixmap.setBlending(prevBlend);

        Atlases.packImage(Atlases.PageSize.HUGE, questPixmap, "blockQuestRegion");
        questPixmap.dispose();
        questSource.dispose();
        questTemplate.dispose();



        // Eight level tile variants from palette 4, each in a top and a center form; the lookups
        // below append the variant number to the name prefix.
        for (int i = 0; i < 8; i++) {
            GameAtlas.createTileTexture(4, i, "levelTopRegion", true);
            GameAtlas.createTileTexture(4, i, "levelCenterRegion", false);
        }

        // Palette numbers for the three hill sets. Set i uses palettes[i] and carries i in its
        // names, so nestedTiles and nestedRegions list the sets in palette order 3, 2, 1.
        int[] palettes = new int[]{
                3, 2, 1
        };

        for (int i = 0; i < palettes.length; i++) {
            for (int j = 0; j < 4; j++) {

                GameAtlas.createTileTexture(palettes[i], j, "hillTopRegion" + i + "_", true);
                GameAtlas.createTileTexture(palettes[i], j, "hillCenterRegion" + i + "_", false);
            }
        }

        // Second finish of the page; every region lookup that follows reads images packed after
        // the first finish.
        Atlases.finishPage(Atlases.PageSize.HUGE);

        GameAtlas.brickRegion = Atlases.findRegion(Atlases.PageSize.HUGE, "blockBrickRegion");
        GameAtlas.iceRegion = Atlases.findRegion(Atlases.PageSize.HUGE, "blockIceRegion");
        // Looked up by the same names the tile loop packed under, so the order of bonusNames
        // decides which region each field receives.
        GameAtlas.questRegion = Atlases.findRegion(Atlases.PageSize.HUGE, bonusNames.get(0));
        GameAtlas.stone0Region = Atlases.findRegion(Atlases.PageSize.HUGE, bonusNames.get(1));
        GameAtlas.stone1Region = Atlases.findRegion(Atlases.PageSize.HUGE, bonusNames.get(2));
        GameAtlas.stone2Region = Atlases.findRegion(Atlases.PageSize.HUGE, bonusNames.get(3));
        GameAtlas.pipeVerticalRegion = Atlases.findRegion(Atlases.PageSize.HUGE, bonusNames.get(4));
        GameAtlas.pipeHorizontalRegion = Atlases.findRegion(Atlases.PageSize.HUGE, bonusNames.get(5));

        // tileTextures receives the top forms and questTextures the center forms, both indexed by
        // variant 0 to 7.
        for (int i = 0; i < 8; i++) {

            TextureAtlas.AtlasRegion textureRegion = Atlases.findRegion(Atlases.PageSize.HUGE, "levelTopRegion" + i);

            GameAtlas.tileTextures.add(textureRegion);

            TextureAtlas.AtlasRegion centerRegion = Atlases.findRegion(Atlases.PageSize.HUGE, "levelCenterRegion" + i);

            GameAtlas.questTextures.add(centerRegion);
        }

        for (int i = 0; i < palettes.length; i++) {
            Array<TextureRegion> topSet = new Array<>(4);
            Array<TextureRegion> centerSet = new Array<>(4);

            for (int j = 0; j < 4; j++) {
                topSet.add(Atlases.findRegion(Atlases.PageSize.HUGE, "hillTopRegion" + i + "_" + j));
                centerSet.add(Atlases.findRegion(Atlases.PageSize.HUGE, "hillCenterRegion" + i + "_" + j));
            }

            GameAtlas.nestedTiles.add(topSet);
            GameAtlas.nestedRegions.add(centerSet);
        }

        // The brick, quest and ice regions are each cut 2 by 2 into four frames and stored in
        // groupsByTexture, keyed by the region they came from.
        Array<TextureRegion> drawFrames = AtlasManager.split(GameAtlas.brickRegion, 2, 2);

        GameAtlas.groupsByTexture.put(GameAtlas.brickRegion, Particle.spawnFramesAligned(
                drawFrames, GameAtlas.brickRegion, 1.f, Particle.Effect.RISE_ARC));

        Array<TextureRegion> shadowFrames = AtlasManager.split(GameAtlas.questRegion, 2, 2);

        GameAtlas.groupsByTexture.put(GameAtlas.questRegion, Particle.spawnFramesAligned(
                shadowFrames, GameAtlas.questRegion, 1.f, Particle.Effect.RISE_ARC));

        Array<TextureRegion> selectFrames = AtlasManager.split(GameAtlas.iceRegion, 2, 2);

        GameAtlas.groupsByTexture.put(GameAtlas.iceRegion, Particle.spawnFramesAligned(
                selectFrames, GameAtlas.iceRegion, 1.f, Particle.Effect.RISE_ARC));

        // Only ice gets a ParticlePiece in tileGroups, built from the frames just stored for the
        // ice region.
        ParticlePiece selectEntity = new ParticlePiece(GameAtlas.iceRegion, GameAtlas.groupsByTexture.get(GameAtlas.iceRegion));
        GameAtlas.tileGroups.add(selectEntity);

        GameAtlas.hud = new PlaceholderEntity();

        // Pixmap filter and blending belong to each pixmap in libGDX 1.11, so the recolor and
        // sprite builds that follow set them on the pixmaps they draw into.

        Pixmap basePixmap = PacmanFrames.frames.get(0);

        // The cursor is the first PacmanFrames frame with the entry 255 mapped to
        // PaletteManager.colorAt(2, 1), built with id 0.
        IntArray baseAlphas = new IntArray();
        IntArray profileColors = new IntArray();

        baseAlphas.add(255);
        profileColors.add(PaletteManager.colorAt(2, 1));

        Pixmap baseSkin = SkinCache.recolor(basePixmap, baseAlphas, profileColors);

        GameAtlas.cursor = new PixelSprite(baseSkin);
        GameAtlas.cursor.buildTextures(0, Atlases.PageSize.HUGE);

        // Cached frames are built with ids 1 to frameCount and kept in GameAtlas.sprites. The
        // constructor later gives player i the sprite at index i, so sprites must hold an entry
        // for every player slot.
        int frameCount = FrameCache.size();

        for (int i = 0; i < frameCount; i++) {

            CachedFrame cachedFrame = FrameCache.get(i);

            PixelSprite frameSprite = new PixelSprite(RenderUtils.copyPixmap(cachedFrame.pixmap), false);

            frameSprite.cachedFrame = cachedFrame;
            // bag gets a new IntArray holding the cached frame's values.
            frameSprite.bag = new IntArray(cachedFrame.bag);
            frameSprite.buildTextures(i + 1, Atlases.PageSize.HUGE);

            GameAtlas.sprites.add(frameSprite);
        }

        // Fill the remaining sprite slots with generated sprites
        int fillerCount = 23 - frameCount;

        // With 5 cached frames, 18 fillers are generated; with 23 or more the count is zero or
        // negative and the loop does not run. Each id adds 1 to the sizes of overlays, effects and
        // sprites, so with no overlays the first filler gets id 6, right after the cached ids 1 to
        // 5.
        for (int step = 0; step < fillerCount; step++) {
            Pixmap filler = SpriteGenerator.generateSprite(0.15F);
            PixelSprite sprite = new PixelSprite(filler, true);
            sprite.buildTextures((GameAtlas.overlays.size + 1) + GameAtlas.effects.size + GameAtlas.sprites.size, Atlases.PageSize.HUGE);
            GameAtlas.effects.add(sprite);
        }

        // Lock, pool and level are created after all atlas work; the pool's size follows
        // ObjectSetHelper.startCount, which is set to 2 above.
        stateLock = new ReentrantReadWriteLock();

        threadPool = Executors.newFixedThreadPool(ObjectSetHelper.startCount);

        textureAssigner = new TileTextureAssigner();

        level = LevelLoader.load();

        TileTextureAssigner.assignTextures(level);

        // These two values place the title banner: with levelWidth 40, offsetTiles is 35, and the
        // banner moves by 32 × 34.5 = 1104 across and by screenHeight - (2 + 2) × 8 × 4 =
        // screenHeight - 128 vertically.
        level.offsetTiles = Level.levelWidth - 5;
        level.pendingCount = 2;
        level.titleBanner.moveBy(32.0F * (level.offsetTiles - 0.5F),
                RenderUtils.screenHeight - (level.pendingCount + 2) * 8 * 4);

        levelUpdater = new TileList();
        renderer = new TileRenderer(level);

        background = new WeatherBackground(Level.levelWidth);

        palette = new Palette();

        // PathNode storage is sized for the slot count before the PathFinder actors are created,
        // one per slot and each given its slot index.
        PathNode.allocate(ObjectSetHelper.startCount);
        updateTasks = new SerializableArray<>(ObjectSetHelper.startCount);
        for (int i = 0; i < ObjectSetHelper.startCount; i++) {
            PathFinder actor = new PathFinder(i);
            updateTasks.add(actor);
        }

        // GameInput and this screen share one array, so key input reaches the same actor objects
        // that draw() schedules.
        GameInput.keyReceivers = updateTasks;

        updateRunnables = new SerializableArray<>(updateTasks.size);

        for (int i = 0; i < updateTasks.size; i++) {

            // Captured as final for the runnable below, which executes on a pool thread.
            final ActorBase task = updateTasks.get(i);

            // Create a player entity for each actor
            Tetromino sprite = GameAtlas.sprites.get(i);

            Player player = sprite.createPlayer(level, task.playerIndex);
            // A player's health starts as its sprite's cached frame index. Players are placed 15
            // px apart at y = 88: player 0 at x 65, player 1 at x 80.
            player.health = ((PixelSprite) player.kind).cachedFrame.index;
            player.setPosition((task.playerIndex + 1) * 15 + 50, 88.0F);
            level.addPlayer(player);

            updateRunnables.add(new Runnable() {

                    @Override
                    public final void run() {
                        // The read lock lets both actor runnables hold it together while excluding
                        // the write-locked batch update in draw().
                        stateLock.readLock().lock();

                        try {
                            task.update(levelUpdater);
                        } finally {
                            stateLock.readLock().unlock();
                        }
                    }
                });
        }

        AmtGame.version = 106L;

        frameCounter = 8;

        RenderUtils.maxX = Level.levelWidth * 8 - RenderUtils.tileCountX * 8;

        palette = new Palette();

        new Color(Color.BLACK).a = 0.4F;

        heroSelect = Settings.getHeroSelect();

        // The HUD receives each player's sprite in the order the players were added to the level.
        Array<PixelSprite> hudFrames = new Array<>(level.players.size);
        for (int i = 0; i < level.players.size; i++) {
            hudFrames.add((PixelSprite) level.players.get(i).kind);
        }
        hud = new VersusPanel(hudFrames);

        hud.selectedRow = selectedRow;

        pauseMenu = new Menu();

        announcer = new MessagePopup();
        announcer.scale = 0.8f;

        colors = AmtGame.getColorIndices();
        timeSlowLabel = new BitmapText();
        timeSlowLabel.setColor(colors[4]);
        timeSlowLabel.setScale(0.5f);
        timeSlowLabel.text = "TIME SLOW:15";
        timeSlowLabel.layout();

        // The level keeps references to the HUD and announcer; refreshHud() fills the HUD once
        // before the first frame.
        level.statsView = hud;
        level.announcer = announcer;
        level.refreshHud();

        // Camera state is zeroed before the fade-in, so the first frame draws from camera x 0.
        RenderUtils.offsetX = 0;
        RenderUtils.maxX = -1;
        RenderUtils.cameraX = 0;

        // Fades in with a callback that does nothing; while the fade runs, draw() skips the
        // simulation step.
        beginTransition(true, 0, new BaseScreen.Callback() {

                @Override
                public final void onComplete() {
                    return;
                }
            });


        // Every player's animator in stateMap gets startMotion(false) before show() registers
        // input.
        for (int i = 0; i < level.players.size; i++) {
            ActorAnimator anim = (ActorAnimator) level.stateMap.get(level.players.get(i));
            anim.startMotion(false);
        }

        // Calling show() here means construction alone clears GameInput.actors, makes this screen
        // the tap target and starts music.
        show();
    }


    /**
     * Rebuilds the pause menu labels on each call and returns whether the menu was shown. It
     * refuses during a transition, while the menu is already visible, or while gameplay is
     * blocked, so a repeated call before the menu closes does nothing.
     */
    private boolean showPauseMenu() {

        boolean shownNow = !transitioning
                && !pauseMenu.visible
                && !isGameplayBlocked();

        if (shownNow) {

            Array<String> options = new Array<>();
            options.add("RESUME");
            options.add("RESTART");
            options.add("HOME");

            // Panel and dimmer are built on the first call only and then kept; the dimmer is 30%
            // black and sends taps to a MenuOpenHandler for this menu.
            if (pauseMenu.panel == null) {

                Color col2 = new Color(Color.BLACK);

                pauseMenu.panel = new Button(EffectAtlas.pixelRegion, false, col2);
            }

            if (pauseMenu.dimmer == null) {

                Color col2 = new Color(Color.BLACK);

                col2.a = 0.3f;

                pauseMenu.dimmer = new Button(EffectAtlas.pixelRegion, false, col2);
                pauseMenu.dimmer.selectListener = new MenuOpenHandler(pauseMenu);
            }

            // Labels from an earlier showing are taken off the menu and disposed before the new
            // ones replace them.
            if (pauseMenu.items != null && pauseMenu.items.size > 0) {
                pauseMenu.clearItems();

                for (int i = 0; i < pauseMenu.items.size; i++) {
                    pauseMenu.items.get(i).dispose();
                }

                pauseMenu.items.clear();
            }

            pauseMenu.labels = options;

            pauseMenu.items = new Array<>();
            pauseMenu.selected = false;

            AmtGame.getColorIndices();
            // Menu.padLabels supplies the displayed text for each option, in option order; the raw
            // options stay in pauseMenu.labels.
            Array<String> labels = Menu.padLabels(options);

            for (int i = 0; i < options.size; i++) {
                TypewriterLabel label = new TypewriterLabel(false, true);
                label.setColorCode(-1);
                label.setDefaultColor();
                label.setScale(0.5f);
                label.setText(labels.get(i));

                // Only the first item, RESUME, pulses. Each label's select handler is built with
                // its index, matching the 0, 1 and 2 branches of itemListener.
                if (i == 0) {
                    label.setPulsing(true);
                }

                label.selectListener = new MenuItemSelectHandler(pauseMenu, i);
                label.pressListener = new MenuPressHandler(pauseMenu, label);

                pauseMenu.items.add(label);
            }

            pauseMenu.closeListener = new Menu.OnCloseListener() {

                    @Override
                    public final void onClose() {

                        // Clearing dialogOpen lets isGameplayBlocked() return false again, unless
                        // a cutscene, hint or kill still blocks.
                        dialogOpen = false;

                        Music.resume();

                        return;
                    }
                };


            pauseMenu.itemListener = new Menu.OnItemListener() {

                    @Override
                    public final void onItemSelected(int i, String id) {

                        // Each choice is logged as an analytics event with its id before it is
                        // acted on.
                        Map<String, String> map = new HashMap<>();
                        map.put("content_type", "dialog");
                        map.put("item_id", id);
                        GdxFIRAnalytics.instance().logEvent("dialog_option", map);

                        if (i == 0) {

                            pauseMenu.dismiss(pauseMenu.closeListener);
                        }
                        else if (i == 1) {

                            // dismiss() is given closeListener, which clears dialogOpen, so
                            // restart sets dialogOpen back to true afterwards. This keeps the
                            // simulation frozen through the fade.
                            pauseMenu.dismiss(pauseMenu.closeListener);

                            Music.setVolume(0);

                            dialogOpen = true;

                            // The fade overlay is centered on the visible screen: with screenWidth
                            // 800 and cameraX 50 the center x is 400 + 200 = 600.
                            fadeOverlay.setCenter(RenderUtils.screenWidth / 2.f + RenderUtils.cameraX * 4.f, RenderUtils.screenHeight / 2.f);

                            // Setting slowTimeLeft to 0 also keeps render() from turning bloom back on
                            // during the fade.
                            level.slowTimeLeft = 0;

                            Renderer.instance.bloom.setIntensity(0.0F);
                            Renderer.instance.bloom.setEnabled(false);

                            beginTransition(false, 0, new BaseScreen.Callback() {

                                    @Override
                                    public final void onComplete() {

                                        GameInput.reset();

                                        // The VersusScreen receives the pixmaps returned by
                                        // copyPixmap for players 0 and 1, so restart needs both
                                        // players to exist; dispose() runs only after setScreen.
                                        PixelSprite s1 = (PixelSprite) level.players.get(0).kind;
                                        PixelSprite s2 = (PixelSprite) level.players.get(1).kind;

                                        Pixmap p1 = RenderUtils.copyPixmap(s1.sourcePixmap);
                                        Pixmap p2 = RenderUtils.copyPixmap(s2.sourcePixmap);

                                        AmtGame.instance.setScreen(new VersusScreen(p1, p2,
                                                true,
                                                false));

                                        dispose();

                                        return;
                                    }
                                });

                        } else if (i == 2) {

                            // Home follows the same steps as restart but opens MainMenuScreen.
                            pauseMenu.dismiss(pauseMenu.closeListener);

                            Music.setVolume(0);

                            dialogOpen = true;

                            fadeOverlay.setCenter(RenderUtils.screenWidth / 2.f + RenderUtils.cameraX * 4.f, RenderUtils.screenHeight / 2.f);

                            level.slowTimeLeft = 0;

                            Renderer.instance.bloom.setIntensity(0.0F);
                            Renderer.instance.bloom.setEnabled(false);

                            beginTransition(false, 0, new BaseScreen.Callback() {

                                    @Override
                                    public final void onComplete() {

                                        GameInput.reset();

                                        AmtGame.instance.setScreen(new MainMenuScreen());

                                        dispose();
                                    }
                                });
                        }
                    }
                };

            // Lay out the menu and add it to the UI, fully transparent at first
            // visible is set below once the items are on the stage, and it is what perform() and
            // onBack() test.
            if (!pauseMenu.visible) {

                // Existing input actors are deactivated before the menu labels, and then the
                // dimmer, are added to GameInput.actors.
                GameInput.deactivateActors();

                for (int i = 0; i < pauseMenu.items.size; i++) {
                    TypewriterLabel item = pauseMenu.items.get(i);
                    GameInput.actors.add(item);
                }

                GameInput.actors.add(pauseMenu.dimmer);

                // With quarterHeight 180 and three items, areaHeight is 168 and firstY is 6 + 84 -
                // 18 + 12 = 84. The items sit at 84, 96 and 108, and panelY is 96, the middle
                // item.
                float areaHeight = RenderUtils.quarterHeight - 12;
                float firstY = 6.0F + (areaHeight / 2.0F - pauseMenu.items.size * 12.0F / 2.0F + 12.0F);
                float panelY = areaHeight / 2.0F + 12.0F;

                for (int i = 0; i < pauseMenu.items.size; i++) {
                    pauseMenu.items.get(i).setPosition(RenderUtils.quarterWidth / 2.0F, i * 12.0F + firstY);
                }

                // Positions are centers, as the dimmer shows: it is sized to the whole
                // quarter-resolution view and placed at its middle. The panel is half the first
                // label's width plus 10 wide, and 12 per item plus 10 tall, which is 46 for three
                // items.
                pauseMenu.panel.setSize(pauseMenu.items.get(0).width / 2.0F + 10.0F, pauseMenu.items.size * 12.0F + 10.0F);
                pauseMenu.panel.setPosition(RenderUtils.quarterWidth / 2.0F, panelY);
                pauseMenu.dimmer.setSize(RenderUtils.quarterWidth, RenderUtils.quarterHeight);
                pauseMenu.dimmer.setPosition(RenderUtils.quarterWidth / 2.0F, RenderUtils.quarterHeight / 2.0F);

                pauseMenu.visible = true;
                // The panel, dimmer and labels all start at alpha 0, with fadeInTimer set to 0.25
                // s.
                pauseMenu.fadeInTimer = 0.25F;

                pauseMenu.panel.setAlpha(0.0F);
                pauseMenu.dimmer.setAlpha(0.0F);

                for (int i = 0; i < pauseMenu.items.size; i++) {
                    pauseMenu.items.get(i).setAlpha(0.0F);
                }
            }

            // Blocks draw()'s simulation until closeListener clears it; the music is paused and
            // the showing is logged.
            dialogOpen = true;

            Music.pause();

            Map<String, String> map = new HashMap<>();
            map.put("content_type", "dialog");
            map.put("item_id", "game context");
            GdxFIRAnalytics.instance().logEvent("show_dialog", map);
        }

        return shownNow;
    }

    /**
     * Gameplay is blocked by an open dialog, a cutscene, a running hint or MatchStage.unitKilled.
     * unitKilled is static, and draw() clears it when the kill overlays end.
     */
    private boolean isGameplayBlocked() {

        return dialogOpen
                || cutsceneActive
                || hintActive
                || MatchStage.unitKilled;
    }

    /**
     * Plays the menu sound whenever the menu is hidden, even when showPauseMenu() then refuses
     * because of a transition or a block.
     */
    @Override
    public final void perform() {

        if (!pauseMenu.visible) {

            Sounds.playMenu();

            showPauseMenu();
        }

        return;
    }

    /**
     * Sets the bloom from slowTimeLeft, then draws the world pass and the fade in one batch,
     * updates input actors, and draws the UI pass in a second batch.
     */
    @Override
    public final void render(float delta) {

        // Bloom stays off until slowTimeLeft passes 0.01, which is why restart and home reset
        // slowTimeLeft to 0.
        if (level.slowTimeLeft > 0.01f) {

            Renderer.instance.bloom.setEnabled(true);

            float alpha = 0;

            if (level.slowTimeLeft < 1) { // Fade slowly in within 1 second.

                // This works out to 0.75 × slowTimeLeft: at 0.4 s the intensity is 0.3.
                float time = 1 - level.slowTimeLeft;

                alpha = (time / 1);
                alpha = 1 - alpha;

                alpha *= 0.75f;
            }
            else if (level.slowTimeLeft > 14) { // Fade slowly out within 1 second.

                // While the current intensity is above 0, slowTimeLeft 14.5 gives 0.75 × (1 - 0.5)
                // = 0.375 and 15 or more gives 0; when the current intensity is 0, it stays 0.
                float time = level.slowTimeLeft - 14;

                alpha = Renderer.instance.bloom.params.intensity;

                if (alpha > 0) {

                    alpha = (time / 1);
                    alpha = Math.max(0, 1 - alpha);

                    alpha *= 0.75f;
                }
            }
            else {

                alpha = 0.75f;
            }

            Renderer.instance.bloom.setIntensity(alpha);
        }
        else {

            Renderer.instance.bloom.setEnabled(false);
        }

        // When the renderer has effects, both the world and UI passes are drawn between
        // beginCapture() and endCapture().
        boolean useCapture = Renderer.instance.hasEffects();

        if (useCapture) {

            Renderer.instance.beginCapture();
        }

        RenderUtils.beginFrame();

        draw(delta);

        if (transitioning) {
            updateTransition(delta);
        }

        RenderUtils.endSpriteBatch();

        // Input actors are updated between the two passes.
        GameInput.updateActors(delta);

        RenderUtils.beginUiFrame();

        // Update the HUD
        hud.bottomBar.update(delta);

        if (hud.rows != null) {
            for (int i = 0; i < hud.rows.size; i++) {
                hud.rows.get(i).update(delta);
            }
        }

        hud.selectionMarker.update(delta);

        if (hud.pauseButton != null) {
            hud.pauseButton.update(delta);
        }

        if (hud.closeButton != null) {
            hud.closeButton.update(delta);
        }

        if (hud.versusText != null) {
            hud.versusLabel.renderText();
        }

        if (hud.healthLabels != null) {
            for (int i = 0; i < hud.healthLabels.size; i++) {
                hud.healthLabels.get(i).update(delta);
            }
        }

        if (hud.scoreLabels != null) {
            for (int j = 0; j < hud.scoreLabels.size; j++) {
                hud.scoreLabels.get(j).update(delta);
            }
        }

        // Worked fade-in: duration 2 and displayTime 1.9 give total 0.1, so the message alpha is
        // 0.4 and the background alpha 0.32. Between the two fades the alphas are left as they
        // are.
        if (announcer.shown) {

            if (announcer.shown) {

                if (!(announcer.displayTime <= 0)) {

                    // total is the time since the popup was shown. Its first and last 0.25 s fade,
                    // and the background's alpha is scaled by announcer.scale, which is 0.8 here.
                    float total = announcer.duration - announcer.displayTime;

                    // Fade in.
                    if (total <= 0.25f) {

                        float alpha = total / 0.25f;

                        if (alpha < 0) {
                            alpha = 0;
                        } else if (alpha > 1) {
                            alpha = 1;
                        }

                        announcer.message.setAlpha(alpha);
                        announcer.background.setAlpha(alpha * announcer.scale);
                    }
                    else if (announcer.displayTime <= 0.25f) {

                        // The fade-out mirrors the fade-in: displayTime 0.1 gives time 0.15 and
                        // alpha 1 - 0.6 = 0.4.
                        float total2 = 0.25f;
                        float time = total2 - announcer.displayTime;

                        float alpha = 1 - (time / total2);

                        if (alpha < 0) {
                            alpha = 0;
                        } else if (alpha > 1) {
                            alpha = 1;
                        }

                        announcer.message.setAlpha(alpha);
                        announcer.background.setAlpha(alpha * announcer.scale);
                    }

                    // The popup hides itself in the same frame its time runs out, but its
                    // background and message are still updated once more.
                    announcer.displayTime -= delta;

                    if (announcer.displayTime <= 0) {
                        announcer.hide();
                    }

                    announcer.background.update(delta);
                    announcer.message.update(delta);
                }
            }
        }

        // The countdown is drawn only from 1 s upward, and not during a kill or an announcement.
        // For example, 9.7 s truncates to 9 and, being new, rewrites the text to TIME SLOW:09,
        // padded to two digits with '0'.
        if (level.slowTimeLeft >= 1 && !MatchStage.unitKilled && !announcer.shown) {

            int currentSecond = (int) level.slowTimeLeft;

            if (currentSecond != lastSlowSecond) {

                lastSlowSecond = currentSecond;

                timeSlowLabel.text = "TIME SLOW:"
                        + Format.pad("" + lastSlowSecond, 2, true, '0');
            }

            timeSlowLabel.update(delta);
        }

        // The pause menu acts last within the UI batch, after the HUD and the countdown.
        pauseMenu.act(delta);

        RenderUtils.endSpriteBatch();

        if (useCapture) {

            Renderer.instance.endCapture();
        }

        return;
    }

    @Override
    public final void resize(int width, int height) {
        // Layout is skipped while the screen is hidden.
        if (!hidden) {
            super.resize(width, height);

            background.reset();

            // Reposition the HUD
            hud.bottomBar.setSize(RenderUtils.quarterWidth, 12);
            hud.bottomBar.setPosition(RenderUtils.quarterWidth / 2.f, 6);

            if (hud.rows != null) {
                for (int i = 0; i < hud.rows.size; i++) {

                    Walker actor = hud.rows.get(i);

                    // With quarterWidth 320 (center 160), three rows sit at 106, 160 and 198; with
                    // two rows, row 1 sits at 180.
                    if (i == 0) {
                        actor.setPosition(RenderUtils.quarterWidth / 2.f - 18 * 3, 6);
                    }
                    else if (hud.rows.size == 3) {
                        if (i == 1) {
                            actor.setPosition(RenderUtils.quarterWidth / 2.f, 6);
                        } else {
                            actor.setPosition(RenderUtils.quarterWidth / 2.f + 18 * 2 + 2, 6);
                        }
                    }
                    else if (hud.rows.size == 2) {
                        actor.setPosition(RenderUtils.quarterWidth / 2.f + 18 * 1 + 2, 6);
                    }

                    // Every row's label and value follow it at +14 and +34, so healthLabels and
                    // scoreLabels must be at least as long as rows.
                    hud.healthLabels.get(i).setPosition(actor.getX() + 14.0F,
                            6);
                    hud.scoreLabels.get(i).setPosition(actor.getX() + 34.0F,
                            6);
                }
            }

            // selectedRow must be a valid index into hud.rows; the marker takes that row's
            // position.
            Walker actor = hud.rows.get(hud.selectedRow);
            hud.selectionMarker.setPosition(actor.getX(), actor.getY());

            if (hud.pauseButton != null) {
                // The pause and close buttons share one spot, 10 units in from the right edge.
                hud.pauseButton.setPosition(RenderUtils.quarterWidth - 6 - 4, 6);
            }

            if (hud.closeButton != null) {
                hud.closeButton.setPosition(RenderUtils.quarterWidth - 6 - 4, 6);
            }

            hud.versusLabel.setPosition(RenderUtils.quarterWidth / 2.f, 6);
            hud.title.setPosition(RenderUtils.quarterWidth * 2 - 22, 12);

            timeSlowLabel.setPosition(RenderUtils.quarterWidth / 2.f, RenderUtils.quarterHeight / 4.f);
        }
    }

    /**
     * Advances and draws one frame. The simulation runs only while gameplay is not blocked, but
     * effects, bonuses, debris and hints are processed on every frame.
     */
    @Override
    public final void draw(float delta) {
        // Start time for the frame limiter at the end of this method.
        long frameStart = System.currentTimeMillis();
        // Stays 1/60 s while gameplay runs and drops to 0 when blocked. The 0 freezes the
        // background and level.render, and it selects the kill-overlay branches below.
        float updateStep = 0.016666668F;

        if (!isGameplayBlocked()) {
            boolean matchOver = false;

            MatchStage stage = level;
            // The match is over when every player is removed or has health 0 or less. Otherwise it
            // ends only once first blood and the end have both been reached and no player's
            // animator is in motion. An empty players array leaves allDead true.
            boolean allDead = true;
            for (int i = 0; i < stage.players.size; i++) {
                Player p = stage.players.get(i);
                if (!(stage.removed.get(i) || p.health <= 0)) {
                    allDead = false;
                    break;
                }
            }
            if (allDead) {
                matchOver = true;
            } else if (!stage.firstBloodDone) {
                matchOver = false;
            } else if (!stage.endReached) {
                matchOver = false;
            } else {
                boolean anyMoving = false;
                for (int i = 0; i < stage.players.size; i++) {
                    Player p = stage.players.get(i);
                    if (((ActorAnimator) stage.stateMap.get(p)).inMotion) {
                        anyMoving = true;
                        break;
                    }
                }
                matchOver = !anyMoving;
            }

            // The transitioning check keeps later frames from starting a second fade while this
            // one runs.
            if (matchOver && !transitioning) {
                fadeOverlay.setCenter((RenderUtils.screenWidth / 2.f + (RenderUtils.cameraX * 4)), RenderUtils.screenHeight / 2.f);

                exiting = true;

                beginTransition(false, 0, new BaseScreen.Callback() {

                    @Override
                    public final void onComplete() {

                        GameInput.reset();

                        // wonFromStart compares level.firstBloodId with the selected HUD row;
                        // scores 0 and 1 are read, so the level must hold at least two.
                        int heroId = hud.selectedRow;
                        boolean wonFromStart = level.firstBloodId == heroId;

                        int score1 = level.scores.get(0);
                        int score2 = level.scores.get(1);

                        AmtGame.instance.setScreen(new WinLoseScreen(wonFromStart, heroId, score1, score2));

                        dispose();
                    }
                });
            }

            if (!transitioning) {
                ++frameCounter;

                if (frameCounter >= 8) {

                    frameCounter = 0;

                    stateLock.writeLock().lock();
                    try {
                        // Under the write lock, actor flags are applied to the level, level
                        // changes go into levelUpdater, and levelUpdater runs eight 1/60 s steps,
                        // covering the eight frames between batches.
                        level.applyActorFlags(updateTasks);
                        levelUpdater.applyUpdates(level);
                        for (int i = 0; i < 8; i++) {
                            levelUpdater.update(0.016666668F);
                        }
                    } finally {
                        stateLock.writeLock().unlock();
                    }

                    // The runnables are queued after the write lock is released and take the read
                    // lock on pool threads, so they can still be running on later frames; the next
                    // batch's writeLock().lock() waits for them.
                    for (int i = 0; i < updateTasks.size; i++) {

                        Runnable task = updateRunnables.get(i);

                        threadPool.execute(task);
                    }
                }

                // level.update runs on every advancing frame at 1/60 s outside the lock; the
                // camera then follows the lead player.
                level.update(0.016666668F);

                RenderUtils.followNode(level.players, level.leadIndex);
                // The batch draws this frame with the camera just moved, as the sky placed at
                // cameraX does; the previous one left a stripe at the left edge unpainted.
                RenderUtils.spriteBatch.setProjectionMatrix(RenderUtils.mainCamera.combined);
            }
        } else {
            updateStep = 0;
        }

        // The background scroll follows cameraX on every frame, paused or not.
        background.setScroll(RenderUtils.cameraX);
        background.update(updateStep);

        renderer.render();

        MatchStage stage = level;
        // The cooldown, bonuses and debris below all step a fixed 1/60 s even while gameplay
        // is blocked.
        if (stage.spawnCooldown > 0) {
            // spawnCooldown keeps dropping by 1/60 s per frame even while gameplay is blocked, and
            // can end slightly below 0.
            stage.spawnCooldown -= 0.016666668F;
        }

        // Process bonuses
        stage.bonuses.begin();

        for (int i = 0; i < stage.bonuses.size; i++) {
            BonusSpawner bonus = stage.bonuses.get(i);

            // Spent bonuses and those the stage lets pass are removed and skip their update.
            if (bonus.health <= 0) {
                stage.removeBonus(bonus);
                continue;
            }

            if (stage.canPass(bonus)) {
                stage.removeBonus(bonus);
                continue;
            }

            bonus.update(0.016666668F);
        }

        stage.bonuses.end();

        // Process debris
        stage.debris.begin();

        for (int i = 0; i < stage.debris.size; i++) {
            RisingItem item = stage.debris.get(i);

            if (item.health <= 0) {
                stage.removeDebris(item);
                continue;
            }

            if (stage.canPass(item)) {
                stage.removeDebris(item);
                continue;
            }

            // Check overlap with players still in play
            if (item.timer <= 0) {
                for (int j = 0; j < stage.players.size; j++) {
                    if (!stage.removed.get(j)) {
                        Player target = stage.players.get(j);

                        // The bounds are summed half-sizes with a margin of 5 across and 5
                        // vertically, and the centers are taken at posY minus half the height.
                        // Contact needs both |dx| ≤ width and |dy| ≤ height.
                        float width = target.halfWidth + 5.0F + item.halfWidth;
                        float height = (target.height + 10.0F + item.height) / 2.0F;

                        float dx = (target.posX - item.posX);
                        float dy = (target.posY - ((target.height) / 2.f)) - (item.posY - (item.height / 2.f));

                        boolean contacted = true;

                        if (Math.abs(dx) > width
                                || Math.abs(dy) > height) {
                            contacted = false;
                        }

                        int side = Level.Collision.NONE;

                        if (contacted) {
                            // The side comes from comparing width × dy with height × dx. For
                            // example, width 10, height 8, dx 2 and dy 6 give wy 60 and hx 16; 60
                            // exceeds both 16 and -16, so the side is TOP.
                            float wy = width * dy;
                            float hx = height * dx;

                            if (wy > hx) {
                                if (wy > -hx) {
                                    side = Level.Collision.TOP;
                                } else {
                                    side = Level.Collision.LEFT;
                                }
                            } else {
                                if (wy > -hx) {
                                    side = Level.Collision.RIGHT;
                                } else {
                                    side = Level.Collision.BOTTOM;
                                }
                            }
                        }

                        // Only the first player found in contact claims the item. The item gets a
                        // 0.2 s timer, the target and its start position, and stops rising, and it
                        // is not checked again while its timer stays above 0.
                        if (side != Level.Collision.NONE) {
                            item.timer = 0.2F;
                            item.target = target;
                            item.startX = item.posX;
                            item.startY = item.posY;
                            item.rising = false;
                            break;
                        }
                    }
                }
            }

            item.update(0.016666668F);
        }

        stage.debris.end();

        // Kill overlays advance only while gameplay is blocked. Once EffectManager reports them
        // finished, unitKilled is cleared, which ends the block they caused.
        if (updateStep <= 0 && EffectManager.overlaysActive) {
            EffectManager.updateOverlays();

            if (!EffectManager.overlaysActive) {
                MatchStage.unitKilled = false;
            }
        }

        // Receives 0 while gameplay is blocked, so the scene holds still.
        level.render(updateStep);

        if (updateStep <= 0 && EffectManager.overlaysActive) {
            // During the overlays, the animators of players still in play that have timer left get
            // a fixed 1/60 s draw step.
            for (int i = 0; i < stage.players.size; i++) {
                if (!stage.removed.get(i)) {
                    Player p = stage.players.get(i);
                    ActorAnimator anim = (ActorAnimator) stage.stateMap.get(p);
                    if (anim.timer > 0) {
                        anim.draw(0.016666668F);
                    }
                }
            }
        }

        // Step through the hint: origin cell first, then both paths one cell per interval
        if (hintActive) {
            boolean finished = false;
            if (hintActive) {
                // Because 1/60 s is less than the 0.1 s interval, the step rises by at most one
                // per frame and no cell is skipped. Step 0 marks the origin and step n marks index
                // n - 1 of each path.
                hintTimer += 0.016666668F;
                float interval = 0.1f;
                int step = (int) (hintTimer / interval);

                if (step != hintStep) {
                    hintStep = step;
                    if (hintStep == 0) {
                        // First step: origin cell
                        TileType ot = level.getTile(hintOrigin.first, hintOrigin.second);
                        if (ot == TileType.BrickNormal) {
                            level.markCell(hintOrigin.first, hintOrigin.second);
                        } else if (ot == TileType.BrickQuest) {
                            level.markTile(hintOrigin.first, hintOrigin.second);
                        }
                    } else {
                        // Later steps: next cell of each path
                        int lvl = hintStep - 1;

                        if (hintPathA.size > lvl) {
                            IntPair p = hintPathA.get(lvl);
                            TileType ptt = level.getTile(p.first, p.second);
                            if (ptt == TileType.BrickNormal) {
                                level.markCell(p.first, p.second);
                            } else if (ptt == TileType.BrickQuest) {
                                level.markTile(p.first, p.second);
                            }
                        }

                        if (hintPathB.size > lvl) {
                            IntPair p = hintPathB.get(lvl);
                            TileType ptt = level.getTile(p.first, p.second);
                            if (ptt == TileType.BrickNormal) {
                                level.markCell(p.first, p.second);
                            } else if (ptt == TileType.BrickQuest) {
                                level.markTile(p.first, p.second);
                            }
                        }
                    }
                }

                int maxSteps = Math.max(hintPathA.size, hintPathB.size);

                // Render spark effects on traversed positions
                boolean sparksDoneA = true;
                // Cell i sparks on every frame from 0.1 × (i + 1) s for 0.3 s. With a longest path
                // of three cells, the last spark ends at 0.6 s, after step 3 has been reached at
                // 0.3 s, and the hint finishes then.
                for (int i = 0; i < hintPathA.size && i < hintStep; i++) {
                    IntPair p = hintPathA.get(i);
                    float sparkElapsed;

                    sparkElapsed = hintTimer - (i + 1) * interval;
                    float sparkDuration = 0.3f;
                    float progress = (sparkElapsed / sparkDuration);

                    if (progress >= 1) {
                        continue;
                    }

                    if (progress < 1) {
                        sparksDoneA = false;
                    }

                    EffectManager.addSparkAt(p.first, p.second);
                }

                boolean sparksDoneB = true;
                for (int i = 0; i < hintPathB.size && i < hintStep; i++) {
                    IntPair p = hintPathB.get(i);
                    float sparkElapsed;

                    sparkElapsed = hintTimer - (i + 1) * interval;
                    float sparkDuration = 0.3f;
                    float progress = (sparkElapsed / sparkDuration);

                    if (progress >= 1) {
                        continue;
                    }

                    if (progress < 1) {
                        sparksDoneB = false;
                    }

                    EffectManager.addSparkAt(p.first, p.second);
                }

                if (sparksDoneA && sparksDoneB && hintStep >= maxSteps) {
                    finished = true;
                }
            }

            if (finished) {
                hintActive = false;
            }
        }

        if (!isGameplayBlocked()) {
            // Advancing frames are padded toward 10 ms: 3 ms of work sleeps 7 ms, while 6 ms
            // leaves 4, which is not above 4, so no sleep happens; blocked frames never sleep.
            long renderTime = System.currentTimeMillis() - frameStart;

            long limit = 10;
            long milliseconds = limit - renderTime;

            if (milliseconds > 4) {
                try {
                    Thread.sleep(milliseconds);
                } catch (InterruptedException ex) {
                }
            }
        }

        return;
    }

    @Override
    public final void show() {
        // Clears GameInput.actors, makes this screen the tap target and starts a random track.
        super.show();

        GameInput.actors.clear();
        GameInput.tapAction = this;

        Music.playRandom();
    }

    @Override
    public final void dispose() {
        // The callbacks call this right after setScreen, so the level is disposed only once the
        // next screen exists.
        super.dispose();

        // The HUD, menu, announcer and label are released before the level.
        hud.dispose();
        pauseMenu.dispose();
        announcer.dispose();
        timeSlowLabel.dispose();

        level.dispose();

        // The pool threads of this match end here; left running they keep the program alive.
        threadPool.shutdown();
    }

    /**
     * Back opens the pause menu when it is hidden, subject to the same refusals as
     * showPauseMenu().
     */
    @Override
    public final void onBack() {

        if (!pauseMenu.visible) {

            showPauseMenu();
        }
        else {

            // With the menu open, back fires the select listener of the label built with index 1,
            // RESTART; the size check covers a menu with fewer than two items.
            if (1 <= pauseMenu.items.size) {

                pauseMenu.items.get(1).selectListener.onSelect();
            }
        }

        return;
    }

}
