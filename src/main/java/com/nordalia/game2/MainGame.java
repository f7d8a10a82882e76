/*
 * Sets up the game's shared state at start and tears it down on exit. create initialises services,
 * particles, atlases, palette, jump configs, effects and five sounds. It then builds one Entry and
 * one EntityManager, whose atlas page holds a shadow region and 128 generated tile regions. The
 * tiles are read back in index order into the cache's frame list, and tiles 64 to 127 also get
 * split frame animations. The screen is set last, and dispose releases the screen first, then
 * shared resources, then the caches.
 */
package com.nordalia.game2;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.nordalia.game.AtlasManager;
import com.nordalia.game.Atlases;
import com.nordalia.game.EffectManager;
import com.nordalia.game.GameInput;
import com.nordalia.game.JumpPhysics;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Services;
import com.nordalia.game.Sounds;
import com.nordalia.game.Texts;
import com.nordalia.amt.battle.TileTextures;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.f.actor.pathing.PathNode;
import com.nordalia.amt.world.Entry;
import com.nordalia.amt.core.EntityManager;
import com.nordalia.a.scene.GameScreen;
import com.nordalia.a.terrain.Decorations;

public final class MainGame extends Game
{
	/**
	 * Null until create runs; create fills it with a single Entry and dispose clears it.
	 */
	public static Array<Entry> entries;
	/**
	 * Null until create runs; create adds exactly one EntityManager, which getCache reads back by
	 * page index.
	 */
	public static Array<EntityManager> caches;

	public static EntityManager getCache()
	{
		// create builds a single cache, so this needs create to have run and AtlasManager.currentIndex
		// to be 0. Any other page throws from Array.get.
		return caches.get(AtlasManager.currentIndex);
	}

