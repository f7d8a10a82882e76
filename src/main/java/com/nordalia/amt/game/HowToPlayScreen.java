/*
 * Shows a how-to-play page over a scrolling colour background. The constructor builds the labels
 * and calls show(), which hides them all. resize() then positions the labels and chains their
 * typewriter reveals: the title, then the first instruction, then the second, then the Okay button
 * slides up. The button is added to GameInput.actors only after that slide ends. Selecting Okay,
 * or pressing back, runs a transition whose callback opens a VersusScreen when autoPlay is set, or
 * pops to the previous screen otherwise, and then disposes this screen.
 */
package com.nordalia.amt.game;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.AmtGame;
import com.nordalia.game.GameInput;
import com.nordalia.game.Music;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Renderer;
import com.nordalia.game.Settings;
import com.nordalia.game.Sounds;
import com.nordalia.amt.actors.Element.OnFinishListener;
import com.nordalia.amt.actors.Element.OnSelectListener;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.battle.ScrollingBackground;
import com.nordalia.amt.collections.Format;

/**
 * 游戏玩法说明界面
  */
public final class HowToPlayScreen extends BaseScreen {

	/**
	 * Read only inside the transition callback, through HowToPlayScreen.this, to choose between
	 * starting a versus match and returning to the pushed screen.
	 */
	public boolean autoPlay = false;
	ScrollingBackground background;
	TypewriterLabel howToTitle;
	TypewriterLabel instructionsOne;
	TypewriterLabel instructionsTwo;
	TypewriterLabel okButton;

	public HowToPlayScreen (boolean autoPlay) {
		this.autoPlay = autoPlay;
		soundEnabled = false;
		int[] colors = AmtGame.getColorIndices();

		IntArray colorCycle = new IntArray();
		colorCycle.add(colors[0]);
		colorCycle.add(colors[1]);
		colorCycle.add(colors[2]);
		colorCycle.add(colors[3]);

		background = new ScrollingBackground(colorCycle);
		background.reset();

		// Each entry is an index into colors, so linesColors becomes {colors[4], colors[3],
		// colors[3], colors[3]}.
		int[] mids = {4, 3, 3, 3};
		int[] linesColors = new int[mids.length];
		for (int i = 0; i < linesColors.length; i++) {
			linesColors[i] = colors[mids[i]];
		}

		howToTitle = new TypewriterLabel(false, true);
		howToTitle.setColorCode(colors[4]);
		howToTitle.setDefaultColor();
		howToTitle.setText("<--- HOW TO PLAY --->");
		howToTitle.setScale(0.5f);
		howToTitle.setRevealTiming(0.05f, 0.0f);

		instructionsOne = new TypewriterLabel(false, true);
		instructionsOne.setColorCode(colors[2]);
		instructionsOne.setDefaultColor();
		instructionsOne.setScale(0.5f);
		instructionsOne.setText(Format.wrap("This game is auto played by AI, so don't panic when found out you can not control your hero directly."));
		instructionsOne.setHighlightColor(colors[3]);
		instructionsOne.setHighlightRange(34, 44);
		instructionsOne.setRevealTiming(0.05f, 0.0f);

		instructionsTwo = new TypewriterLabel(false, true);
		instructionsTwo.setColorCode(colors[2]);
		instructionsTwo.setDefaultColor();
		instructionsTwo.setScale(0.5f);
		instructionsTwo.setText(Format.wrap("Pick one hero to start auto play,  enjoy watching the AI competition and collect coins! " +
				"Discover pixel sprites and unlock new levels!"));
		instructionsTwo.setHighlightColor(colors[3]);
		// The end index evaluates to 51 + 10 - 14 = 47, so the highlight spans positions 34 to 47
		// of the wrapped text.
		instructionsTwo.setHighlightRange(34, 51 + 10 - 14);
		instructionsTwo.setRevealTiming(0.05f, 0.0f);

		okButton = new TypewriterLabel(true, true);
		okButton.setColorCode(colors[4]);
		okButton.setDefaultColor();
		okButton.setScale(0.5f);
		okButton.setText("Okay!");
		okButton.setSize(80.0f, 24.0f);
		okButton.drawing = false; // <-- hidden initially since this element is delay enabled, so should be activated after all text initialized
		okButton.selectListener = new OnSelectListener() {
			@Override
			public void onSelect () {
				// The guard stops a second select during a running transition from queuing another
				// screen change.
				if (!transitioning) {
					beginTransition(false, 0.0f, new Callback() {
						@Override
						public void onComplete () {
							GameInput.reset();
							if (HowToPlayScreen.this.autoPlay) {
								Settings.disableWarning();
								AmtGame.instance.setScreen(new VersusScreen(null, null, false, false));
							} else {
								AmtGame.instance.popScreen();
							}
							// Disposal runs last, after the next screen has been set or popped, so
							// nothing switches to a screen that has already been freed.
							HowToPlayScreen.this.dispose();
						}
					});
				}
			}
		};
		// show() hides every label; the reveal chain itself starts only in resize().
		show();
	}

