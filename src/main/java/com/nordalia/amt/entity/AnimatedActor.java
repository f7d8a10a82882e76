package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.entity2.ItemSpawnC;
import com.nordalia.amt.entity2.Player;

public abstract class AnimatedActor extends Tetromino {
	/**
	 * Frame animations of this entity per actor state
	 */
	public ObjectMap<ActorState, Array<Frame>> animations;

	/**
	 * Spritesheet prefix, eg. 'hero_hook_'
	 */
	public String texturePrefix;

	/**
	 * Entity spritesheets path
	 */
	public String texturePath;

	public Array<Particle> attackSprites, hitSprites, deathSprites;

	public float jumpSpeed = 0.5f, walkSpeed = 0.8f;

	public AnimatedActor(boolean hold, String path, String prefix) {
		// The same flag picks the faction (true gives ENEMY, false gives HERO) and sets canHold.
		super(hold ? Faction.ENEMY : Faction.HERO);
		canHold = hold;
		texturePath = path;
		texturePrefix = prefix;
		animations = new ObjectMap<>();
		maxRotations = 12;

		// reverseGravity is always -1.4 times gravityScale. If toPixels(25) gave 100, it would be
		// -140.
		gravityScale = toPixels(25);
		reverseGravity = -1.4f * gravityScale;
		slideSpeed = -toPixels(3);
		// Particle arrays start null, so users must check them before iterating.
		attackSprites = null;
		hitSprites = null;
		deathSprites = null;
	}

	/**
	 * Get an animation
	 *
	 * @param state Animation state, eg. ActorState.Idle
	 * @return The animation
	 */
	public final Array<Frame> getAnimation(ActorState state) {
		return animations.get(state);
	}

	@Override
	public final Player createPlayer(Level level, int playerIndex) {
		// The player is initialized before it is spawned with this actor and index.
		ItemSpawnC player = new ItemSpawnC();
		player.reset();
		player.spawn(level, this, playerIndex);
		return player;
	}

	/**
	 * A single frame of a spritesheet animation
	 */
	public final static class Frame {
		public TextureRegion region;
		public float duration;

		public Frame(TextureRegion region, float duration) {
			this.region = region;
			this.duration = duration;
		}
	}
}
