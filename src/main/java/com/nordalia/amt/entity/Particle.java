/*
 * Pooled sprite particles for short visual effects. The static spawn methods take particles from
 * the shared POOL, give each one a single-frame animation and an origin, then call setEffect to
 * choose starting velocity, acceleration, spin, alpha and scale ranges from an Effect code. Each
 * frame, update moves the particle with simple Euler steps, picks the animation frame from elapsed
 * time, and blends alpha and scale by the fraction of lifeTime used. The draw helpers then place
 * sprites at four times the particle coordinates on the shared sprite batch. initPool must run
 * before any spawn, copy or free, since all of these read POOL.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.Pool;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.actors.HeroPanel;
import com.nordalia.amt.collections.PacmanFrames;
import com.nordalia.amt.display.EffectAtlas;

/**
 * reset leaves every field as it is, so each spawn method sets colour, lifeTime, frameIndex,
 * frames and origin itself before calling setEffect, and copyAll writes every field by hand.
 */
public class Particle implements Pool.Poolable {
	/**
	 * Holds region, colour, alpha, scale and rotation; setRegion, setEffect and update keep it in
	 * step with the float fields below.
	 */
	public com.badlogic.gdx.graphics.g2d.Sprite sprite = new com.badlogic.gdx.graphics.g2d.Sprite();

	/**
	 * Outer array holds animations, inner array their frames. update times frames by the length of
	 * frames.get(0) but reads regions from frames.get(animationIndex).
	 */
	public Array<Array<AnimatedActor.Frame>> frames = new Array<Array<AnimatedActor.Frame>>();
	public int frameIndex = 0;
	/**
	 * Seconds per frame, computed by computeFrameDuration from lifeTime, which the spawn methods
	 * call before setEffect.
	 */
	public float frameDuration = 0;

	/**
	 * Shapes only the alpha blend; scale always follows linear progress. setEffect assigns it for
	 * only some effects, so other effects keep whatever value the pooled particle already had.
	 */
	public Interpolation interpolation = DelayedInterpolation.INSTANCE;

	/**
	 * Units per second squared, added to velX and velY each update; particle units become four
	 * render pixels when drawn.
	 */
	public float accelX, accelY;
	/**
	 * Degrees per second added to rotation while non-zero.
	 */
	public float spin;
	public float startScaleX, startScaleY;
	public float endScaleX, endScaleY;
	public float startAlpha, endAlpha;
	public float velX, velY;
	public float posX, posY;
	public float originX, originY;
	public float rotation;
	public float alpha;
	public float scaleX;
	public float scaleY;
	/**
	 * Counts down from lifeTime; once it is zero or below, update returns without changing
	 * anything.
	 */
	public float lifeRemaining;
	public float lifeTime;

	/**
	 * Chosen at random in setEffect; selects which inner frames array supplies regions.
	 */
	public int animationIndex;

	/**
	 * Shared by every particle; null until initPool and again after disposePool.
	 */
	public static Pool<Particle> POOL;

	// Effect types understood by setEffect
	public static final class Effect {
		public static final int FOUNTAIN = 1;
		public static final int FREEZE = 2;
		public static final int SPIN_BURST = 3;
		public static final int SINK = 4;
		public static final int FADE_HOLD = 5;
		public static final int DROP = 6;
		public static final int RISE_ARC = 7;
		public static final int SPLIT_WAVE = 8;
		public static final int FLOAT_SIDE = 9;
		public static final int SPIRAL = 10;
		public static final int STILL = 11;
		public static final int STILL_ALT = 12;
		public static final int SCATTER = 13;
		public static final int IDLE = 14;
		public static final int IDLE_ALT = 15;
		public static final int ARC_SPIN = 16;
		public static final int SLIDE_OUT = 17;
		public static final int SINK_DOWN = 18;
		public static final int DRIFT_DOWN = 19;
		public static final int FADE_HALF = 20;
		public static final int GROW = 21;
		public static final int SHRINK = 22;
		public static final int HOLD = 23;
		public static final int LAUNCH = 24;
		public static final int PULSE_HOLD = 25;
		private static final int[] VALUES = { FOUNTAIN, FREEZE,
				SPIN_BURST, SINK, FADE_HOLD, DROP, RISE_ARC, SPLIT_WAVE,
				FLOAT_SIDE, SPIRAL, STILL, STILL_ALT, SCATTER, IDLE, IDLE_ALT,
				ARC_SPIN, SLIDE_OUT, SINK_DOWN, DRIFT_DOWN, FADE_HALF, GROW,
				SHRINK, HOLD, LAUNCH, PULSE_HOLD };
	}

