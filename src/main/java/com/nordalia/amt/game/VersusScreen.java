/*
 * Lets the player pick one of two generated heroes before a match. The constructor puts the given
 * or generated sprites into SlotPair and builds two HeroPanels, plus three Walker previews per
 * side bound to SlotPair.first and SlotPair.second. It then wires the buttons: each play button
 * caches one frame per slot in FrameCache and opens a GameScreen with side 0 or 1; refresh
 * regenerates sprites a limited number of times; help pushes this screen and opens a
 * HowToPlayScreen. resize() feeds the actors into an ActorChain, and the buttons are registered
 * with GameInput only when its layout finishes. The static HeroPanel.CELL_SIZE is set to 5.5 here
 * and back to 8 in dispose.
 */
package com.nordalia.amt.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.AmtGame;
import com.nordalia.game.Analytics;
import com.nordalia.game.GameInput;
import com.nordalia.game.Music;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Renderer;
import com.nordalia.amt.actors.ActorChain;
import com.nordalia.amt.actors.Button;
import com.nordalia.amt.actors.Element.OnFinishListener;
import com.nordalia.amt.actors.Element.OnSelectListener;
import com.nordalia.amt.actors.HeroPanel;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.actors.Walker;
import com.nordalia.amt.actors.Walker.WalkerState;
import com.nordalia.amt.battle.ScrollingBackground;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.SlotPair;
import com.nordalia.amt.entity.CachedFrame;
import com.nordalia.amt.entity.FrameCache;
import com.nordalia.amt.entity.SpriteGenerator;
import com.nordalia.amt.entity.Tetromino;

/**
 * 对战前选择英雄的界面
 */

public final class VersusScreen extends BaseScreen {

	/**
	 * Refreshes left. It drops by one per successful refresh, is clamped at 0, and is shown as
	 * "Refresh N".
	 */
	int refreshCount = 5;

	ScrollingBackground background;
	/**
	 * Holds the actors in the order they are laid out. It is rebuilt on every resize.
	 */
	ActorChain stage = null;

	TypewriterLabel titleLabel;
	TypewriterLabel vsLabel;

	TypewriterLabel helpButton;
	TypewriterLabel refreshButton;
	TypewriterLabel editButton;

	HeroPanel leftHero;
	HeroPanel rightHero;
	TypewriterLabel leftClassLabel;
	TypewriterLabel rightClassLabel;
	
	Button vsDisplay;
	Button leftPlayButton;
	Button rightPlayButton;

