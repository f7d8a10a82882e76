/*
 * Draws multi-line text as a stack of sprite segments: a front sprite, plus either an optional
 * half-transparent shadow or one segment per supplied color. It can reveal the text one character
 * at a time, typewriter style. setText splits the text into lines and rebuilds per-glyph state,
 * and layoutText centers the text box on the element position. startReveal arms the reveal timers,
 * and update both advances those timers and draws the press, pulse or highlight background, the
 * glyphs and instant-mode particles into RenderUtils.spriteBatch each frame. scale is shared by
 * every size computation, so setScale should precede addGlyph and setHighlightColor, and
 * setHighlightColor should precede setHighlightRange.
 */
package com.nordalia.amt.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntMap;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Settings;
import com.nordalia.game.Sounds;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.core.Component;
import com.nordalia.amt.battle.background.GradientSprite;

public final class TypewriterLabel extends Element implements Disposable {
	/**
	 * Index 0 is the front segment and is drawn last; higher indices are drawn first and shifted
	 * by spacing, so they appear behind it.
	 */
	public Array<Sprite> segments;
	/**
	 * Particle groups indexed by glyph index; they are updated and drawn only in instant mode, and
	 * dispose returns them through Particle.freeAll.
	 */
	public Array<Array<Particle>> effectGroups;
	public Array<String> lines = new Array<String>();
	/**
	 * Holds the unscaled text size (8 per column, 16 per row), positioned so that the scaled text
	 * is centered on position; update reads its x and y as the text origin.
	 */
	com.badlogic.gdx.math.Rectangle textBox = new com.badlogic.gdx.math.Rectangle();
	/**
	 * Per-character region overrides; these icon glyphs are drawn through glyphSprite, on the
	 * front segment only.
	 */
	public IntMap<TextureRegion> glyphMap;
	Sprite glyphSprite;
	Sprite highlightSprite;
	/**
	 * Horizontal shift for icon glyphs narrower than 8; for example, a region 6 wide at scale 0.5
	 * gives (8 - 6) * 0.5 * 4 = 4.
	 */
	float glyphOffset;

	// Padding for background size
	float paddingX = 3f, paddingY = 3f;
	/**
	 * Total characters across all lines, newlines excluded; it bounds the reveal, the
	 * per-character sound and the instant-mode duration.
	 */
	int charCount = 0;
	public boolean drawing = true;

	public float spacing = 1f;
	float charInterval = 0.5f; // Time between characters
	float glyphDelay = 0.1f; // Time between segments of same character
	public boolean instantMode = false;
	public float instantInterval = 0; // Time to animate each glyph
	/**
	 * Glyphs below this index are drawn; the glyph at it is drawn as the cursor or left blank.
	 */
	public int revealedIndex = 0; // Current position
	/**
	 * Index for which the reveal sound last played; startReveal sets it to -1 so that index 0 also
	 * plays.
	 */
	public int lastRevealed = 0;
	boolean showCursor = false;
	float cursorTimer = 0;

	/**
	 * Reveal progress of one character: segment is how many of its stacked segments are shown so
	 * far, derived from segmentTimer.
	 */
	public static final class GlyphState {
		public int segment = 0;
		public float segmentTimer = 0;
		public int weight = 1;
	}

	/**
	 * One entry per character in line order, rebuilt by setText; update reads the last entry to
	 * decide when the reveal has finished.
	 */
	Array<GlyphState> glyphStates;

	boolean pulsing = false;
	float pulseTime = 0;
	public boolean highlighted = false;
	public float highlightAlpha = 0.5f;
	Sprite background;
	/**
	 * Inclusive glyph-index range drawn with highlightSprite on the front segment; -1 to -1
	 * matches no glyph.
	 */
	int highlightFrom = -1, highlightTo = -1;
	/**
	 * Press fade accumulator, kept between 0 and 0.35 seconds.
	 */
	float fadeTime;
	/**
	 * Last value passed to setAlpha; update multiplies every background alpha by it.
	 */
	float opacity = 1f;
	public boolean revealing = false;

	/**
	 * Adds padding on both sides; for example, text 40 by 16 with the default 3 padding gives 46
	 * by 22.
	 */
	private void resizeToText() {
		setSize(textBox.width + paddingX * 2, textBox.height + paddingY * 2);
	}