	/**
	 * Makes twelve particles that share one region, with lifetime 1 second and origin 0,0. Passing
	 * the loop index to setEffect lets index-based effects split them: for SPLIT_WAVE and
	 * FLOAT_SIDE, indices 0 and 1 move left and the rest right, and even indices take the opposite
	 * vertical sign from odd ones.
	 */
	public static Array<Particle> spawnRegion(TextureRegion region, int effect) {
		Array<Particle> particles = new Array<Particle>(12);
		for (int i = 0; i < 12; i++) {
			Particle p = POOL.obtain();
			p.sprite.setColor(Color.WHITE);
			p.lifeTime = 1f;
			p.frameIndex = 0;
			p.frames.clear();
			// A fresh inner array per particle, so frames are not shared between these particles.
			Array<AnimatedActor.Frame> frm = new Array<AnimatedActor.Frame>();
			frm.add(new AnimatedActor.Frame(region, 1f));
			p.frames.add(frm);
			// Must follow the frames and lifeTime assignments: one frame over a lifetime of 1
			// gives frameDuration 1.
			p.computeFrameDuration();
			p.originX = 0;
			p.originY = 0;
			p.setEffect(i, effect);
			particles.add(p);
		}
		return particles;
	}

	/**
	 * Makes one particle per pixel, walking columns outer and rows inner, so a pixel's index is x
	 * times the height plus y. Blank pixels get the fadeGlow colour and fade to zero alpha; others
	 * keep their own colour and end fully opaque.
	 */
	public static Array<Particle> spawnTiles(Pixmap pixmap, int type) {
		Array<Particle> particles = new Array<Particle>(pixmap.getWidth()
				* pixmap.getHeight());
		for (int x = 0; x < pixmap.getWidth(); x++) {
			for (int y = 0; y < pixmap.getHeight(); y++) {
				int color = pixmap.getPixel(x, y);
				boolean emptyCell = PacmanFrames.isBlank(color);

				Particle p = POOL.obtain();
				if (emptyCell) {
					p.sprite.setColor(PaletteManager.fadeGlow);
				} else {
					Color.rgba8888ToColor(RenderUtils.tempColor, color);
					p.sprite.setColor(RenderUtils.tempColor);
				}
				// With lifeTime 0, setEffect sets lifeRemaining to 0, so update leaves these
				// particles unchanged until a caller gives them a positive lifeRemaining.
				p.lifeTime = 0f;
				p.frameIndex = 0;
				p.frames.clear();
				Array<AnimatedActor.Frame> frm = new Array<AnimatedActor.Frame>();
				frm.add(new AnimatedActor.Frame(EffectAtlas.pixelRegion, 1f));
				p.frames.add(frm);
				p.computeFrameDuration();
				// Centres the particle in its cell less half a pixel, flipping rows so row 0 is at
				// the top of an eight-cell-high grid. With cell size c, pixel 2,0 gives originX
				// 2.5c - 0.5 and originY 7.5c - 0.5.
				p.originX = x * HeroPanel.CELL_SIZE + HeroPanel.CELL_SIZE / 2f - .5f;
				p.originY = 8f * HeroPanel.CELL_SIZE - y * HeroPanel.CELL_SIZE - HeroPanel.CELL_SIZE / 2f - .5f;

				// particles.size is the index this particle will have once added, matching x times
				// height plus y.
				p.setEffect(particles.size, type);
				// Set after setEffect so it overrides that effect's endAlpha.
				p.endAlpha = (emptyCell) ? 0 : 1f;
				particles.add(p);
			}
		}
		return particles;
	}