	public VersusScreen (com.badlogic.gdx.graphics.Pixmap leftTexture, com.badlogic.gdx.graphics.Pixmap rightTexture, boolean sound,
		boolean altMode) {
		soundEnabled = sound;
		int[] colors;

		// Grid size
		HeroPanel.CELL_SIZE = 5.5f;

		colors = AmtGame.getColorIndices();

		IntArray colorCycle = new IntArray();
		colorCycle.add(colors[0]);
		colorCycle.add(colors[1]);
		colorCycle.add(colors[2]);
		colorCycle.add(colors[3]);

		stage = new ActorChain();

		background = new ScrollingBackground(colorCycle);
		background.reset();

		titleLabel = new TypewriterLabel(false, true);
		titleLabel.setColorCode(colors[4]);
		titleLabel.setDefaultColor();
		titleLabel.setScale(0.5f);
		// A one-element array acts as a mutable holder, since the refresh listener cannot reassign
		// a captured local but can replace an array element.
		String[] strings = {"Who Will Win? Pick one to start!"};

		titleLabel.setText(strings[0]);
		titleLabel.setHighlightColor(colors[2]);
		// "Who Will Win? " is 14 characters long, so the range 14 to 32 highlights "Pick one to
		// start!".
		titleLabel.setHighlightRange(14, strings[0].length());
		titleLabel.setRevealTiming(0.05f, 0.0f);

		vsLabel = new TypewriterLabel(false, true);
		vsLabel.setColorCode(colors[2]);
		vsLabel.setDefaultColor();
		vsLabel.setScale(0.5f);
		vsLabel.setText("VS");

		helpButton = new TypewriterLabel(false, true);
		helpButton.setColorCode(colors[2]);
		helpButton.setDefaultColor();
		helpButton.highlighted = true;
		helpButton.highlightAlpha = 0.2f;
		helpButton.setScale(0.5f);
		helpButton.setText("?");
		helpButton.setSize(24.0f, 24.0f);
		helpButton.selectListener = new OnSelectListener() {
			@Override
			public void onSelect () {
				if (!transitioning) {
					beginTransition(false, 0.0f, new Callback() {
						@Override
						public void onComplete () {
							GameInput.reset();
							AmtGame.instance.pushCurrentScreen();
							AmtGame.instance.setScreen(new HowToPlayScreen(false));
						}
					});
					Analytics.logSelectContent("vs help");
				}
			}
		};

		refreshButton = new TypewriterLabel(false, true);
		refreshButton.setColorCode(colors[1]);
		refreshButton.setDefaultColor();
		refreshButton.setScale(0.5f);
		refreshButton.resetPadding();
		strings[0] = "Refresh " + refreshCount;
		refreshButton.setText(strings[0]);
		refreshButton.setHighlightColor(colors[2]);
		// "Refresh " is 8 characters long, so only the count is highlighted, e.g. 8 to 9 for
		// "Refresh 5".
		refreshButton.setHighlightRange(8, strings[0].length());
		refreshButton.setPulsing(true);
		refreshButton.selectListener = new OnSelectListener() {
			@Override
			public void onSelect () {
				if (!transitioning) {
					Analytics.logSelectContent("vs refresh " + refreshCount);
					// With no refreshes left, the button wobbles instead and the count stays at 0.
					if (refreshCount <= 0) {
						refreshCount = 0;
						refreshButton.wobble(12, 1.0f, 1.2f);
					} else if (!leftHero.animating && !rightHero.animating) {
						com.badlogic.gdx.graphics.Pixmap img0 = SpriteGenerator.generateSprite(0.15f);
						// In altMode only one new sprite is made and passed to createSlot, and the
						// left panel, walkers and label stay as they were. Otherwise both slots
						// are replaced, with img1 given first.
						if (altMode) {
							SlotPair.createSlot(img0, false);
						} else {
							com.badlogic.gdx.graphics.Pixmap img1 = SpriteGenerator.generateSprite(0.15f);
							SlotPair.replacePair(img1, img0);
							leftHero.reloadGrid();
							leftHero.reset();
							for (int i = 0; i < leftCards.size; i++) {
								// Walkers are re-attached with true here, whereas construction
								// used false.
								leftCards.get(i).attach(SlotPair.first, true);
							}
							leftClassLabel.setText(leftHero.getTheme().classLabel());
						}
						rightHero.reloadGrid();
						rightHero.reset();

						for (int i = 0; i < rightCards.size; i++) {
							rightCards.get(i).attach(SlotPair.second, true);
						}
						rightClassLabel.setText(rightHero.getTheme().classLabel());
						refreshCount--;
						strings[0] = "Refresh " + refreshCount;
						refreshButton.setText(strings[0]);
						refreshButton.setHighlightColor(colors[2]);
						refreshButton.setHighlightRange(8, strings[0].length());
						// Pulsing stops when the last refresh is spent, so the button looks
						// inactive.
						if (refreshCount == 0) {
							refreshButton.setPulsing(false);
						}
					}
				}
			}
		};

		editButton = new TypewriterLabel(false, true);
		editButton.setColorCode(colors[1]);
		editButton.setDefaultColor();
		editButton.setScale(0.5f);
		editButton.resetPadding();
		editButton.setText("Edit");

		// HowToPlayScreen passes nulls, so a fresh sprite is generated for each missing side.
		if (leftTexture == null) {
			leftTexture = SpriteGenerator.generateSprite(0.15f);
		}
		if (rightTexture == null) {
			rightTexture = SpriteGenerator.generateSprite(0.15f);
		}
		// The pair is filled before the panels are built and the walkers attach to SlotPair.first
		// and SlotPair.second below.
		SlotPair.replacePair(leftTexture, rightTexture);

		final int color = PaletteManager.getAccentColor();
		leftHero = new HeroPanel(color, true);
		rightHero = new HeroPanel(color, false);
		leftHero.gridVisible = true;
		rightHero.gridVisible = true;
		leftHero.showCells = false;
		rightHero.showCells = false;
		leftHero.lineWidth = 0.25f;
		rightHero.lineWidth = 0.25f;
		leftHero.enabled = true;
		rightHero.enabled = true;
		leftHero.reloadGrid();
		rightHero.reloadGrid();

		leftHero.reset();
		rightHero.reset();

		leftClassLabel = new TypewriterLabel(false, true);
		leftClassLabel.setColorCode(-1);
		leftClassLabel.setDefaultColor();
		leftClassLabel.setScale(0.5f);
		leftClassLabel.setText(leftHero.getTheme().classLabel());
		rightClassLabel = new TypewriterLabel(false, true);
		rightClassLabel.setColorCode(-1);
		rightClassLabel.setDefaultColor();
		rightClassLabel.setScale(0.5f);
		rightClassLabel.setText(rightHero.getTheme().classLabel());

		leftCardOne = new Walker();
		leftCardTwo = new Walker();
		leftCardThree = new Walker();
		rightCardOne = new Walker();
		rightCardTwo = new Walker();
		rightCardThree = new Walker();
		leftCards = new Array<Walker>();
		leftCards.add(leftCardOne);
		leftCards.add(leftCardTwo);
		leftCards.add(leftCardThree);
		rightCards = new Array<Walker>();
		rightCards.add(rightCardOne);
		rightCards.add(rightCardTwo);
		rightCards.add(rightCardThree);
		for (int i = 0; i < leftCards.size; i++) {
			Walker card = leftCards.get(i);
			card.toggleable = false;
			card.toggled = false;
			card.attach(SlotPair.first, false);
		}
		for (int i = 0; i < rightCards.size; i++) {
			Walker card = rightCards.get(i);
			card.toggleable = false;
			card.toggled = false;
			card.attach(SlotPair.second, false);
		}
		// In each trio, the first walker runs, the second attacks and the third jumps.
		leftCardOne.setState(WalkerState.RUN);
		leftCardThree.setState(WalkerState.JUMP);
		leftCardTwo.setState(WalkerState.ATTACK);

		rightCardOne.setState(WalkerState.RUN);
		rightCardThree.setState(WalkerState.JUMP);
		rightCardTwo.setState(WalkerState.ATTACK);

		vsDisplay = new Button(EffectAtlas.pixelRegion, false, PaletteManager.primaryGlow);
		// altMode alone changes the left button's glow, to secondaryGlow; the right button always
		// uses primaryGlow.
		leftPlayButton = new Button(EffectAtlas.pixelRegion, true, altMode ? PaletteManager.secondaryGlow : PaletteManager.primaryGlow);
		rightPlayButton = new Button(EffectAtlas.pixelRegion, true, PaletteManager.primaryGlow);

		// A copy of white with alpha 0.4 serves as the second and third colour of both play
		// buttons.
		final Color shadeColor = new Color(Color.WHITE);
		shadeColor.a = 0.4f;

		leftPlayButton.setColors(altMode ? PaletteManager.secondaryGlow : PaletteManager.primaryGlow, shadeColor, shadeColor);
		rightPlayButton.setColors(PaletteManager.primaryGlow, shadeColor, shadeColor);
		leftPlayButton.selectListener = new OnSelectListener() {
			@Override
			public void onSelect () {
				if (!transitioning) {
					// soundEnabled is switched on before the outgoing transition, even if the
					// screen was created silent.
					soundEnabled = true;
					beginTransition(false, 0.0f, new Callback() {
						@Override
						public void onComplete () {
							// Old frames are disposed before one frame per slot is cached for the
							// game screen, each slot's bag entry of PieceKind.kind1 (its hearts)
							// becoming the frame's index.
							FrameCache.disposeAll();
							int i = SlotPair.first.bag.get(Tetromino.PieceKind.kind1 - 1);
							FrameCache.add(new CachedFrame(SlotPair.first, i));
							i = SlotPair.second.bag.get(Tetromino.PieceKind.kind1 - 1);
							FrameCache.add(new CachedFrame(SlotPair.second, i));

							GameInput.reset();
							// Side index 0 means the left hero was picked; the right button passes
							// 1.
							AmtGame.instance.setScreen(new GameScreen(0));

							VersusScreen.this.dispose();
						}
					});
					Analytics.logPickHero(true);
				}
			}
		};
		rightPlayButton.selectListener = new OnSelectListener() {
			@Override
			public void onSelect () {
				if (!transitioning) {
					soundEnabled = true;
					beginTransition(false, 0.0f, new Callback() {
						@Override
						public void onComplete () {
							// This repeats the left callback's frame caching, with identical slot
							// order, so only the GameScreen index differs.
							FrameCache.disposeAll();
							int i = SlotPair.first.bag.get(Tetromino.PieceKind.kind1 - 1);
							FrameCache.add(new CachedFrame(SlotPair.first, i));
							i = SlotPair.second.bag.get(Tetromino.PieceKind.kind1 - 1);
							FrameCache.add(new CachedFrame(SlotPair.second, i));

							GameInput.reset();
							AmtGame.instance.setScreen(new GameScreen(1));

							VersusScreen.this.dispose();
						}
					});
					Analytics.logPickHero(false);
				}
			}
		};
		show();
	}