	/**
	 * Only tints the second segment, so a label without a shadow is left unchanged.
	 */
	public final void setDefaultColor() {
		Color c = new Color();
		Color.rgba8888ToColor(c, 68);
		tintSecond(c);
	}

	/**
	 * Only the first region added sizes glyphSprite and sets glyphOffset, and both use the current
	 * scale, so setScale must come first.
	 */
	public final void addGlyph(char glyph, TextureRegion region) {
		if (glyphMap == null) glyphMap = new IntMap<TextureRegion>();
		glyphMap.put(glyph, region);
		if (glyphSprite == null) {
			glyphSprite = new Sprite(region);
			glyphSprite.setColor(Color.WHITE);
			glyphSprite.setSize(region.getRegionWidth() * scale * 8f, region.getRegionHeight() * scale * 8f);
			glyphOffset = (8 - region.getRegionWidth()) * scale * 4f;
		}
	}

	/**
	 * The background is not touched here; update recomputes its alpha from opacity every frame.
	 */
	public final void setAlpha(float value) {
		opacity = value;
		for (int i = 0; i < segments.size; i++) {
			Sprite segment = segments.get(i);
			segment.setAlpha(value);
		}
		if (highlightSprite != null) highlightSprite.setAlpha(value);
		if (glyphSprite != null) glyphSprite.setAlpha(value);
	}

	public final void setRevealTiming(float interval, float segmentDelay) {
		this.charInterval = interval;
		this.glyphDelay = segmentDelay;
	}

	/**
	 * The int is read as an RGBA8888 color and goes to the front segment only.
	 */
	public final void setColorCode(int colorCode) {
		Color c = new Color();
		Color.rgba8888ToColor(c, colorCode);
		setTextColor(c);
	}

	public final void setHighlightRange(int from, int to) {
		this.highlightFrom = from;
		this.highlightTo = to;
	}

	/**
	 * Tints only the front segment and passes bottom before top; its callers reach it only when
	 * that segment is a GradientSprite.
	 */
	private void applyColors(Color top, Color bottom) {
		if (segments.size > 0) {
			Sprite firstSegment = segments.get(0);
			((GradientSprite) firstSegment).setColors(
				bottom, top
			);
		}
	}

	private void tintSecond(Color color) {
		if (segments.size >= 2) {
			Sprite secondSegment = segments.get(1);
			secondSegment.setColor(color);
		}
	}

	/**
	 * A gradient front segment gets the same color at both ends, so it renders as a flat color.
	 */
	public final void setTextColor(Color color) {
		if (segments.size > 0) {
			Sprite firstSegment = segments.get(0);
			if (firstSegment instanceof GradientSprite) {
				applyColors(color, color);
			} else {
				firstSegment.setColor(color);
			}
		}
	}

	/**
	 * Creates one plain segment per entry of colors, each tinted with colors[i] read as RGBA8888;
	 * an empty array leaves no segments, so update draws no glyphs.
	 */
	public TypewriterLabel(int[] colors) {
		glyphStates = new Array<GlyphState>();
		segments = new Array<Sprite>(colors.length);
		effectGroups = new Array<Array<Particle>>();
		TextureRegion atlasSegment = Component.getGlyph('A');
		for (int i = 0; i < colors.length; i++) {
			Sprite sprite = new Sprite(atlasSegment);
			segments.add(sprite);
		}
		background = new Sprite(EffectAtlas.pixelRegion);
		background.setOriginCenter();
		setScale(1f);
		Color tempColor = RenderUtils.tempColor;
		for (int i = 0; i < segments.size; i++) {
			Sprite segment = segments.get(i);
			if (segment instanceof GradientSprite) {
				GradientSprite gs = (GradientSprite) segment;
				Color.rgba8888ToColor(tempColor, colors[i]);
				gs.setColors(tempColor, tempColor);
			} else {
				Color.rgba8888ToColor(tempColor, colors[i]);
				segment.setColor(tempColor);
			}
		}
		layoutText();
	}

