package com.nordalia.amt.battle.background;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Extended to perform a gradient fill over any sprite.
 * 
 */
public final class GradientSprite extends Sprite {
	/**
	 * Colors are kept as packed float bits from toFloatBits, ready to write into vertices.
	 */
	public float topColor;
	public float bottomColor;
	public boolean horizontal = false;
	public boolean flipped = false;
	public boolean reversed = false;

	/**
	 * Constructs a sprite that can be rendered to reveal a color gradient.
	 */
	public GradientSprite(TextureRegion region) {
		super();
		setRegion(region);
	}

	private void updateVertices() {
		final float topLeftColor;
		final float bottomRightColor;
		// reversed takes precedence over horizontal. It swaps the two ends.
		if (reversed) {
			topLeftColor = bottomColor;
			bottomRightColor = topColor;
		} else if (horizontal) {
			topLeftColor = bottomColor;
			bottomRightColor = topColor;
		} else {
			topLeftColor = topColor;
			bottomRightColor = bottomColor;
		}
		// Color entries of the four vertices
		float[] vertices = getVertices();
		vertices[Batch.C1] = flipped ? topLeftColor : bottomRightColor;
		vertices[Batch.C2] = topLeftColor;
		vertices[Batch.C3] = flipped ? bottomRightColor : topLeftColor;
		vertices[Batch.C4] = bottomRightColor;

	}

	public final void setColors(Color topColor, Color bottomColor) {
		this.topColor = topColor.toFloatBits();
		this.bottomColor = bottomColor.toFloatBits();
		updateVertices();
	}

	/**
	 * Changing horizontal or flipped directly takes effect only on the next setColors or
	 * setReversed call.
	 */
	public final void setReversed(boolean isReversed) {
		this.reversed = isReversed;
		updateVertices();
	}

}