	/**
	 * One particle per region with lifetime animTime and origin 0,0; an empty regions array gives
	 * an empty result.
	 */
	public static Array<Particle> spawnFrames(Array<TextureRegion> regions, float animTime,
			int effect) {
		Array<Particle> particles = new Array<Particle>();
		for (int i = 0; i < regions.size; i++) {
			TextureRegion region = regions.get(i);
			Particle p = POOL.obtain();
			p.sprite.setColor(Color.WHITE);
			p.lifeTime = animTime;
			p.frameIndex = 0;
			p.frames.clear();
			Array<AnimatedActor.Frame> frm = new Array<AnimatedActor.Frame>();
			frm.add(new AnimatedActor.Frame(region, 1f));
			p.frames.add(frm);
			p.computeFrameDuration();
			p.originX = 0;
			p.originY = 0;
			p.setEffect(i, effect);
			particles.add(p);
		}
		return particles;
	}

	/**
	 * Places each region where it sits inside refRegion, turning texture rows, which grow
	 * downward, into drawing y, which grows upward.
	 */
	public static Array<Particle> spawnFramesAligned(Array<TextureRegion> regions,
			TextureRegion refRegion, float lifeTime, int effect) {
		Array<Particle> particles = new Array<Particle>();
		int refX = refRegion.getRegionX();
		int refY = refRegion.getRegionY();
		int refHeight = refRegion.getRegionHeight();
		for (int i = 0; i < regions.size; i++) {
			TextureRegion region = regions.get(i);
			Particle p = POOL.obtain();
			p.sprite.setColor(Color.WHITE);
			p.lifeTime = lifeTime;
			p.frameIndex = 0;
			p.frames.clear();
			Array<AnimatedActor.Frame> frm = new Array<AnimatedActor.Frame>();
			frm.add(new AnimatedActor.Frame(region, 1f));
			p.frames.add(frm);
			p.computeFrameDuration();
			// Offsets align each region against the reference. For example, a region at x 2 and
			// y 1 of a reference 8 high gives originX 2 and originY 6.
			p.originX = region.getRegionX() - refX;
			p.originY = -1 - (region.getRegionY() - refY - refHeight);
			p.setEffect(i, effect);
			particles.add(p);
		}
		return particles;
	}

	/**
	 * Sizes the sprite to the region's pixel size and centres its origin, so scale and rotation
	 * pivot on the middle.
	 */
	private void setRegion(TextureRegion region) {
		this.sprite.setRegion(region);
		this.sprite.setSize(region.getRegionWidth(), region.getRegionHeight());
		this.sprite.setOriginCenter();
	}

	/**
	 * Puts each sprite's lower-left corner at four times its particle position;
	 * RenderUtils.spriteBatch must already be between begin and end.
	 */
	public static void drawAll(Array<Particle> particles) {
		for (int i = 0; i < particles.size; i++) {
			Particle p = particles.get(i);
			p.sprite.setPosition(p.posX * 4f, p.posY * 4f);
			p.sprite.setRotation(p.rotation);
			p.sprite.draw(RenderUtils.spriteBatch);
		}
	}
	
	public static void drawOffset(Array<Particle> particles, float pixelOffsetX, float pixelOffsetY) {
		for (Particle p : particles) {
			// Fixed sub-unit nudges added before the times-four scaling: posX 2 with pixelOffsetX
			// 10 draws at (2 + 10 + 0.5) * 4 = 50.
			float fixOffset = 0.5f;
			float fixOffsetY = 0.375f;
			p.sprite.setPosition((p.posX + pixelOffsetX + fixOffset) * 4f, (p.posY + pixelOffsetY + fixOffsetY) * 4f);
			p.sprite.setRotation(p.rotation);
			p.sprite.draw(RenderUtils.spriteBatch);
		}
	}
	
	/**
	 * A negative scaleX mirrors each particle about pixelOffsetX: posX 2 with offset 10 draws at
	 * (10 - 2.5) * 4 = 30 instead of (10 + 2.5) * 4 = 50.
	 */
	public static void drawMirrored(Array<Particle> particles, float pixelOffsetX, float pixelOffsetY, float scaleX) {
		for (Particle p : particles) {
			float fixOffset = 0.5f;
			float fixOffsetY = 0.375f;
			float x = (scaleX < 0) ? -(p.posX + fixOffset) : (p.posX + fixOffset);
			p.sprite.setPosition((x + pixelOffsetX) * 4f, (p.posY + pixelOffsetY + fixOffsetY) * 4f);
			p.sprite.setRotation(p.rotation);
			p.sprite.draw(RenderUtils.spriteBatch);
		}
	}
	