	public TypewriterLabel(boolean gradient, boolean withShadow) {
		glyphStates = new Array<GlyphState>();
		segments = new Array<Sprite>();
		effectGroups = new Array<Array<Particle>>();
		TextureRegion atlasSegment = Component.getGlyph('A');

		// 0: front sprite, with a gradient if requested
		if (gradient) {
			GradientSprite gradientSprite = new GradientSprite(atlasSegment);
			segments.add(gradientSprite);
		} else {
			Sprite sprite = new Sprite(atlasSegment);
			segments.add(sprite);
		}

		// 1: half-transparent shadow sprite
		if (withShadow) {
			Sprite sprite = new Sprite(atlasSegment);
			Color shadow = new Color(Color.BLACK);
			shadow.a = 0.5f;
			segments.add(sprite);
			// tintSecond needs at least two segments, so the shadow must be added before it is
			// tinted.
			tintSecond(shadow);
		}
		this.background = new Sprite(EffectAtlas.pixelRegion);
		this.background.setOriginCenter();
		// Must run before layoutText, which uses scale to position the text box.
		setScale(1f);
		if (gradient) {
			applyColors(Color.GRAY, Color.WHITE);
		} else {
			setTextColor(Color.WHITE);
		}
		layoutText();
	}

	/**
	 * Creates a new sprite on every call, sized from the current scale; setColor copies the shared
	 * temporary color into it.
	 */
	public final void setHighlightColor(int highlightColor) {
		Color c = RenderUtils.tempColor;
		Color.rgba8888ToColor(c, highlightColor);
		TextureRegion atlasSegment = Component.getGlyph('A');
		highlightSprite = new Sprite(atlasSegment);
		highlightSprite.setColor(c);
		highlightSprite.setSize(8 * scale * 4f, 16 * scale * 4f);
	}

	/**
	 * String.split drops trailing empty strings, so a text ending in newlines does not add empty
	 * rows.
	 */
	public final void setText(String text) {
		lines.clear();
		String[] array = text.split("\n");
		lines.addAll(array, 0, array.length);
		layoutText();

		// Add default glyph states for all characters
		glyphStates.clear();
		charCount = 0;
		for (int i = 0; i < lines.size; i++) {
			String line = lines.get(i);
			for (int j = 0; j < line.length(); j++) {
				glyphStates.add(new GlyphState());
			}
			charCount += line.length();
		}

		// Reset the highlight range
		setHighlightRange(-1, -1);
	}

	/**
	 * Restarting pulseTime at 0 makes the pulse begin fully transparent, because 0.5 - cos(0) / 2
	 * is 0.
	 */
	public final void setPulsing(boolean value) {
		pulsing = value;
		pulseTime = 0;
	}

	/**
	 * Refuses while a movement is running or in instant mode and returns whether the reveal
	 * started; since showCursor is set to true here, the cursor always gets 0.5 seconds.
	 */
	public final boolean startReveal(float delay, OnFinishListener listener) {
		if (running == false && instantMode == false) {
			showCursor = true;
			if (showCursor) {
				cursorTimer = 0.5f;
			}
			this.finishListener = listener;
			this.delay = delay;
			this.revealing = true;
			this.elapsed = 0;
			this.revealedIndex = 0;
			this.lastRevealed = -1;
			return true;
		}
		return false;
	}

	@Override
	public final boolean moveTo(float delaySeconds, float x, float y, float dur, com.badlogic.gdx.math.Interpolation interpolation, OnFinishListener finishListener) {
		// Movement and sequences are refused while revealing or in instant mode, so that they
		// never overlap a text animation.
		if (revealing == false && instantMode == false) {
			return super.moveTo(delaySeconds, x, y, dur, interpolation, finishListener);
		}
		return false;
	}

	@Override
	protected final boolean moveTo(float delaySeconds, float x, float y, float dur, com.badlogic.gdx.math.Interpolation interpolation, OnFinishListener finishListener, OnCompleteListener completeListener) {
		if (revealing == false && instantMode == false) {
			return super.moveTo(delaySeconds, x, y, dur, interpolation, finishListener, completeListener);
		}
		return false;
	}

	@Override
	protected final boolean runSequence(Array<PathNode> frames) {
		if (revealing == false && instantMode == false) {
			return super.runSequence(frames);
		}
		return false;
	}

	@Override
	public final void setPosition(float x, float y) {
		super.setPosition(x, y);
		layoutText();
	}

