/*
 * Draws a gradient backdrop that fills the bounds and a field of small tinted squares drifting
 * across it, sending each one back to its entry edge once it passes the far edge. The style sets
 * size, alpha range, tint, speed and axis: BRIGHT drifts along y, and any other value drifts along
 * x. init builds the backdrop and then calls setSize, which creates one particle per 4 units of
 * the side across the drift and scatters them. update moves and draws them each frame; bounds are
 * in world units and sprite coordinates are those values × 4.
 */
package com.nordalia.amt.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.battle.background.GradientSprite;
import com.nordalia.amt.display.EffectAtlas;

public final class Sparkles extends Element {
	Array<Sprite> particles;
	GradientSprite backdrop;
	float originX, originY;
	boolean horizontal;
	boolean reversed;
	public float minSize = 0.5f, maxSize = 1.3f;
	public float maxAlpha = 0.15f, minAlpha = 0.05f;
	public float travel = 3f;
	public Color tint = new Color(Color.BLACK);
	public static final class Style {
		public static final int DIM = 2, BRIGHT = 1;
		private static final int[] VALUES = { BRIGHT, DIM };

		protected Style() {}
	}

	public Sparkles(int style) {
		if (style == Style.BRIGHT) {
			minSize = 0.5f;
			maxSize = 1.3f;
			maxAlpha = 0.1f;
			minAlpha = 0.05f;
			tint = new Color(Color.BLACK);
			travel = 3f;
			init(true);
		} else {
			minSize = 0.5f;
			maxSize = 1.0f;
			maxAlpha = 0.3f;
			minAlpha = 0.1f;
			tint = new Color(Color.WHITE);
			travel = 15f;
			init(false);
		}
	}

	private void init(boolean horizontal) {
		originX = 0;
		originY = 0;
		this.horizontal = horizontal;
		// With reversed set, particles drift toward lower y or x and re-enter from the top or
		// right edge.
		reversed = true;
		particles = new Array<Sprite>();
		backdrop = new GradientSprite(EffectAtlas.pixelRegion);
		backdrop.setOrigin(0.5f, 0.5f);
		Color[] colors = PaletteManager.createColorPair();
		backdrop.setColors(colors[0], colors[1]);
		setSize(RenderUtils.quarterWidth, RenderUtils.quarterHeight);
	}

	private void resetParticle(Sprite particle, boolean far) {
		float size = RandomUtil.randomFloatRange(minSize, maxSize);
		// The size is multiplied by 16 in sprite pixels; e.g. a range of 0.5 to 1.3 gives 8 to
		// 20.8.
		size *= 4f * 4f;
		particle.setSize(size, size);
		// The particle's alpha, drawn from minAlpha to maxAlpha, e.g. 0.05 to 0.1 for BRIGHT.
		float alpha = RandomUtil.randomFloatRange(minAlpha, maxAlpha);
		particle.setAlpha(alpha);
		// far puts the particle on its entry edge at a random point along it; otherwise it goes
		// anywhere inside the bounds, as for the first scatter in setSize.
		if (far) {
			if (horizontal) {
				float x = RandomUtil.randomFloatRange(bounds.x, bounds.x + bounds.width);
				x += originX;
				x *= 4f;
				particle.setCenterX(x);
				float y = originY + bounds.y;
				if (!reversed) {
					y *= 4f;
					particle.setCenterY(y);
				} else {
					y += bounds.height;
					y *= 4f;
					particle.setCenterY(y);
				}
			} else {
				float y = RandomUtil.randomFloatRange(bounds.y, bounds.y + bounds.height);
				y += originY;
				y *= 4f;
				particle.setCenterY(y);
				float x = originX + bounds.x;
				if (!reversed) {
					x *= 4f;
					particle.setCenterX(x);
				} else {
					x += bounds.width;
					x *= 4f;
					particle.setCenterX(x);
				}
			}
		} else {
			float x = RandomUtil.randomFloatRange(bounds.x, bounds.x + bounds.width);
			x += originX;
			x *= 4f;
			particle.setCenterX(x);
			float y = RandomUtil.randomFloatRange(bounds.y, bounds.y + bounds.height);
			y += originY;
			y *= 4f;
			particle.setCenterY(y);
		}
	}

	@Override
	public final void update(float delta) {
		if (backdrop != null) {
			backdrop.draw(RenderUtils.spriteBatch);
		}
		if (particles != null) {
			// flip negates the step when reversed is set.
			int flip = reversed ? -1 : 1;
			for (int n = 0; n < particles.size; n++) {
				Sprite particle = particles.get(n);
				if (horizontal) {
					float distance = particle.getHeight();
					// Step = size × delta × travel, negated when reversed, so larger particles drift
					// faster; e.g. 16 × 0.016 × 3 ≈ 0.77.
					distance = distance * delta * travel * flip;
					particle.translateY(distance);
					float y = particle.getY();
					if (!reversed) {
						// The test compares the sprite's lower-left corner with the bounds edge ×
						// 4, shifted by originX or originY.
						if (y > (originY + bounds.y + bounds.height) * 4f) {
							resetParticle(particle, true);
						}
					} else if (y < (originY + bounds.y) * 4f) {
						resetParticle(particle, true);
					}
				} else {
					float distance = particle.getHeight();
					distance = distance * delta * travel * flip;
					particle.translateX(distance);
					float x = particle.getX();
					if (!reversed) {
						if (x > (originX + bounds.x + bounds.width) * 4f) {
							resetParticle(particle, true);
						}
					} else if (x < (originX + bounds.x) * 4f) {
						resetParticle(particle, true);
					}
				}
				particle.draw(RenderUtils.spriteBatch);
			}
		}
	}

	@Override
	public final void setPosition(float posx, float posy) {
		super.setPosition(posx, posy);
		// Only the backdrop follows; particles keep their positions until they are reset.
		if (backdrop != null) {
			bounds.getCenter(position);
			backdrop.setCenter((position.x + originX) * 4f,
				(position.y + originY) * 4f);
			backdrop.setSize(bounds.width * 4f, bounds.height * 4f);
		}
	}

	@Override
	public final void setSize(float bwidth, float bheight) {
		super.setSize(bwidth, bheight);
		if (particles != null) {
			// Every setSize discards the old particles and scatters new ones; e.g. a field 160
			// units wide that drifts along y gets 40 particles.
			particles.clear();
			int amount = (int)(horizontal ? bounds.width / 4f : bounds.height / 4f);
			for (int n = 0; n < amount; n++) {
				Sprite particle = new Sprite(EffectAtlas.pixelRegion);
				particle.setColor(tint);
				particle.setOrigin(0.5f, 0.5f);
				resetParticle(particle, false);
				particles.add(particle);
			}
		}
		// The backdrop is centered on the bounds center shifted by the origin, and sized to 4 ×
		// the bounds.
		if (backdrop != null) {
			bounds.getCenter(position);
			backdrop.setCenter((position.x + originX) * 4f,
				(position.y + originY) * 4f);
			backdrop.setSize(bounds.width * 4f, bounds.height * 4f);
		}
	}

	@Override
	public final void dispose() {
		if (particles != null) {
			particles.clear();
			particles = null;
		}
	}
}