	@Override
	public final void create()
	{
		Services.firebaseApp.init();
		Services.analytics.init();
		Particle.initPool();
		AtlasManager.load();
		PaletteManager.load();
		PhysicsEntity.stompStyle = JumpPhysics.createJumpConfig();
		PhysicsEntity.bumpStyle = JumpPhysics.createJumpConfig();
		// fireballStyle shares the same config object as stompStyle rather than getting one of its
		// own.
		PhysicsEntity.fireballStyle = PhysicsEntity.stompStyle;
		EffectManager.init();
		Sounds.coinSound = Gdx.audio.newSound(Gdx.files.internal("sound/coin.wav"));
		Sounds.menuSound = Gdx.audio.newSound(Gdx.files.internal("sound/menu.wav"));
		Sounds.itemGetSound = Gdx.audio.newSound(Gdx.files.internal("sound/item_get.wav"));
		Sounds.explodeSound = Gdx.audio.newSound(Gdx.files.internal("sound/explode.wav"));
		Sounds.portalSound = Gdx.audio.newSound(Gdx.files.internal("sound/portal.wav"));
		Atlases.init();
		Decorations.init();
		Texts.init();

		entries = new Array<>();
		// The bound of 0 makes this loop run once, for slot 0 only.
		for (int slot = 0; slot <= 0; slot++)
		entries.add(new Entry());

		caches = new Array<>();
		for (int slot = 0; slot <= 0; slot++) {
			EntityManager cache = new EntityManager();

			cache.entities = new Array<>();
			cache.projectiles = new Array<>();
			cache.effects = new Array<>();
			cache.animations = new Array<>();

			cache.spriteAnimations = new ObjectMap<>();
			cache.frames = new Array<>(128);
			cache.currentIndex = 0;

			// 8x8 texture filled with the shadow colour
			Pixmap pixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
			pixmap.setColor(PaletteManager.primaryGlow);
			pixmap.fill();
			// The atlas is updated before the region is looked up, and the pixmap is disposed only
			// after both.
			AtlasManager.packPixmap(cache.currentIndex, pixmap, "shadowRegion");
			AtlasManager.updateAtlas(cache.currentIndex);
			cache.currentTexture = AtlasManager.getPackedRegion(cache.currentIndex, "shadowRegion");
			pixmap.dispose();

			// Tiles 0-63: per row, 8 tiles with one of two random styles, then 8 with one of four
			int index = 0, column = 0;
			// column never resets in this loop, so it runs from 0 to 63 across the four rows and
			// index always equals it; for y = 1 the two inner loops cover columns 16-23 and 24-31.
			for (int y = 0; y < 4; y++) {
				while (column < y * 16 + 8) {
					// The first eight tiles of each row pass true as the second flag, and the next
					// eight pass false.
					Pixmap tile = TileTextures.createTile(true, true, PaletteManager.colorAt(y, column), RandomUtil.randomInt(1) == 0 ? TileTextures.PatternType.MEDIUM_MIRRORED : TileTextures.PatternType.MEDIUM_SYMMETRIC, true);
					AtlasManager.packPixmap(cache.currentIndex, tile, "tileRegion" + index);
					tile.dispose();
					index++;
					column++;
				}

				while (column < y * 16 + 16) {
					int color = PaletteManager.colorAt(y, column);
					int variant = RandomUtil.randomInt(3);
					// Variants 0, 1 and 2 pick large mirrored, large symmetric and medium
					// mirrored; any other value falls through to medium symmetric.
					Pixmap tile = TileTextures.createTile(true, false, color,
							variant == 0 ? TileTextures.PatternType.LARGE_MIRRORED : variant == 1 ? TileTextures.PatternType.LARGE_SYMMETRIC : variant == 2 ? TileTextures.PatternType.MEDIUM_MIRRORED : TileTextures.PatternType.MEDIUM_SYMMETRIC, true);
					AtlasManager.packPixmap(cache.currentIndex, tile, "tileRegion" + index);
					tile.dispose();
					index++;
					column++;
				}
			}

			// Tiles 64-127: style depends on the row, colour alternates by column
			column = 0;
			// column restarts at 0 but index carries on from 64, so these tiles are named
			// tileRegion64 to tileRegion127. Both inner loops choose the same way, so all 16 tiles
			// of a row share one type: rows 0 and 1 half vertical, row 2 half horizontal, row 3
			// checker.
			for (int y = 0; y < 4; y++) {
				while (column < y * 16 + 8) {
					int type;
					int color;
					if (y <= 1) {
						type = TileTextures.PatternType.HALF_VERTICAL;
						// Colours come from palette rows 4 to 7 and alternate between columns 1
						// and 2; column 37 gives 37 % 2 + 1 = 2, and column 38 gives 1.
						color = PaletteManager.colorAt(y + 4, column % 2 + 1);
					} else if (y == 3) {
						type = TileTextures.PatternType.CHECKER;
						color = PaletteManager.colorAt(y + 4, column % 2 + 1);
					} else {
						type = TileTextures.PatternType.HALF_HORIZONTAL;
						color = PaletteManager.colorAt(y + 4, column % 2 + 1);
					}
					Pixmap tile = TileTextures.createTile(true, false, color, type, true);
					AtlasManager.packPixmap(cache.currentIndex, tile, "tileRegion" + index);
					tile.dispose();
					index++;
					column++;
				}
				while (column < y * 16 + 16) {
					int type;
					int color;
					if (y <= 1) {
						type = TileTextures.PatternType.HALF_VERTICAL;
						color = PaletteManager.colorAt(y + 4, column % 2 + 1);
					} else if (y == 3) {
						type = TileTextures.PatternType.CHECKER;
						color = PaletteManager.colorAt(y + 4, column % 2 + 1);
					} else {
						type = TileTextures.PatternType.HALF_HORIZONTAL;
						color = PaletteManager.colorAt(y + 4, column % 2 + 1);
					}
					Pixmap tile = TileTextures.createTile(true, false, color, type, true);
					AtlasManager.packPixmap(cache.currentIndex, tile, "tileRegion" + index);
					tile.dispose();
					index++;
					column++;
				}
			}

			// Commits all 128 packed tiles to the page before any of them is looked up below.
			AtlasManager.updateAtlas(cache.currentIndex);
			// The list is filled in tile order, so frames.get(n) is tileRegionn.
			cache.frames.clear();
			// Tiles from 64 on also get frames split from their region
			for (int tile = 0; tile < 128; tile++) {
				TextureAtlas.AtlasRegion region = AtlasManager.getPackedRegion(cache.currentIndex, "tileRegion" + tile);
				if (tile >= 64) {
					// The region is split with 2.0 for both arguments, and the resulting animation
					// is stored with the region itself as its key.
					Array<TextureRegion> frames = AtlasManager.split(region, 2.0F, 2.0F);
					cache.spriteAnimations.put(region, Particle.spawnFramesAligned(frames, region, 1.0f, Particle.Effect.RISE_ARC));
				}
				cache.frames.add(region);
			}

			// Runs once the frame list and sprite animations for all 128 tiles are in place.
			cache.buildBackdrops();
			caches.add(cache);
		}

		// Set only after caches holds its single cache, so getCache has a value to return from
		// here on.
		setScreen(new GameScreen());
	}

	@Override
	public final void dispose()
	{
		// Game.dispose hides the current screen; it is disposed before the shared resources below.
		super.dispose();
		getScreen().dispose();

		// Renderer, input, palette and atlas state are released before each of the sounds loaded
		// in create.
		RenderUtils.disposeRenderer();
		GameInput.dispose();
		PaletteManager.dispose();
		AtlasManager.clear();
		Sounds.coinSound.dispose();
		Sounds.menuSound.dispose();
		Sounds.itemGetSound.dispose();
		Sounds.explodeSound.dispose();
		Sounds.portalSound.dispose();
		Atlases.reloadAll();
		Decorations.clear();

		entries.clear();
		// Each cache is disposed before the list is cleared.
		for (int i = 0; i < caches.size; i++) caches.get(i).dispose();
		caches.clear();

		// The particle pool and path nodes are released last, after every cache has been disposed.
		Particle.disposePool();
		PathNode.reset();
	}
}