	@Override
	public void render (float delta) {
		// begin a new frame here
		boolean renderWithEffect = Renderer.instance.hasEffects();
		// When renderer effects are active, the whole frame, transition included, is drawn into a
		// capture that is closed after the sprite batch ends.
		if (renderWithEffect) {
			Renderer.instance.beginCapture();
		}
		RenderUtils.beginFrame();
		draw(delta);
		if (transitioning) {
			updateTransition(delta);
		}
		// end the frame
		RenderUtils.endSpriteBatch();
		if (renderWithEffect) {
			Renderer.instance.endCapture();
		}
	}

	@Override
	public void resize (int width, int height) {
		// A hidden screen skips layout and does not restart the reveal chain.
		if (hidden) return;
		super.resize(width, height);
		background.reset();
		// Integer division applies: with quarterHeight 120, the title sits at 120/6 - 4 = 16 and
		// the text at 38, and instructionsTwo sits 36 lower at 74.
		int titleStartY = RenderUtils.quarterHeight / 6 - 4;
		int textStartY = RenderUtils.quarterHeight / 6 + 18;
		instructionsOne.setPosition(RenderUtils.quarterWidth / 2.0f, textStartY + 0);
		instructionsTwo.setPosition(RenderUtils.quarterWidth / 2.0f, textStartY + 36 + 0.0f);
		// With quarterHeight 120, this gives 960/12 = 80. The button starts one quarterHeight
		// below its target, at 80 + 24 + 120 = 224, and the moveTo below raises it to 104.
		float buttonStartY = RenderUtils.quarterHeight * 2 * 4 / 12;
		howToTitle.setPosition(RenderUtils.quarterWidth / 2.0f, titleStartY + 0);
		okButton.setPosition(RenderUtils.quarterWidth / 2.0f, buttonStartY + 24.0f + RenderUtils.quarterHeight);
		// Each resize restarts the whole chain; every reveal starts only from the previous one's
		// onFinish, so the order is fixed.
		howToTitle.startReveal(0.5f, new OnFinishListener() {
			@Override
			public void onFinish () {
				instructionsOne.startReveal(0.1f, new OnFinishListener() {
					@Override
					public void onFinish () {
						instructionsTwo.startReveal(0.1f, new OnFinishListener() {
							@Override
							public void onFinish () {
								okButton.drawing = true;
								okButton.moveTo(0.0f, okButton.getX(), okButton.getY() - RenderUtils.quarterHeight, 0.5f, Interpolation.circleOut,
									new OnFinishListener() {
										@Override
										public void onFinish () {
											okButton.setPulsing(true);
											// Pending input is activated before the button is
											// registered, so selection becomes possible only once
											// the button has settled.
											GameInput.activatePending();
											GameInput.actors.add(okButton);
											Sounds.playMenu();
										}
									});
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void draw (float delta) {
		GameInput.updateActors(delta);
		background.update(delta);
		okButton.update(delta);
		howToTitle.update(delta);
		instructionsOne.update(delta);
		instructionsTwo.update(delta);
	}

	@Override
	public void show () {
		super.show();
		// Resets the shared scroll and camera state that other screens may have moved.
		RenderUtils.offsetX = 0;
		RenderUtils.maxX = -1;
		RenderUtils.cameraX = 0;
		GameInput.activatePending();
		Music.playEleven();
		howToTitle.drawing = false;
		howToTitle.revealing = false;
		instructionsOne.drawing = false;
		instructionsOne.revealing = false;
		instructionsTwo.drawing = false;
		instructionsTwo.revealing = false;
		okButton.drawing = false;
		okButton.setPulsing(false);
	}

	@Override
	public void dispose () {
		super.dispose();
		background.dispose();
		howToTitle.dispose();
		instructionsOne.dispose();
		instructionsTwo.dispose();
		okButton.dispose();
	}

	@Override
	public void onBack () {
		if (!transitioning) {
			// Back behaves exactly like pressing Okay, so it also honours autoPlay.
			okButton.selectListener.onSelect();
		}
	}
}