	@Override
	public void render (float delta) {
		// begin a new frame here
		boolean renderWithEffect = Renderer.instance.hasEffects();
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
		if (hidden) return;
		super.resize(width, height);
		// vsLabel, refresh and help are placed disp higher than the base offsets, and every actor
		// is appended to the stage with a -disp offset.
		float disp = RenderUtils.quarterHeight;
		background.reset();
		titleLabel.setPosition(RenderUtils.quarterWidth / 2, 16.0f);
		vsDisplay.setSize(RenderUtils.quarterWidth, 12.0f);
		vsDisplay.setPosition(RenderUtils.quarterWidth / 2, titleLabel.getY());
		vsLabel.setPosition(RenderUtils.quarterWidth / 2, 54.0f + disp);
		refreshButton.setPosition(RenderUtils.quarterWidth / 2, RenderUtils.quarterHeight - 14 + disp);
		helpButton.setPosition(RenderUtils.quarterWidth - 16, RenderUtils.quarterHeight - 14 + disp);
		editButton.setPosition(32.0f, refreshButton.getY());
		leftHero.setPosition(vsLabel.getX() - 40.0f, vsLabel.getY());
		rightHero.setPosition(vsLabel.getX() + 40.0f, vsLabel.getY());
		// Each play button frames its panel with 8 units of margin plus 14 extra in height; a
		// 64×64 panel gives a 72×86 button.
		leftPlayButton.setSize(leftHero.width + 8.0f, leftHero.height + 14.0f + 8.0f);
		rightPlayButton.setSize(rightHero.width + 8.0f, rightHero.height + 14.0f + 8.0f);
		leftPlayButton.setPosition(leftHero.getX(), leftHero.getY() + 7.0f);
		rightPlayButton.setPosition(rightHero.getX(), rightHero.getY() + 7.0f);
		// Walkers start 16 left of the panel and step 16 apart; for a panel at x 100 they sit at
		// 84, 100 and 116.
		final float leftCardBaseX = leftHero.getX() - 8.0f * 2.0f;
		final float rightCardBaseX = rightHero.getX() - 8.0f * 2.0f;
		for (int i = 0; i < leftCards.size; i++) {
			leftCards.get(i).setPosition(leftCardBaseX + 8 * 2 * i, leftHero.getY() + 8 * 4);
		}
		for (int i = 0; i < rightCards.size; i++) {
			rightCards.get(i).setPosition(rightCardBaseX + 8 * 2 * i, rightHero.getY() + 8 * 4);
		}
		leftClassLabel.setPosition(leftHero.getX(), leftHero.getY() + 8 * 4);
		rightClassLabel.setPosition(rightHero.getX(), rightHero.getY() + 8 * 4);
		// Clearing first keeps repeated resizes from appending the same actors twice.
		stage.clear();
		stage.append(leftHero, 0.0f, -disp);
		stage.append(leftPlayButton, 0.0f, -disp);
		for (int i = 0; i < leftCards.size; i++) {
			Walker actor = leftCards.get(i);
			stage.append(actor, 0.0f, -disp);
		}
		stage.append(leftClassLabel, 0.0f, -disp);
		// A 0.15 delay separates the left group, the VS label with the right group, and the two
		// bottom buttons.
		stage.append(vsLabel, 0.15f, -disp);
		stage.append(rightHero, 0.15f, -disp);
		stage.append(rightPlayButton, 0.0f, -disp);
		for (int i = 0; i < rightCards.size; i++) {
			Walker actor = rightCards.get(i);
			stage.append(actor, 0.0f, -disp);
		}
		stage.append(rightClassLabel, 0.0f, -disp);
		stage.append(refreshButton, 0.15f, -disp);
		stage.append(helpButton, 0.15f, -disp);
		// Buttons become selectable only after the layout finishes. editButton is registered too,
		// although it is not in the stage.
		stage.layoutActors(new OnFinishListener() {
			@Override
			public void onFinish () {
				GameInput.activatePending();
				GameInput.actors.add(refreshButton);
				GameInput.actors.add(helpButton);
				GameInput.actors.add(editButton);
				GameInput.actors.add(leftPlayButton);
				GameInput.actors.add(rightPlayButton);
			}
		});
	}