	/**
	 * Only the size changes here; the text box itself is not moved.
	 */
	public final void resetPadding() {
		paddingX = 10f;
		paddingY = 5f;
		resizeToText();
	}

	@Override
	public final void setSize(float x, float y) {
		super.setSize(x, y);
		background.setSize(x * scale * 8f / 2f, y * scale * 8f / 2f);
		this.copyPosition(this.position);
		background.setCenter(position.x * 8f / 2f, position.y * 8f / 2f);
	}

	@Override
	public final void setScale(float value) {
		super.setScale(value);
		for (int i = 0; i < segments.size; i++) {
			Sprite segment = segments.get(i);
			segment.setSize(8f * value * 4f, 16f * value * 4f);
		}
	}

	/** Sets the box size and centers the text inside it */
	public final void setBoxSize(float width, float height) {
		setSize(width, height);
		paddingX = (width - textBox.width) / 2f;
		paddingY = (height - textBox.height) / 2f;
	}

	@Override
	public final void dispose() {
		super.dispose();
		segments.clear();
		glyphStates.clear();
		for (int i = 0; i < effectGroups.size; i++) {
			Array<Particle> effectGroup = effectGroups.get(i);
			if (effectGroup != null) {
				Particle.freeAll(effectGroup);
			}
		}
		effectGroups.clear();
		if (glyphMap != null) glyphMap.clear();
	}

	/**
	 * For example, two lines with at most 5 characters at scale 0.5 give width 40 and height 32,
	 * with the box starting 10 left of and 8 below position.
	 */
	public final void layoutText() {
		int maxWidth = 0;
		for (int i = 0; i < lines.size; i++) {
			String line = lines.get(i);
			int lineWidth = line.length();
			if (lineWidth > maxWidth) {
				maxWidth = lineWidth;
			}
		}
		float width = maxWidth * 8f;
		float height = lines.size * 16;
		this.copyPosition(this.position);
		this.textBox.setPosition(position.x - ((width * scale) / 2), position.y - ((height * scale) / 2));
		this.textBox.setSize(width, height);
		resizeToText();
	}

