/*
 * Stores ambient particles as plain position and size records inside a rectangle given by originX,
 * originY, areaWidth and areaHeight. emit fills particleList layer by layer. WeatherBackground
 * sets the area and creates the list first, then moves, wraps and draws the bodies itself,
 * steering them through tiltSpeed and drift.
 */
package com.nordalia.amt.battle.background;

import com.badlogic.gdx.utils.Array;
import com.nordalia.game.RandomUtil;

/**
 * Holds a list of ambient particles inside a rectangular area.
 */
public final class ParticleSystem {

	/**
	 * Particle layers.
	 */
	public static final class Layer {
		/**
		 * Plain int constants rather than an enum; emit compares against them with ==.
		 */
		public static final int BACK = 1, MID = 2, FRONT = 3;

		private static final int[] VALUES = { BACK, MID, FRONT };

		protected Layer() {
		}
	}

	/**
	 * System style.
	 */
	public static final class Style {
		public static final int SOFT = 1, HARD = 2;

		private static final int[] VALUES = { SOFT, HARD };

		protected Style() {
		}

		/**
		 * Returns a copy so callers cannot alter the shared array.
		 */
		public static int[] values() {
			return VALUES.clone();
		}
	}

	/**
	 * Body class for a custom particle.
	 */
	public static final class Body {
		public float posX, posY;
		public float scale, width, height;
	}

	/**
	 * Must exist before emit is called, since emit appends to it without checking.
	 */
	Array<Body> particleList;
	int originX;
	int originY;
	int areaWidth; int areaHeight;
	/**
	 * lastTilt and tiltSpeed are written by WeatherBackground.setScroll; tiltSpeed and drift drive
	 * each frame's movement.
	 */
	public float lastTilt;
	public float prevTilt;
	public float tiltSpeed; public float drift;
	public float tint;
	private float damping = 0.25f;

	/**
	 * Adds randomly placed particles for the given layer to the particle list.
	 */
	public final void emit(int count, int layer, float speed) {
		Body particle;
		float scale;
		float width;
		final float numParticles;
		// Nearer layers get fewer, larger particles: with count 20 and speed 1, FRONT makes
		// round(6.0) = 6 bodies of size 2, MID 12 of size 1.5, BACK 20 of size 1. Any other layer
		// value makes none.
		if (layer == Layer.FRONT) {
			width = 2.0f * speed;
			scale = 1.0f;
			numParticles = Math.round(count * 0.3);
		} else if (layer == Layer.MID) {
			width = 1.5f * speed;
			scale = 0.66f;
			numParticles = Math.round(count * 0.6);
		} else if (layer == Layer.BACK) {
			width = 1.0f * speed;
			scale = 0.44f;
			numParticles = Math.round(count * 1);
		} else {
			scale = 1.0f;
			width = 1.0f;
			numParticles = 0;
		}
		for (int i = 0; i < numParticles; i++) {
			particle = new Body();
			particle.posX = this.originX + (RandomUtil.randomUnit() * (this.areaWidth - particle.width));
			// Rows keep 4 units clear of the top and bottom of the area.
			particle.posY = RandomUtil.randomIntRange(this.originY + 4, this.originY + this.areaHeight - 4);
			particle.scale = scale;
			if (particle.scale <= 0.33f) {
				particle.width = RandomUtil.randomIntRange(1, 3) * 0.5f;
			} else {
				particle.width = width;
			}
			// Bodies are square.
			particle.height = particle.width;
			particleList.add(particle);
		}
	}

}
