/*
 * Draws the weather backdrop each frame and steps its animation in the same call. The constructor
 * and reset build a screen-sized sky gradient, a row of 8-unit-wide cloud columns and a
 * ParticleSystem. update draws the gradient, draws and animates the columns in view with
 * half-speed parallax, then moves, wraps and draws the particles. setScroll turns the change in
 * scroll between calls into the particles' horizontal speed.
 */
package com.nordalia.amt.battle.background;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;

/**
 * Draws the background: a sky gradient, clouds and ambient particles.
 */
public final class WeatherBackground extends BackgroundLayer {

	public final static Color SHADOW_COLOR = Color.valueOf("#00000033");
	/**
	 * Packed once so update can set it straight on the batch.
	 */
	public final static float SHADOW_ALPHA = SHADOW_COLOR.toFloatBits();
	public final static class Cloud {
		float x;
		float y;
		float width;
		float height;
		float speed;
	}
	
	// queue of clouds to render
	Array<Cloud> clouds;
	/**
	 * Accumulates time for the half-second direction shuffle in update.
	 */
	float blinkTimer = 0.0f;
	
	/**
	 * Sky gradient.
	 */
	public GradientSprite gradient = new GradientSprite(EffectAtlas.pixelRegion);
	ParticleSystem particles;
	/**
	 * In the same units as tileCountX; sets how long the cloud row is.
	 */
	int length;

	@Override
	public void reset() {
		// generateClouds rebuilds both the clouds and the particles, so a reset re-emits the
		// particles too.
		super.reset();
		gradient.setSize(RenderUtils.screenWidth + 0.0f, RenderUtils.screenHeight);
		generateClouds();
	}
	
	public WeatherBackground(int length) {
		gradient.setPosition(0.0f, 0.0f);
		gradient.setSize(RenderUtils.screenWidth + 0.0f, RenderUtils.screenHeight);

		final Color[] colors;
		// colors[0] becomes the top colour and colors[1] the bottom one.
		colors = PaletteManager.createColorPair();
		gradient.setColors(colors[0], colors[1]);
		particles = new ParticleSystem();
		
		this.length = length;
		generateClouds();
	}

	private void generateClouds() {
		// Starting "seam" x
		int cloudStart = 0;		
		final int CLOUD_STEP = 8;

		final int renderTargetWidth;
		final int minCloudWidth;
		final int maxCloudWidth;
		final int minCloudHeight;
		final int maxCloudHeight;
		final ParticleSystem particleSystem;
		
		float speed;
		Color color;
		int drift; 
		int particleCount;
		
		particleSystem = this.particles;
		// With HARD the default branch applies: 20 particles, no vertical drift, and only MID and
		// FRONT are emitted, giving 12 and 6 bodies.
		final int sceneType = ParticleSystem.Style.HARD;
		switch (sceneType) {
		case ParticleSystem.Style.SOFT: {
			particleCount = 30;
			drift = -20;
			color = Color.valueOf("#00000011");
			speed = 2.0f;
			break;
		}
		default: {
			color = Color.valueOf("#ffffff88");
			speed = 1.0f;
			particleCount = 20;
			drift = 0;
		}
		}
		
		// Particle area covers the screen
		particleSystem.originX = 0;
		particleSystem.originY = 0;
		
		particleSystem.areaWidth = RenderUtils.quarterWidth;
		particleSystem.areaHeight = RenderUtils.quarterHeight;
		
		particleSystem.tiltSpeed = 0.0f;
		particleSystem.drift = drift;
		
		// Reuse the list on reset so old bodies do not pile up.
		if (particleSystem.particleList != null) {
			particleSystem.particleList.clear();
		} else {
			particleSystem.particleList = new Array<ParticleSystem.Body>();
		}
		particleSystem.tint = color.toFloatBits();
		if (sceneType == ParticleSystem.Style.SOFT) {
			particleSystem.emit(particleCount, ParticleSystem.Layer.BACK, speed);
		}
		particleSystem.emit(particleCount, ParticleSystem.Layer.MID, speed);
		particleSystem.emit(particleCount, ParticleSystem.Layer.FRONT, speed);

		clouds = new Array<Cloud>();
		// Row length: two screens of columns without a length, otherwise half the level plus one
		// screen; e.g. length 100 and tileCountX 40 give 400 + 320 = 720, i.e. 90 columns.
		if (this.length <= 0) {
			renderTargetWidth = RenderUtils.tileCountX * CLOUD_STEP * 2;
		} else {
			renderTargetWidth = ((this.length * CLOUD_STEP) / 2) + (RenderUtils.tileCountX * CLOUD_STEP);
		}
		// Every column is one step (8) wide, and its height is a multiple of 8 picked between 2
		// and 11 steps, i.e. 16 to 88, the same bounds update clamps to.
		minCloudWidth = 1;
		maxCloudWidth = 1;
		minCloudHeight = 2;
		maxCloudHeight = 11;
		// Columns are laid edge to edge from x 0; the do-while always makes at least one.
		do {
			int w = RandomUtil.randomIntRange(minCloudWidth, maxCloudWidth) * CLOUD_STEP;
			int h = RandomUtil.randomIntRange(minCloudHeight, maxCloudHeight) * CLOUD_STEP;
			Cloud cloud = new Cloud();
			cloud.x = cloudStart;
			cloud.y = 0.0f;
			cloud.width = w;
			cloud.height = h;
			cloud.speed = RandomUtil.randomSign();
			cloudStart += w;
			clouds.add(cloud);
		} while (cloudStart < renderTargetWidth);
	
	}
	
