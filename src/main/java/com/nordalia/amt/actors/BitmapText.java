/*
 * Draws one line of fixed-width bitmap text centred on the element's position, giving each
 * character an 8 × 16 cell times scale, with an optional icon patch drawn in place of each '*'.
 * layout() works out textBox and the element size from text and scale. renderText(), called from
 * update() on every frame, walks the text and draws each glyph at textBox coordinates multiplied
 * by 4. After changing text, call layout() before the next draw, or the box keeps its old width.
 */
package com.nordalia.amt.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.core.Component;

public final class BitmapText extends Element implements Disposable {
	
	float glyphOffset;
	IntMap<TextureRegion> glyphMap;
	public String text = "";
	Sprite textSprite, glyphSprite;
	Rectangle textBox = new Rectangle();
	float padding = 5;
	
	public BitmapText() {
		TextureRegion patch = Component.getGlyph('A');
		textSprite = new Sprite(patch);
		// setScale must run before layout(), because layout() reads scale to size textBox.
		setScale(1);
		layout();
	}
	
	/**
	 * Example: "VS" at scale 0.5 gives an 8 × 8 textBox centred on position. The element size is
	 * 13 × 13, because padding adds 5 × 0.5 on each side.
	 */
	public void layout() {
		float totalWidth = text.length() * 8 * scale;
		float totalHeight = 16 * scale;
		
		copyPosition(position);
		textBox.setPosition(position.x - totalWidth / 2,
				position.y - totalHeight / 2);
		textBox.setSize(totalWidth, totalHeight);
		
		setSize(textBox.width + padding * scale + padding * scale,
				textBox.height + padding * scale + padding * scale);
	}
	
	public void setColor(int colorTag) {
		Color base = new Color();
		// rgba8888 packs one channel per byte, with red in the top byte and alpha in the lowest.
		Color.rgba8888ToColor(base, colorTag);
		this.textSprite.setColor(base);
	}
	
	/**
	 * 42 is the code of '*', so every '*' in the text draws this patch in place of the font glyph.
	 * The glyph sprite's size and offset come from the first patch only.
	 */
	public void addGlyph(TextureRegion patch) {
		if (glyphMap == null) glyphMap = new IntMap<TextureRegion>();
		glyphMap.put(42, patch);
		if (glyphSprite == null) {
			glyphSprite = new Sprite(patch);
			glyphSprite.setColor(Color.WHITE);
			glyphSprite.setSize(patch.getRegionWidth() * scale * 4 * 2, patch.getRegionHeight() * scale * 4 * 2);
			glyphOffset = (8 - patch.getRegionWidth()) * scale * 4;
		}
	}
	
	@Override
	public void dispose() {
		if (glyphMap != null) glyphMap.clear();
	}
	
	@Override
	public void setScale(float scl) {
		super.setScale(scl);
		// The factor 4 matches the ×4 that renderText applies to positions, so a cell 8 × scale
		// wide is drawn 32 × scale wide.
		this.textSprite.setSize(8 * scl * 4, 16 * scl * 4);
	}
	
	public void renderText() {
		String fontString = text;
		
		int i = 0;
		final int length = fontString.length();
		
		// column advances with i, so each character moves 8 * scale to the right.
		for (int column = 0; i < length; column++) {
			char c = fontString.charAt(i);
			TextureRegion patch = null;
			boolean isIconGlyph = false;
			if (glyphMap != null) patch = glyphMap.get(c);
			if (patch != null) isIconGlyph = true;
			else patch = Component.getGlyph(c);
			if (patch != null) {
				float offsetX = (textBox.x + column * 8 * scale) * 4;
				float offsetY = (textBox.y + 0 * scale) * 4;
				
				Sprite targetSprite = isIconGlyph ? glyphSprite : textSprite;
				targetSprite.setRegion(patch);
				targetSprite.setPosition(offsetX + (isIconGlyph ? glyphOffset : 0), offsetY);
				targetSprite.draw(RenderUtils.spriteBatch);
			}
			i++;
		}
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		renderText();
	}
	
	@Override
	public void setPosition(float x, float y){
		super.setPosition(x, y);
		// Re-centres textBox on the new position.
		layout();
	}
}