	// Rotates every particle by the given angle about the pivot (pixelOffset + origin)
	public static void drawRotated(Array<Particle> particles, float pixelOffsetX,
			float pixelOffsetY, float scaleX, float originX, float originY, float rotation) {
		// The cosine halves in py and in each y cancel, leaving y equal to posY minus originY. At
		// 90 degrees with zero offsets, origin 4,4 and a particle at 6,4: px 4, py 4, x 2.5, y 0,
		// so rx 4 and ry 6.5, drawn at 16,26.
		float px = pixelOffsetX + originX;
		float py = MathUtils.cosDeg(rotation) / 2f + pixelOffsetY + originY;
		float cos = MathUtils.cosDeg(rotation);
		float sin = MathUtils.sinDeg(rotation);
		for (Particle p : particles) {
			float x = (scaleX < 0) ? -(p.posX + .5f) : (p.posX + .5f);
			x = x + pixelOffsetX - px;
			float fixOffset = MathUtils.cosDeg(rotation) / 2f;
			float y = fixOffset + pixelOffsetY + p.posY - py;
			float rx = px + (cos * x - sin * y);
			float ry = py + (sin * x + cos * y);
			// Uses the group angle, overriding the particle's own rotation.
			p.sprite.setRotation(rotation);
			p.sprite.setPosition(rx * 4f, ry * 4f);
			p.sprite.draw(RenderUtils.spriteBatch);
		}
	}

	/**
	 * Multiplies horizontal motion and spin by h; h of -1 mirrors an effect, turning velX 30 into
	 * -30 and reversing spin.
	 */
	public static void scaleAll(Array<Particle> particles, int h) {
		for (int i = 0; i < particles.size; i++) {
			Particle p = particles.get(i);
			p.velX *= h;
			p.accelX *= h;
			p.spin *= h;
		}
	}

	/**
	 * Returns each element to POOL but leaves them in the queue, so the caller must clear it
	 * before the particles are obtained again.
	 */
	public static void freeAll(Queue<Particle> particles) {
		for (int i = 0; i < particles.size; i++) {
			Particle p = particles.get(i);
			POOL.free(p);
		}
	}

	public static void freeAll(Array<Particle> particles) {
		for (int i = 0; i < particles.size; i++) {
			Particle p = particles.get(i);
			POOL.free(p);
		}
	}

	/**
	 * Returns null for null input. Otherwise every particle gets a new pooled copy with all fields
	 * written. addAll copies only references, so each copy's frames holds the same inner arrays as
	 * its source.
	 */
	public static Array<Particle> copyAll(Array<Particle> particles) {
		if (particles != null) {
			Array<Particle> out = new Array<Particle>(particles.size);
			for (Particle p : particles) {
				Particle copy = POOL.obtain();
				copy.originX = p.originX;
				copy.originY = p.originY;
				copy.posX = p.posX;
				copy.posY = p.posY;
				copy.velX = p.velX;
				copy.velY = p.velY;
				copy.accelX = p.accelX;
				copy.accelY = p.accelY;
				copy.alpha = p.alpha;
				copy.rotation = p.rotation;
				copy.scaleX = p.scaleX;
				copy.startScaleX = p.startScaleX;
				copy.endScaleX = p.endScaleX;
				copy.scaleY = p.scaleY;
				copy.startScaleY = p.startScaleY;
				copy.endScaleY = p.endScaleY;
				copy.spin = p.spin;
				copy.startAlpha = p.startAlpha;
				copy.endAlpha = p.endAlpha;
				copy.lifeRemaining = p.lifeRemaining;
				copy.lifeTime = p.lifeTime;

				copy.sprite.set(p.sprite);
				copy.frameIndex = p.frameIndex;
				copy.animationIndex = p.animationIndex;
				copy.frames.clear();
				copy.frames.addAll(p.frames);

				copy.frameDuration = p.frameDuration;
				copy.interpolation = p.interpolation;
				out.add(copy);
			}
			particles = out;
		}
		return particles;
	}