	@Override
	public final void update (float timeStep) {
		this.blinkTimer += timeStep;
		final boolean blink;
		// Subtracting 0.5 keeps the remainder, so blinks hold a half-second rhythm under uneven
		// frame times, though a frame spanning more than a second still fires only one.
		if (this.blinkTimer > 0.5f) {
			this.blinkTimer -= 0.5f;
			blink = true;
		} else {
			blink = false;
		}
		// e.g. cameraX 100 and quarterWidth 160 put the gradient's centre at (100 + 80) * 4 = 720.
		gradient.setCenterX((RenderUtils.cameraX + RenderUtils.quarterWidth / 2.0f) * 4.0f);
		gradient.draw(RenderUtils.spriteBatch);
		TextureRegion pixel = EffectAtlas.pixelRegion;
		RenderUtils.spriteBatch.setPackedColor(SHADOW_ALPHA);
		
		final float scrollDistance = RenderUtils.cameraX / 2.0f;
		// Columns scroll at half camera speed: column i is drawn at 8i + 1 + cameraX/2, so the
		// first visible index is cameraX/16. With cameraX 320 that is column 20 at x 321, followed
		// by one screen's worth of columns; indices past the row are skipped.
		final int blockScroll = (int) (scrollDistance / 8.0f);
		final int cloudEnd = blockScroll + (RenderUtils.quarterWidth / 8);
		for (int i = blockScroll; i <= cloudEnd; i++) {
			if (i < clouds.size) {
				Cloud cloud = clouds.get(i);
				RenderUtils.drawRegionAt(pixel, cloud.x + 1.0f + scrollDistance, RenderUtils.quarterHeight - cloud.height, cloud.width - 1.0f, cloud.height);
				// Only drawn columns animate: height moves by 10 × speed per unit of timeStep and
				// bounces between 16 and 88 by flipping speed; on a blink each drawn column also
				// takes a new random direction.
				cloud.height += (cloud.speed * timeStep) * 10.0f;
				if (cloud.height > 88.0f) {
					cloud.height = 88.0f;
					cloud.speed = -cloud.speed;
				} else if (cloud.height < 16.0f) {
					cloud.height = 16.0f;
					cloud.speed = -cloud.speed;
				}
				if (blink) {
					cloud.speed = RandomUtil.randomSign();
				}
			}
		}
		RenderUtils.spriteBatch.setPackedColor(PaletteManager.tertiaryGlowBits);

		/* Begin simulation */
		final ParticleSystem particleSystem = this.particles;
		final Array<ParticleSystem.Body> data = particleSystem.particleList;
		ParticleSystem.Body body;
		int partCount = data.size;
		for (int i = 0; i < partCount; i++) {
			body = data.get(i);
			// Bodies move left by tiltSpeed and vertically by drift, both scaled by the layer's
			// scale, so nearer layers move faster.
			body.posX -= particleSystem.tiltSpeed * body.scale * timeStep;
			body.posY += particleSystem.drift * body.scale * timeStep;
			
			// Simulate infinite x position scroll
			if (body.posX >= particleSystem.areaWidth - body.width + particleSystem.originX) {
				// Leaving either side re-enters at the opposite side at a random height, so the
				// count of bodies stays constant.
				body.posX = particleSystem.originX;
				// Get random particle height onscreen
				body.posY = (RandomUtil.randomUnit() * (particleSystem.areaHeight - body.height)) + particleSystem.originY;
			} else if (body.posX <= particleSystem.originX) {
				body.posX = particleSystem.areaWidth + particleSystem.originX - body.width;
				// Get random particle height onscreen
				body.posY = (RandomUtil.randomUnit() * (particleSystem.areaHeight - body.height)) + particleSystem.originY;
			}
			
			// Simulate infinite y position scroll
			if (body.posY >= particleSystem.areaHeight - body.height + particleSystem.originY) {
				// Get random particle width onscreen
				body.posX = (RandomUtil.randomUnit() * (particleSystem.areaWidth - body.width)) + particleSystem.originX;
				// Vertical exits work the same way, re-entering at the opposite edge at a random
				// column.
				body.posY = particleSystem.originY;
			} else if (body.posY <= particleSystem.originY) {
				// Get random particle width onscreen
				body.posX = (RandomUtil.randomUnit() * (particleSystem.areaWidth - body.width)) + particleSystem.originX;
				body.posY = particleSystem.areaHeight + particleSystem.originY - body.height;
			}
		}

		/* Draw */
		partCount = particleSystem.particleList.size;
		TextureRegion partRegion = EffectAtlas.pixelRegion;
		RenderUtils.spriteBatch.setPackedColor(particleSystem.tint);
		for (int i = 0; i < partCount; i++) {
			body = particleSystem.particleList.get(i);
			// Positions are relative to the camera, so the field stays on screen while the view
			// scrolls.
			RenderUtils.drawRegionAt(partRegion, RenderUtils.cameraX + body.posX, body.posY, body.width, body.height);
		}
		RenderUtils.spriteBatch.setPackedColor(PaletteManager.tertiaryGlowBits);
	}

	@Override
	public final void setScroll(float scroll) {
		// Store this tilt for next frame
		particles.prevTilt = particles.tiltSpeed;
		// Speed is 50 plus 50 per unit of scroll change since the last call; e.g. scroll going
		// from 10 to 12 gives 150, and no change gives 50, so particles drift left while scroll is
		// steady.
		particles.tiltSpeed = ((scroll - particles.lastTilt) * 50.0f) + 50.0f;
		particles.lastTilt = scroll;
	}
}
