/*
 * Boots the game: create sets the static instance, configures analytics, and loads sounds, math
 * tables, a Kryo serializer registry, atlases, palettes, renderers and input. Only after all of
 * that does it show the first screen. Screen switches, pauses, resumes and the exit each log an
 * analytics event with a content type and an item id. A manual screen stack lets a caller park the
 * current screen with pushCurrentScreen, switch to another, and later return to it with popScreen.
 * dispose logs the exit and then releases the sounds, caches and renderers that create built.
 */
package com.nordalia.game;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.esotericsoftware.kryo.Kryo;
import com.nordalia.amt.battle.MapInfo;
import com.nordalia.amt.collections.PacmanFrames;
import com.nordalia.amt.entity.FrameCache;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.SkinCache;
import com.nordalia.amt.entity.SpriteGenerator;
import com.nordalia.amt.f.actor.pathing.PathNode;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.game.BaseScreen;
import com.nordalia.amt.game.BoardState;
import com.nordalia.amt.game.CreditsScreen2;

import java.util.HashMap;
import java.util.Map;

import mk.gdx.firebase.GdxFIRAnalytics;
import mk.gdx.firebase.GdxFIRApp;

public final class AmtGame extends Game {
    public static long version = 106l;
    /**
     * The current instance of the game.
     */
    public static AmtGame instance;

    /**
     * Get the list of indices for the current color palette.
     *
     * @return an array of indices based on the current atlas
     * @see AtlasManager#currentIndex
     */
    public static int[] getColorIndices() {
        // Looks up the palette for the current atlas index. AtlasManager.load sets that index to 0
        // and clear sets it to -1, so call this only while the atlases are loaded.
        return PaletteManager.currentPalette.get(AtlasManager.currentIndex);
    }

    /**
     * Get the list of indices for the next color palette.
     *
     * @return an array of indices
     */
    public static int[] getNextColorIndices() {
        return PaletteManager.nextPalette();
    }

    /**
     * Screens parked by pushCurrentScreen, last in first out. It is created in create, so it is
     * null before then.
     */
    public Array<Screen> screenStack;

    @Override
    public void create() {
        // Assigned before any other setup, so the static field is already set for the rest of
        // create.
        instance = this;
        GdxFIRApp.instance().configure();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("content_type", "app");
        parameters.put("item_id", "start");
        GdxFIRAnalytics.instance().logEvent("app_start", parameters);

        this.screenStack = new Array<Screen>();
        Music.preload();
        Sounds.coinSound = Gdx.audio.newSound(Gdx.files.internal("sound/coin.wav"));
        Sounds.menuSound = Gdx.audio.newSound(Gdx.files.internal("sound/menu.wav"));
        Sounds.itemGetSound = Gdx.audio.newSound(Gdx.files.internal("sound/item_get.wav"));
        Sounds.explodeSound = Gdx.audio.newSound(Gdx.files.internal("sound/explode.wav"));
        Sounds.portalSound = Gdx.audio.newSound(Gdx.files.internal("sound/portal.wav"));
        PhysicsEntity.stompStyle = JumpPhysics.createJumpConfig();
        PhysicsEntity.bumpStyle = JumpPhysics.createJumpConfig();
        PhysicsEntity.fireballStyle = PhysicsEntity.stompStyle;

        MathTables.Branch.init();
        MathTables.EaseTable.build();
        // The serializer registry is built here and set to null in dispose. The three libgdx
        // collections, Color, and the board, frame cache and map types are each registered with
        // their own serializer.
        KryoHolder.kryo = new Kryo();
        KryoHolder.kryo.register(Array.class, new ArraySerializer());
        KryoHolder.kryo.register(IntArray.class, new IntArraySerializer());
        KryoHolder.kryo.register(FloatArray.class, new FloatArraySerializer());
        KryoHolder.kryo.register(Color.class, new ColorSerializer());
        KryoHolder.kryo.register(BoardState.class, new LevelSerializer());
        KryoHolder.kryo.register(FrameCache.class, new AtlasSerializer());
        KryoHolder.kryo.register(MapInfo.class, new GridSerializer());
        FrameCache.init();
        Particle.initPool();
        AtlasManager.load();
        PaletteManager.load();
        Atlases.init();
        SpriteGenerator.instance = new SpriteGenerator();
        PacmanFrames.loadFrames();
        RenderUtils.initCameras();
        GameInput.initialize();
        SkinCache.load();
        PaletteManager.buildColors();
        Renderer.instance = new Renderer();
        Renderer.gradientMap = new Texture("effects/gradient-mapping.png");
        Renderer.gradientMap.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        EffectManager.reset();
        // The first screen is set only after every subsystem above has been initialized.
        setScreen(new CreditsScreen2());
    }

    @Override
    public void setScreen(Screen s) {
        // The base Game hides the old screen and shows the new one before the event is logged. s
        // must not be null, because getClass would then throw after the switch has already
        // happened.
        super.setScreen(s);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("content_type", "screen");
        parameters.put("item_id", s.getClass().getSimpleName());
        GdxFIRAnalytics.instance().logEvent("set_screen", parameters);
    }

    @Override
    public void pause() {
        super.pause();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("content_type", "app");
        parameters.put("item_id", "pause");
        GdxFIRAnalytics.instance().logEvent("app_pause", parameters);
    }

    @Override
    public void resume() {
        super.resume();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("content_type", "app");
        parameters.put("item_id", "resume");
        GdxFIRAnalytics.instance().logEvent("app_resume", parameters);
    }

    @Override
    public void dispose() {
        // The exit event is logged before super.dispose hides the current screen and before any
        // resource is released.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("content_type", "app");
        parameters.put("item_id", "exit");
        GdxFIRAnalytics.instance().logEvent("app_exit", parameters);

        super.dispose();
        Music.stop();
        Sounds.coinSound.dispose();
        Sounds.menuSound.dispose();
        Sounds.itemGetSound.dispose();
        Sounds.explodeSound.dispose();
        Sounds.portalSound.dispose();
        EffectManager.dispose();
        Atlases.reloadAll();
        PaletteManager.dispose();
        AtlasManager.clear();
        SpriteGenerator.instance.dispose();
        PacmanFrames.disposeFrames();
        RenderUtils.disposeRenderer();
        GameInput.dispose();
        SkinCache.unload();
        Particle.disposePool();
        PathNode.reset();
        Renderer.instance.dispose();
        Renderer.gradientMap.dispose();
        FrameCache.dispose();
        KryoHolder.kryo = null;
    }

    public void pushCurrentScreen() {
        // Does nothing when no screen is set. Otherwise the screen stays active until the caller
        // sets another one.
        if (screen != null) {
            if (screen instanceof BaseScreen) {
                ((BaseScreen) screen).ready = false;
            }
            // The BaseScreen ready flag was cleared just above, and popScreen sets it back when
            // this screen returns.
            screenStack.add(screen);
        }
    }

    public Screen popScreen() {
        Screen screen = null;
        // Returns null and leaves the current screen unchanged when the stack is empty.
        if (screenStack != null && screenStack.size > 0) {
            screen = screenStack.pop();
            if (screen != null) {
                if (screen instanceof BaseScreen) {
                    ((BaseScreen) screen).ready = true;
                }
                // Goes through the overridden setScreen, so returning to a screen also logs a
                // set_screen event and calls the screen's show again.
                setScreen(screen);
            }
        }
        return screen;
    }
}