	@Override
	public void draw (float delta) {
		GameInput.updateActors(delta);
		background.update(delta);
		vsDisplay.update(delta);
		titleLabel.update(delta);
		vsLabel.update(delta);
		refreshButton.update(delta);
		helpButton.update(delta);
		leftPlayButton.update(delta);
		rightPlayButton.update(delta);
		leftHero.update(delta);
		rightHero.update(delta);
		leftClassLabel.update(delta);
		rightClassLabel.update(delta);
	}

	@Override
	public void show () {
		super.show();
		RenderUtils.offsetX = 0;
		RenderUtils.maxX = -1;
		RenderUtils.cameraX = 0;
		GameInput.activatePending();
		Music.playEleven();
		titleLabel.drawing = false;
		titleLabel.revealing = false;
		// Unlike HowToPlayScreen, the title reveal starts in show(), not in resize(), and has an
		// empty finish step.
		titleLabel.startReveal(0.5f, new OnFinishListener() {
			@Override
			public void onFinish () {
			}
		});
	}

	@Override
	public void dispose () {
		super.dispose();
		// Restores the shared cell size that the constructor set to 5.5.
		HeroPanel.CELL_SIZE = 8.0f;
		background.dispose();
		vsDisplay.dispose();
		titleLabel.dispose();
		vsLabel.dispose();
		leftClassLabel.dispose();
		rightClassLabel.dispose();
		// Buttons are removed from GameInput before being disposed, so input no longer reaches
		// freed actors.
		GameInput.removeActor(refreshButton);
		GameInput.removeActor(helpButton);
		GameInput.removeActor(leftPlayButton);
		GameInput.removeActor(rightPlayButton);
		GameInput.removeActor(editButton);
		refreshButton.dispose();
		helpButton.dispose();
		editButton.dispose();
		leftPlayButton.dispose();
		rightPlayButton.dispose();
		leftHero.dispose();
		rightHero.dispose();
		for (int i = 0; i < leftCards.size; i++) {
			leftCards.get(i).dispose();
		}
		leftCards.clear();
		for (int i = 0; i < rightCards.size; i++) {
			rightCards.get(i).dispose();
		}
		rightCards.clear();
		stage.dispose();
	}

