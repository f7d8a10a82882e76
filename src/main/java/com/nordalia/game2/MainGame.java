package com.nordalia.game2;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.m;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.l;
import com.nordalia.game.Atlases;
import com.nordalia.game.Dice;
import com.nordalia.game.Fonts;
import com.nordalia.game.Palette;
import com.nordalia.game.Services;
import com.nordalia.game.Settings;
import com.nordalia.game.Sounds;
import com.nordalia.game.Texts;
import com.nordalia.amt.battle.TileTextures;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.f.actor.pathing.PathNode;
import com.nordalia.amt.world.Entry;
import com.nordalia.amt.world.TileCache;
import com.nordalia.a.scene.GameScreen;
import com.nordalia.a.terrain.Decorations;

public final class MainGame extends Game
{
	public static Array<Entry> entries;
	public static Array<TileCache> caches;

	public static TileCache getCache()
	{
		// create builds a single cache, so this needs create to have run and Atlases.currentPage
		// to be 0. Any other page throws from Array.get.
		return caches.get(Atlases.currentPage);
	}

	@Override
	public final void create()
	{
		Services.secondary.init();
		Services.primary.init();
		Particle.initPool();
		Atlases.init();
		Palette.init();
		Settings.init();
		Sounds.init();
		Fonts.init();
		Decorations.init();
		Texts.init();

		entries = new Array<>();
		// The loop body runs once, for slot 0 only.
		for (int slot = 0; slot <= 0; slot++)
		entries.add(new Entry());

		caches = new Array<>();
		// This is a single pass that builds the one cache for page 0.
		for (int slot = 0; slot <= 0; slot++) {
			TileCache entry = new TileCache();

			entry.units = new Array<>();
			entry.props = new Array<>();
			entry.effects = new Array<>();
			entry.labels = new Array<>();

			entry.animations = new l<>();
			entry.tileRegions = new Array<>(128);
			entry.page = 0;

			// 8x8 texture filled with the shadow colour
			Pixmap pixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
			pixmap.setColor(Palette.shadow);
			pixmap.fill();
			Atlases.add(entry.page, pixmap, "shadowRegion");
			// The shadow region is looked up only after this pack. The tiles are packed in a
			// later, separate call.
			Atlases.pack(entry.page);
			entry.shadowRegion = Atlases.findRegion(entry.page, "shadowRegion");
			pixmap.dispose();

			// Tiles 0-63: per row, 8 tiles with one of two random styles, then 8 with one of four
			int index = 0, column = 0;
			for (int y = 0; y < 4; y++) {
				while (column < y * 16 + 8) {
					Pixmap region = TileTextures.generate(true, true, Palette.get(y, column), Dice.roll(1) == 0 ? TileTextures.TileType.TRIMMED_PRIMARY : TileTextures.TileType.TRIMMED_SECONDARY, true);
					Atlases.add(entry.page, region, "tileRegion" + index);
					region.dispose();
					index++;
					column++;
				}

				while (column < y * 16 + 16) {
					int color = Palette.get(y, column);
					int variant = Dice.roll(3);
					Pixmap region = TileTextures.generate(true, false, color,
							variant == 0 ? TileTextures.TileType.PLAIN_PRIMARY : variant == 1 ? TileTextures.TileType.PLAIN_SECONDARY : variant == 2 ? TileTextures.TileType.PLAIN_TERTIARY : TileTextures.TileType.PLAIN_QUATERNARY, true);
					Atlases.add(entry.page, region, "tileRegion" + index);
					region.dispose();
					index++;
					column++;
				}
			}

			// Tiles 64-127: style depends on the row, colour alternates by column
			column = 0;
			for (int y = 0; y < 4; y++) {
				while (column < y * 16 + 8) {
					int type;
					int color;
					// Rows 0 and 1 share a style, while rows 2 and 3 each have their own.
					if (y <= 1) {
						type = TileTextures.TileType.FIRST_ROWS;
						// Even columns take palette entry 1 and odd columns take entry 2.
						color = Palette.get(y + 4, column % 2 + 1);
					} else if (y == 3) {
						type = TileTextures.TileType.FOURTH_ROW;
						color = Palette.get(y + 4, column % 2 + 1);
					} else {
						type = TileTextures.TileType.THIRD_ROW;
						color = Palette.get(y + 4, column % 2 + 1);
					}
					Pixmap region = TileTextures.generate(true, false, color, type, true);
					Atlases.add(entry.page, region, "tileRegion" + index);
					region.dispose();
					index++;
					column++;
				}
				while (column < y * 16 + 16) {
					int type;
					int color;
					if (y <= 1) {
						type = TileTextures.TileType.FIRST_ROWS;
						color = Palette.get(y + 4, column % 2 + 1);
					} else if (y == 3) {
						type = TileTextures.TileType.FOURTH_ROW;
						color = Palette.get(y + 4, column % 2 + 1);
					} else {
						type = TileTextures.TileType.THIRD_ROW;
						color = Palette.get(y + 4, column % 2 + 1);
					}
					Pixmap region = TileTextures.generate(true, false, color, type, true);
					Atlases.add(entry.page, region, "tileRegion" + index);
					region.dispose();
					index++;
					column++;
				}
			}

			Atlases.pack(entry.page);
			// The list is filled in tile order, so tileRegions.get(n) is tileRegionn.
			entry.tileRegions.clear();
			// Tiles from 64 on also get frames split from their region
			for (int tile = 0; tile < 128; tile++) {
				com.badlogic.gdx.graphics.g2d.l.a region = Atlases.findRegion(entry.page, "tileRegion" + tile);
				if (tile >= 64) {
					Array<m> frames = Atlases.split(region, 2.0F, 2.0F);
					// Frames are keyed by the tile's region.
					entry.animations.a(region, Particle.spawnFramesAligned(frames, region, 1.0f, Particle.Effect.RISE_ARC));
				}
				entry.tileRegions.add(region);
			}

			entry.build();
			caches.add(entry);
		}

		setScreen(new GameScreen());
	}

	@Override
	public final void dispose()
	{
		// Game.dispose hides the current screen before the shared resources below are disposed.
		super.dispose();

		Settings.dispose();
		Palette.dispose();
		Atlases.dispose();
		Sounds.dispose();
		Fonts.dispose();
		Decorations.dispose();

		entries.clear();
		// Each cache is reset before the list is cleared.
		for (int i = 0; i < caches.size; i++) caches.get(i).reset();
		caches.clear();

		Particle.disposePool();
		PathNode.reset();
	}
}