	@Override
	public final void update(float deltaTime) {
		super.update(deltaTime);
		// While pressed, the background fades in to half of opacity over 0.35 seconds; for
		// example, after 0.175 seconds its alpha is 0.25 * opacity.
		if (pressed == true) {
			fadeTime += deltaTime;
			if (fadeTime < 0.35f) {
				background.setAlpha(opacity * fadeTime * 0.5f / 0.35f);
			} else {
				fadeTime = 0.35f;
			}
			if (drawing == true) {
				background.draw(RenderUtils.spriteBatch);
			}
		} else {
			// After a press ends, the fade decays back to zero before the pulse or the highlight
			// can show, and the pulse runs only while no reveal, instant mode or movement is
			// active.
			if (released == false) {
				if (fadeTime > 0) {
					fadeTime -= deltaTime;
				}
				if (fadeTime < 0) {
					fadeTime = 0;
				}
				if (fadeTime != 0) {
					if (drawing == true) {
						background.setAlpha(opacity * fadeTime * 0.5f / 0.35f);
						background.draw(RenderUtils.spriteBatch);
					}
				} else if (pulsing == true && drawing == true && this.instantMode == false && this.revealing == false && this.running == false) {
					pulseTime += deltaTime;
					final float PULSE_SPEED = 4f;
					// Alpha swings between 0 and 0.2 with a period of 2π/4, about 1.57 seconds.
					float pulseAlpha = (0.5f - com.badlogic.gdx.math.MathUtils.cos(pulseTime * PULSE_SPEED) / 2f) * 0.2f;
					background.setAlpha(pulseAlpha * opacity);
					background.draw(RenderUtils.spriteBatch);
				} else if (highlighted == true) {
					background.setAlpha(opacity * highlightAlpha);
					background.draw(RenderUtils.spriteBatch);
				}
			} else {
				fadeTime = 0;
			}
		}
		if (segments.size > 0) {
			if (revealing == false) {
				// revealedIndex follows elapsed time after delay; once charCount * instantInterval
				// + 3 seconds have passed, instant mode ends and the label stops drawing.
				if (this.instantMode == true) {
					elapsed += deltaTime;
					float activeTime = elapsed - delay;
					if (activeTime >= 0) {
						if (activeTime <= charCount * instantInterval + 3) {
							this.revealedIndex = (int) (activeTime / instantInterval);
							// Only particle groups of glyphs already reached are advanced.
							for (int i = 0; i <= this.revealedIndex; i++) {
								if (i < effectGroups.size) {
									Array<Particle> effectGroup = effectGroups.get(i);
									if (effectGroup != null) {
										for (int j = 0; j < effectGroup.size; j++) {
											Particle particle = effectGroup.get(j);
											particle.update(deltaTime);
										}
									}
								}
							}
						} else {
							this.instantMode = false;
							this.drawing = false;
						}
					}
				}
			} else {
				// For example, 1.2 seconds elapsed with a delay of 0.2 and an interval of 0.5
				// gives revealedIndex 2; before the delay the label draws nothing.
				elapsed += deltaTime;
				if (elapsed >= delay) {
					drawing = true;
					revealedIndex = (int) ((elapsed - delay) / charInterval);
					// The sound plays once for each new index and stops once the index reaches
					// charCount.
					if (showCursor && revealedIndex < charCount && lastRevealed != revealedIndex) {
						lastRevealed = revealedIndex;
						if (Settings.isSoundEnabled()) {
							Sounds.menuSound.play(0.2f);
						}
					}
					// The reveal ends only when the index has passed the last character and the
					// last glyph shows all its segments; the cursor timer then runs out before
					// finishListener is called.
					if (revealedIndex > charCount) {
						final GlyphState glyphState = glyphStates.get(glyphStates.size - 1);
						if (glyphState.segment == segments.size) {
							if (showCursor && cursorTimer > 0) {
								cursorTimer -= deltaTime;
							} else {
								revealing = false;
								if (finishListener != null) {
									finishListener.onFinish();
								}
							}
						}
					}
				} else {
					drawing = false;
				}
			}

			if (this.drawing == true) {
				// Draw from the back segment to the front one
				for (int segmentIndex = segments.size - 1; segmentIndex >= 0; segmentIndex--) {
					// Active labels and instant mode only draw the front segment
					if ((isActive() == false || segmentIndex == 0) && (this.instantMode == false || segmentIndex == 0)) {
						// row, col and glyphIndex restart for each segment pass, and glyphIndex
						// counts only non-newline characters, so it lines up with glyphStates.
						Sprite segment = segments.get(segmentIndex);
						int row = 0;
						int col = 0;
						int glyphIndex = 0;
						for (int i = 0; i < this.lines.size; i++) {
							String line = this.lines.get(i);
							// While the cursor timer runs during a reveal, the last line gets an
							// underscore whose glyph index equals charCount.
							if (this.showCursor == true && cursorTimer > 0 && this.revealing == true && i == this.lines.size - 1) {
								line += "_\n";
							} else {
								line += "\n";
							}
							int length = line.length();
							for (int j = 0; j < length; j++) {
								char glyph = line.charAt(j);
								if (glyph == '\n') {
									row++;
									col = 0;
								} else {
									// Breaking out of this block skips drawing but still reaches
									// the col and glyphIndex increments below.
									glyphBlock: {
										int yOffset = 0;
										if (revealing == true) {
											// Without a cursor, the glyph being revealed is left
											// blank; continue skips the increments at the end of
											// the loop, so they are done here.
											if (glyphIndex == revealedIndex) {
												if (showCursor == false) {
													col++;
													glyphIndex++;
													continue;
												} else {
													glyph = '_';
												}
											} else if (glyphIndex > revealedIndex) {
												break glyphBlock;
											} else {
												if (glyphIndex < glyphStates.size) {
													// Update glyph animation
													GlyphState state = glyphStates.get(glyphIndex);
													// Advance only while drawing the front segment
													if (segmentIndex == 0 && state.segment < segments.size) {
														// State advances only in the front pass, which is
														// drawn last, so the back segments use the previous
														// frame's progress.
														state.segmentTimer += deltaTime;
														if (glyphDelay == 0) {
															state.segment = segments.size;
														} else {
															// One more segment appears every glyphDelay, up to
															// all of them. For example, 0.25s at 0.1 gives 2. A
															// delay of 0 shows all segments at once instead of
															// dividing by zero.
															state.segment = Math.min((int) (state.segmentTimer / glyphDelay), segments.size);
														}
													}
													// Check if drawing this segment
													if (segmentIndex >= state.segment) {
														// Segments at or above the number shown so far are
														// not drawn yet.
														break glyphBlock;
													}
													// Offset by the segments this glyph has not reached yet
													yOffset = segments.size - state.segment;
												}
											}
										}

										// glyphMap overrides the shared glyph lookup, and a
										// character with no region at all is skipped.
										boolean isIconGlyph = false;
										TextureRegion region = null;
										if (glyphMap != null) {
											region = glyphMap.get(glyph);
											if (region != null) isIconGlyph = true;
										}
										if (region == null) region = Component.getGlyph(glyph);

										/*
										Icon glyphs are drawn on the front segment only
										*/
										if (region != null && (isIconGlyph == false || segmentIndex <= 0)) {
											// Column and row offsets are scaled like the text box
											// and then multiplied by 4; for example, col 3 at
											// scale 0.5 adds 12 before the ×4.
											float x = 4f * (this.textBox.x + col * 8 * scale);
											float y = 4f * (this.textBox.y + row * 16 * scale);
											// In the active style only the front segment is drawn,
											// shifted by the full stack offset, and a gradient
											// front is shown reversed.
											if (isActive() == true) {
												// Convert to active style if not already
												if (segment instanceof GradientSprite) {
													GradientSprite gradientSegment = (GradientSprite) segment;
													if (gradientSegment.reversed == false) {
														gradientSegment.setReversed(true);
													}
												}

												// Apply spacing offset
												x += (segments.size - 1) * spacing * scale * 4f;
												y += (segments.size - 1) * spacing * scale * 4f;
												if (instantMode == false) {
													// With the default range of -1 to -1 no glyph index
													// matches, so highlightSprite is used only after
													// setHighlightRange and must first be created by
													// setHighlightColor.
													Sprite drawn = isIconGlyph ? glyphSprite : (segmentIndex == 0 && glyphIndex >= highlightFrom && glyphIndex <= highlightTo ? highlightSprite : segment);
													drawn.setRegion(region);
													drawn.setPosition(x + (isIconGlyph ? glyphOffset : 0f), y);
													drawn.draw(RenderUtils.spriteBatch);
												} else {
													// In instant mode the glyph's particle group is
													// drawn at the position divided back by 4, instead
													// of a sprite.
													if (glyphIndex < effectGroups.size) {
														Array<Particle> effectGroup = effectGroups.get(glyphIndex);
														if (effectGroup != null) {
															Particle.drawMirrored(effectGroup, x / 4f, y / 4f, region.getRegionWidth());
														}
													}
												}
											} else {
												// Convert to inactive style if not already
												if (segment instanceof GradientSprite) {
													GradientSprite gradientSegment = (GradientSprite) segment;
													if (gradientSegment.reversed == true) {
														gradientSegment.setReversed(false);
													}
												}
												// Apply spacing offset
												x += (segmentIndex + yOffset) * spacing * scale * 4f;
												y += (segmentIndex + yOffset) * spacing * scale * 4f;
												if (instantMode == false) {
													float shift = 0f;
													Sprite drawn;
													if (isIconGlyph == true) {
														drawn = glyphSprite;
														shift = glyphOffset;
													} else if (segmentIndex == 0 && glyphIndex >= highlightFrom && glyphIndex <= highlightTo) {
														drawn = highlightSprite;
													} else {
														drawn = segment;
													}
													drawn.setRegion(region);
													drawn.setPosition(shift + x, y);
													drawn.draw(RenderUtils.spriteBatch);
												} else {
													if (glyphIndex < effectGroups.size) {
														Array<Particle> effectGroup = effectGroups.get(glyphIndex);
														if (effectGroup != null) {
															Particle.drawMirrored(effectGroup, (x / 4f) + 0.5f, (y / 4f) - 1, region.getRegionWidth());
														}
													}
												}
											}
										}
									}
									// These run even when drawing was skipped, so later glyphs
									// keep their columns and their glyph states.
									col++;
									glyphIndex++;
								}
							}
						}
					}
				}
			}
		}
	}
}