	@Override
	public void onBack () {
		if (!transitioning) {
			beginTransition(false, 0.0f, new Callback() {
				@Override
				public void onComplete () {
					GameInput.reset();
					// Back replaces this screen with a new main menu rather than popping the
					// screen stack.
					AmtGame.instance.setScreen(new MainMenuScreen());
					VersusScreen.this.dispose();
				}
			});
		}
	}

	/** Helper displays below hero panel **/
	Walker leftCardOne;
	Walker leftCardTwo;
	Walker leftCardThree;
	Walker rightCardOne;
	Walker rightCardTwo;
	Walker rightCardThree;

	/** Walkers of each side, in display order **/
	Array<Walker> leftCards;
	Array<Walker> rightCards;
	
	/**
	 * Puts the title at 1.5 × quarterWidth and moves it to -0.5 × quarterWidth over 10 seconds,
	 * then passes itself again so the sweep repeats. With quarterWidth 160, it runs from 240 to
	 * -80.
	 */
	OnFinishListener repositionCallback = new OnFinishListener() {
		@Override
		public void onFinish() {
			titleLabel.setPosition(RenderUtils.quarterWidth + RenderUtils.quarterWidth / 2,
				titleLabel.getY());
			titleLabel.moveTo(0.0f, -RenderUtils.quarterWidth + RenderUtils.quarterWidth / 2,
				titleLabel.getY(), 10.0f, Interpolation.linear, repositionCallback);
		}
	};
}
