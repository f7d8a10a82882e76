/*
 * Draws a sprite button with an optional label each frame, picking its packed color and alpha from
 * the touch state that Element keeps. update recenters the sprite on the bounds center times scale
 * × 4, then draws the label first and the sprite over it, so update must run inside an active
 * RenderUtils.spriteBatch pass. setSize scales the sprite to 4 × scale × the given size and sizes
 * the label to match. onReset restarts the pulse at its peak.
 */
package com.nordalia.amt.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.nordalia.game.RenderUtils;

public final class Button extends Element {
	public Sprite label, sprite;
	public TextureRegion region;
	/**
	 * offsetX and offsetY place the label from the sprite's lower-left corner, in unscaled units
	 * multiplied by scale × 4; e.g. the default offsetY of −4 at scale 1 puts the label 16 pixels
	 * below that corner.
	 */
	public float offsetX = 0, offsetY = -4f, baseColor = Color.WHITE.toFloatBits(),
		hoverColor = baseColor, pressColor = baseColor, idleColor = baseColor;
	public boolean flipped;
	public float alpha = 1f;
	public float pressedLabelAlpha, releasedLabelAlpha;
	boolean pulsing = false;
	float pulseTime = 0f;

	/**
	 * A non-null color becomes the hover, press and idle color alike, and its alpha becomes the
	 * pressed sprite alpha; with null, all four colors stay at the white default.
	 */
	public Button(TextureRegion r, boolean toggleable, Color hoverColor) {
		super();
		if (hoverColor != null) {
			this.pressColor = hoverColor.toFloatBits();
			this.alpha = hoverColor.a;
			this.hoverColor = hoverColor.toFloatBits();
			this.idleColor = hoverColor.toFloatBits();
		}
		this.toggleable = toggleable;
		this.region = r;
		flipped = false;
		// The sprite has to exist before setBaseColor and setSize run, because both write to it.
		sprite = new Sprite(this.region);
		sprite.setOriginCenter();
		setBaseColor(this.hoverColor);
		setSize(14, 14);
	}

	private void setBaseColor(float color) {
		// Equal colors are skipped, so the sprite's packed color, alpha included, is rewritten
		// only when the state color changes; an alpha set in between stays in effect until then.
		if (baseColor != color) {
			baseColor = color;
			sprite.setPackedColor(baseColor);
		}
	}

	public final void setAlpha(float a) {
		sprite.setAlpha(a);
	}

	/**
	 * These colors take effect on the next update, when the matching state branch calls
	 * setBaseColor.
	 */
	public final void setColors(Color hover, Color active, Color idle) {
		hoverColor  = hover.toFloatBits();
		pressColor = active.toFloatBits();
		alpha = active.a;
		idleColor = idle.toFloatBits();
	}

	@Override
	public final void dispose() {}

	@Override
	public final void update(float delta) {
		if (!enabled) return;
		super.update(delta);
		float x, y;
		bounds.getCenter(position);
		// The element is neither pressed, released nor toggled: the hover color is used and the
		// label takes releasedLabelAlpha.
		if (!isActive() && !toggled) {
			setBaseColor(hoverColor);
			x = position.x;
			y = position.y;
			x *= scale * 4;
			y *= scale * 4;
			sprite.setCenter(x, y);
			if (label != null) {
				label.setAlpha(releasedLabelAlpha);
				label.setPosition(sprite.getX() + offsetX * scale * 4, sprite.getY() + offsetY * scale * 4);
				label.draw(RenderUtils.spriteBatch);
			}
		} else if (isActive()) {
			setBaseColor(pressColor);
			sprite.setAlpha(alpha);
			x = position.x;
			y = position.y;
			x *= scale * 4;
			y *= scale * 4;
			sprite.setCenter(x, y);
			if (label != null) {
				label.setAlpha(pressedLabelAlpha);
				label.setPosition(sprite.getX() + offsetX * scale * 4, sprite.getY() + offsetY * scale * 4);
				label.draw(RenderUtils.spriteBatch);
			}
		} else if (pulsing && !running) {
			pulseTime += delta;
			float a = MathUtils.sin(pulseTime * 4.0f) / 2f + 0.5f;
			a *= 0.2f;
			sprite.setAlpha(a);
			x = position.x;
			y = position.y;
			x *= scale * 4;
			y *= scale * 4;
			sprite.setCenter(x, y);
			if (label != null) {
				label.setAlpha(pressedLabelAlpha);
				label.setPosition(sprite.getX() + offsetX * scale * 4, sprite.getY() + offsetY * scale * 4);
				label.draw(RenderUtils.spriteBatch);
			}
		} else {
			setBaseColor(idleColor);
			x = position.x;
			y = position.y;
			x *= scale * 4;
			y *= scale * 4;
			sprite.setCenter(x, y);
			if (label != null) {
				label.setAlpha(pressedLabelAlpha);
				label.setPosition(sprite.getX() + offsetX * scale * 4, sprite.getY() + offsetY * scale * 4);
				label.draw(RenderUtils.spriteBatch);
			}
		}
		sprite.draw(RenderUtils.spriteBatch);
	}

	@Override
	public final void onReset() {
		super.onReset();
		if (pulsing) {
			// asin(1)/4 is π/8, so pulseTime × 4 is π/2 and the first pulse alpha is (1/2 + 0.5) ×
			// 0.2 = 0.2, the peak.
			pulseTime = (float)(Math.asin(1.0) / 4.0);
		}
	}

	@Override
	public final void setPosition(float posx, float posy) {
		super.setPosition(posx, posy);
	}

	@Override
	public final void setSize(float bwidth, float bheight) {
		super.setSize(bwidth, bheight);
		// For example, the constructor's 14 × 14 at scale 1 gives a 56 × 56 sprite.
		sprite.setSize(scale * bwidth * 4, scale * bheight * 4);
		if (label != null) {
			label.setSize(sprite.getWidth(), sprite.getHeight());
		}
	}
}