	public static void initPool() {
		POOL = Pools.get(Particle.class);
	}
	
	/**
	 * Discards the pool's free objects; spawn, free and copy calls then fail on the null POOL
	 * until initPool runs again.
	 */
	public static void disposePool() {
		POOL.clear();
		POOL = null;
	}

	/**
	 * Package-private, so code outside this package gets instances through POOL.
	 */
	Particle() {
	}

	public static void returnAll(Array<Particle> particles) {
		POOL.freeAll(particles);
	}
	
	/**
	 * Life is decremented first, so progress reflects the end of this step. With lifeTime 1, one
	 * frame and delta 0.25: lifeRemaining 0.75, progress 0.25, frame 0. Position moves by the old
	 * velocity before acceleration changes it.
	 */
	public final void update(float delta) {
		// The step that crosses zero still runs in full: lifeRemaining 0.1 and delta 0.3 give -0.2
		// and progress 1.2, so scale goes past its end value while alpha is clamped.
		if (lifeRemaining > 0) {
			lifeRemaining -= delta;
		} else if (lifeRemaining <= 0) {
			return;
        } 
		float progress = (lifeTime - lifeRemaining) / lifeTime;
		// With 4 frames of 0.25 seconds, 1.1 seconds elapsed gives 4, clamped to the last frame,
		// 3.
		int checkIndex = (int) ((lifeTime - lifeRemaining) / frameDuration);
		if (checkIndex >= frames.get(0).size)
			checkIndex = frames.get(0).size - 1;
		if (checkIndex < 0)
			checkIndex = 0;
		// Changes the sprite region only when the frame index moves, avoiding a setRegion on every
		// step.
		if (frameIndex != checkIndex) {
			frameIndex = checkIndex;
			// Show the region of the new frame
			TextureRegion region = frames.get(animationIndex).get(
					frameIndex).region;
			setRegion(region);
		}
		posX += velX * delta;
		posY += velY * delta;
		velX += accelX * delta;
		velY += accelY * delta;

		if (spin != 0) {
			rotation += spin * delta;
		}

		alpha = startAlpha
				+ (((endAlpha - startAlpha) * interpolation
						.apply(progress)));
		// Clamped because the interpolation result can fall outside 0 to 1, and on the final step
		// progress can exceed 1.
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 1)
			alpha = 1;
		this.sprite.setAlpha(alpha);
		scaleX = startScaleX + (endScaleX - startScaleX)
				* progress;
		scaleY = startScaleY + (endScaleY - startScaleY)
				* progress;
		// Scale is stored in particle units and multiplied by four for rendering, matching the
		// position scaling.
		this.sprite.setScale(scaleX * 4f, scaleY * 4f);
		this.sprite.setRotation(rotation);
	}

	/**
	 * Centres the sprite on the given point times four, ignoring posX and posY.
	 */
	public final void drawAt(float ax, float ay) {
		sprite.setCenter(ax * 4f, 4f * ay);
		sprite.setRotation(rotation);
		sprite.draw(RenderUtils.spriteBatch);
	}

	public final void draw() {
		float x = this.posX * 4f;
		float y = this.posY * 4f;
		this.sprite.setPosition(x, y);
		this.sprite.setRotation(rotation);
		this.sprite.draw(RenderUtils.spriteBatch);
	}

	@Override
	public final void reset() {
	}

	/**
	 * Starts every effect at the origin with no spin. After the branch, lifeRemaining, alpha,
	 * scale and rotation are synced to their start values, so drawing before the first update
	 * shows the starting state. Codes outside Effect match no branch and leave motion, alpha and
	 * scale fields as they were.
	 */
	public final void setEffect(int n, int effect) {
		spin = 0f;
		posX = originX;
		posY = originY;
		if (effect == Effect.FOUNTAIN) {
			float mod = .8f * RandomUtil.randomFloatRange(10f, 20f);
			float vX = RandomUtil.randomFloat(mod);
			// vY takes whatever part of mod vX does not. For mod 12 and vX 5, vY is 7; x becomes
			// 7.5 or -7.5 after scaling, and y becomes -23 or -37 after the -30 shift.
			float vY = mod - vX;
			velX = RandomUtil.randomInt(1) == 0 ? vX : -vX;
			velY = RandomUtil.randomInt(1) == 0 ? vY : -vY;
			velX *= 1.5f;
			velY += -30f;
			// Horizontal acceleration opposes horizontal velocity, slowing the sideways spread,
			// while the positive accelY pulls the downward start back up.
			accelX = -velX * .3f;
			accelY = 30f * 3f;
			startAlpha = 1f;
			endAlpha = 0f;
			startScaleX = 1f;
			startScaleY = startScaleX;
			endScaleX = RandomUtil.randomFloatRange(1.5f, 2f);
			endScaleY = endScaleX;
		} else if (effect == Effect.FREEZE) {
			velX = 0;
			velY = 0;
			accelX = 0;
			accelY = 0;
			startAlpha = .1f;
			endAlpha = .8f;
			interpolation = Interpolation.linear;
			startScaleX = 1f;
			startScaleY = 1f;
			endScaleX = 1f;
			endScaleY = 1f;
		} else if (effect == Effect.SPIN_BURST) {
			float mod = 4f * RandomUtil.randomFloatRange(10f, 20f);
			float vX = RandomUtil.randomFloat(mod);
			float vY = mod - vX;
			velX = RandomUtil.randomInt(1) == 0 ? vX : -vX;
			velY = RandomUtil.randomInt(1) == 0 ? vY : -vY;
			accelX = -velX * .3f;
			accelY = -velY * .3f;
			// 720 degrees per second times the random integer; -1 gives -720.
			spin = 4f * 90f * RandomUtil.randomIntRange(-2, 2) * 2f;
			startAlpha = 1f;
			endAlpha = 0f;
			interpolation = DelayedInterpolation.INSTANCE;
			startScaleX = RandomUtil.randomFloatRange(1f, 2f);
			startScaleY = startScaleX;
			endScaleX = startScaleX;
			endScaleY = startScaleX;
		} else if (effect == Effect.SINK) {
			velX = 0;
			velY = 0;
			accelX = 0;
			accelY = 0;
			startAlpha = .5f;
			endAlpha = 0f;
			startScaleX = 8f;
			startScaleY = 8f;
			endScaleX = 32f;
			endScaleY = 32f;
		} else if (effect == Effect.FADE_HOLD) {
			velX = 0;
			velY = 0;
			accelX = 0;
			accelY = 0;
			startAlpha = .5f;
			endAlpha = 0f;
			startScaleX = 8f;
			startScaleY = 8f;
			endScaleX = 32f;
			endScaleY = 32f;
		} else if (effect == Effect.DROP) {
			velX = 0;
			velY = -30f;
			accelX = 0;
			accelY = 0;
			startAlpha = 1f;
			endAlpha = 0f;
			startScaleX = 1f;
			startScaleY = 1f;
			endScaleX = 3f;
			endScaleY = 3f;
		} else if (effect == Effect.RISE_ARC) {
			float mod = RandomUtil.randomFloatRange(10f, 20f);
			float vX = RandomUtil.randomFloat(mod);
			float vY = mod - vX;
			velX = RandomUtil.randomInt(1) == 0 ? vX : -vX;
			velX *= 1.5f;
			velY = RandomUtil.randomInt(1) == 0 ? vY : -vY;
			velY *= .5f;
			velY += -70f;
			accelX = -velX * .3f;
			accelY = 3f * 60f;
			startAlpha = 1f;
			endAlpha = 0f;
			startScaleX = 1f;
			endScaleX = RandomUtil.randomFloatRange(.5f, 1.5f);
			startScaleY = startScaleX;
			endScaleY = endScaleX;
		} else if (effect == Effect.SPLIT_WAVE) {
			// n of 2 gives velX 45 and velY 14 - 200 = -186; accelY 600 then turns the fall
			// around.
			velX = (n <= 1) ? -15 : 15;
			velX *= 3;
			velY = n % 2 == 0 ? 14 : -14;
			velY += -200f;
			accelX = 0;
			accelY = 200f * 3;
			startAlpha = 1f;
			endAlpha = 1f;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
			spin = n <= 1 ? -400f : 400f;
		} else if (effect == Effect.FLOAT_SIDE) {
			velX = n <= 1 ? -70 : 70;
			velY = n % 2 == 0 ? 70 : -70;
			accelX = 0;
			accelY = 0;
			startAlpha = 1f;
			endAlpha = .6f;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
		} else if (effect == Effect.SPIRAL) {
			velX = 120f;
			velY = -120;
			accelX = 0;
			accelY = 150f * 3;
			startAlpha = 1f;
			endAlpha = 1f;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
			spin = 10f * 3;
		} else if (effect == Effect.STILL) {
			velX = 0;
			velY = 0;
			accelX = 0;
			accelY = 0;
			startAlpha = 1f;
			endAlpha = 1f;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
		} else if (effect == Effect.STILL_ALT) {
			velX = 0;
			velY = 0;
			accelX = 0;
			accelY = 0;
			startAlpha = 1f;
			endAlpha = 1f;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
		} else if (effect == Effect.SCATTER) {
			float mod = 35;
			float part1 = RandomUtil.randomFloat(mod * 1f) + mod;
			// part1 starts at mod and adds a random amount, and part2 takes the rest of twice mod;
			// part1 50 leaves part2 20.
			float part2 = mod * 2f - part1;
			velX = part1;
			velY = RandomUtil.randomBoolean() ? part2 : -part2;
			accelX = 0;
			accelY = 0;
			startAlpha = 1f;
			endAlpha = .5f;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
			spin = 400f * RandomUtil.randomSign();
		} else if (effect == Effect.IDLE) {
			velX = 0;
			velY = 0;
			accelX = 0;
			accelY = 0;
			startAlpha = 1f;
			endAlpha = 1f;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
		} else if (effect == Effect.IDLE_ALT) {
			velX = 0;
			velY = 0;
			accelX = 0;
			accelY = 0;
			startAlpha = 1f;
			endAlpha = 1f;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
		} else if (effect == Effect.ARC_SPIN) {
			float mod = RandomUtil.randomFloatRange(10f, 20f);
			float vX = RandomUtil.randomFloat(mod);
			float vY = mod - vX;
			velX = RandomUtil.randomInt(1) == 0 ? vX : -vX;
			velX *= 3.5f;
			velY = RandomUtil.randomInt(1) == 0 ? vY : -vY;
			velY *= .5f;
			velY += -90f;
			accelX = -velX * .3f;
			accelY = 4f * 40f;
			startAlpha = 1f;
			endAlpha = 1f;
			startScaleX = 1f;
			endScaleX = RandomUtil.randomFloatRange(.5f, 1.5f);
			startScaleY = 1f;
			endScaleY = endScaleX;
			// 360 degrees per second times the random integer, so 0 means no spin.
			spin = 4f * 90f * RandomUtil.randomIntRange(-2, 2);
		} else if (effect == Effect.SLIDE_OUT) {
			// Negates the random integer, so a draw of 6 gives velY -6.
			float part = -RandomUtil.randomIntRange(4, 8);
			velX = 0;
			velY = part;
			accelX = 0;
			accelY = 0;
			startAlpha = 1f;
			endAlpha = 0f;
			interpolation = Interpolation.linear;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
		} else if (effect == Effect.SINK_DOWN) {
			
			// Starts part units below the origin and rises at a speed that covers that distance in
			// dur seconds: part -6 and dur 1.5 give velY 4, reaching originY after 1.5 seconds as
			// alpha fades in.
			float dur = RandomUtil.randomFloatRange(1f, 2f);
			float part = -RandomUtil.randomIntRange(5, 10);
			velY = -part / dur;
			posY = originY + part;
			accelY = 0f;
			
			velX = 0f;
			accelX = 0f;
			posX = originX;
			
			startAlpha = 0;
			endAlpha = 1f;
			interpolation = Interpolation.linear;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = 1f;
		} else if (effect == Effect.DRIFT_DOWN) {
			float part = -RandomUtil.randomIntRange(5, 10);
			velX = 0;
			velY = part * 2f;
			accelX = 0;
			accelY = 0;
			startAlpha = 1f;
			endAlpha = 0f;
			interpolation = Interpolation.linear;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = 1f;
			endScaleY = RandomUtil.randomBoolean() ? 1f : RandomUtil.randomIntRange(5, 10);
			// Set after computeFrameDuration, so frameDuration keeps its earlier value while
			// lifeRemaining becomes 0 and update does nothing.
			lifeTime = 0f;
		} else if (effect == Effect.FADE_HALF) {
			float dur = 0.5f;
			float part = -RandomUtil.randomIntRange(5, 10);
			// Same rise as SINK_DOWN but over half a second: part -8 gives velY 16.
			velY = -part / dur;
			posY = originY + part;
			accelY = 0f;
			
			velX = 0f;
			accelX = 0f;
			posX = originX;
			
			startAlpha = 0;
			endAlpha = 1f;
			interpolation = Interpolation.linear;
			startScaleX = 1f;
			endScaleX = 1f;
			startScaleY = RandomUtil.randomBoolean() ? 1f : RandomUtil.randomIntRange(5, 10);
			endScaleY = 1f;
			lifeTime = 0f;
		} else if (effect == Effect.GROW) {
			accelY = 0f;
			velY = 0f;
			accelX = 0f;
			velX = 0f;
			startAlpha = 0f;
			endAlpha = 1f;
			interpolation = Interpolation.linear;
			startScaleX = 2f;
			startScaleY = 2f;
			// Grows from scale 2 to one cell size while fading in; SHRINK runs the reverse.
			endScaleX = HeroPanel.CELL_SIZE;
			endScaleY = HeroPanel.CELL_SIZE;
		} else if (effect == Effect.SHRINK) {
			accelY = 0f;
			velY = 0f;
			accelX = 0f;
			velX = 0f;
			startAlpha = 1f;
			endAlpha = 0f;
			interpolation = Interpolation.linear;
			startScaleX = HeroPanel.CELL_SIZE;
			startScaleY = HeroPanel.CELL_SIZE;
			endScaleX = 2f;
			endScaleY = 2f;
		} else if (effect == Effect.HOLD) {
			accelY = 0f;
			velY = 0f;
			accelX = 0f;
			velX = 0f;
			startAlpha = 1f;
			endAlpha = 1f;
			interpolation = Interpolation.linear;
			startScaleX = 1f;
			startScaleY = 1f;
			endScaleX = 1f;
			endScaleY = 1f;
		} else if (effect == Effect.LAUNCH) {
			accelX = 0f;
			velX = 0f;
			// Both positive, so upward speed grows: velY is 10 after one second.
			accelY = 5f;
			velY = 5f;
			startAlpha = 1f;
			endAlpha = 0f;
			interpolation = Interpolation.linear;
			startScaleX = 1f;
			startScaleY = 1f;
			endScaleX = 1.5f;
			endScaleY = 1.5f;
		} else if (effect == Effect.PULSE_HOLD) {
			accelX = 0f;
			velX = 0f;
			accelY = 0f;
			velY = 0f;
			startAlpha = 1f;
			endAlpha = 1f;
			interpolation = Interpolation.linear;
			startScaleX = 1f;
			startScaleY = 1f;
			endScaleX = 1f;
			endScaleY = 1f;
			
			rotation = 0;
			spin = 0;
			
		}
		// Effects that set lifeTime to 0 therefore start with no life remaining.
		lifeRemaining = lifeTime;
		alpha = startAlpha;
		scaleX = startScaleX;
		scaleY = startScaleY;
		rotation = 0f;

		// The spawn methods add one animation, so the argument here is 0; frameIndex comes from
		// the caller, which the spawn methods set to 0.
		this.animationIndex = RandomUtil
				.randomInt(frames.size - 1);
		setRegion(frames.get(animationIndex).get(
				frameIndex).region);
		this.sprite.setScale(scaleX * 4f, scaleY * 4f);
		this.sprite.setRotation(rotation);
		this.sprite.setAlpha(alpha);
	}

	/**
	 * Splits lifeTime evenly over the first animation's frames: lifeTime 1 with 4 frames gives
	 * 0.25. It needs at least one animation in frames, since it reads frames.get(0).
	 */
	public final void computeFrameDuration() {
		if (frames.get(0).size <= 0) {
			// no frames, so the whole lifetime counts as one step
			frameDuration = lifeTime;
		} else {
			frameDuration = lifeTime
					/ frames.get(0).size;
		}
	}
}
