/*
 * Shows the match result, both players' match coins and the saved coin total, then offers three
 * exits. The constructor reads saved money, logs an analytics event, builds every actor and calls
 * show(). resize() places the actors and starts an ActorChain reveal; its finish callback either
 * enables the buttons at once or, on a win with coins, starts a count. During the count draw()
 * moves the local player's score into the total while updateParticles() sends pooled coin
 * particles along a Bézier curve. At zero the buttons slide in and the total is saved. Unlocks
 * charge coins through a ChoiceMenu, and each exit hands off to a Callback action.
 */
package com.nordalia.amt.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.AmtGame;
import com.nordalia.game.Analytics;
import com.nordalia.game.Atlases;
import com.nordalia.game.GameInput;
import com.nordalia.game.Music;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Renderer;
import com.nordalia.game.Settings;
import com.nordalia.game.Sounds;
import com.nordalia.amt.actors.ActorChain;
import com.nordalia.amt.actors.Button;
import com.nordalia.amt.actors.Checkerboard;
import com.nordalia.amt.actors.ChoiceMenu;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.actors.Walker;
import com.nordalia.amt.battle.ScrollingBackground;
import com.nordalia.amt.collections.Format;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.GameAtlas;
import com.nordalia.amt.display.TileGrid;
import com.nordalia.amt.entity.AnimatedActor;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.PixelSprite;

import java.util.HashMap;
import java.util.Map;

import mk.gdx.firebase.GdxFIRAnalytics;

public final class WinLoseScreen extends BaseScreen {
    ScrollingBackground background;
    /**
     * Rebuilt on every resize, and again in draw() when the count reaches zero, with only the
     * buttons.
     */
    ActorChain chain = null;

    ChoiceMenu dialog;

    /**
     * The default of 1 is always overwritten by the constructor.
     */
    public int playerIndex = 1;
    Button playerMarker;
    Checkerboard continueCoinsIcon;
    Checkerboard unlockLevelIcon;
    Button scoreBackdrop;

    Button screenShade;
    TypewriterLabel resultLabel;
    TypewriterLabel totalCoinsLabel;
    TypewriterLabel coinsLabel;
    
    TypewriterLabel score0Label;
    TypewriterLabel score1Label;

    /**
     * coins is the running total on screen and score is the local player's match coins still to be
     * counted. During the count coins == baseCoins + (maxScore - score) holds throughout.
     */
    public int coins = 0;
    public int score = 100;
    public int maxScore;
    /**
     * The initializer copies coins while it is still 0; the constructor replaces it with the saved
     * money.
     */
    public int baseCoins = coins;
    public int otherScore = 0;

    /**
     * Advances only while a win is being counted, and drives both the coin decrement and the
     * particle release timing.
     */
    public float elapsedTime = 0.0f;
    /**
     * Set by the reveal chain's finish callback; draw() counts nothing before then.
     */
    public boolean countingStarted = false;

    public boolean playerWon = true;
    TypewriterLabel player1Title;
    TypewriterLabel player2Title;
    public Array<Walker> sprites;
    Walker featuredSprite;
    TypewriterLabel continueButton;
    TypewriterLabel unlockSpriteButton;
    TypewriterLabel unlockLevelButton;

    /**
     * True once the buttons are live; onBack() ignores back presses until then, and show() clears
     * it.
     */
    public boolean exiting = false;

    /**
     * pathA runs from score0Label to the total and is used when playerIndex is 0; pathB starts at
     * score1Label. Each is a cubic curve of four control points.
     */
    public Bezier<Vector2> pathA = new Bezier<>();
    Array<Vector2> pathAPoints = new Array<>();
    Array<Vector2> pathAControls = new Array<>();

    public Bezier<Vector2> pathB = new Bezier<>();
    Array<Vector2> pathBPoints = new Array<>();
    Array<Vector2> pathBControls = new Array<>();

    /**
     * Sample count for pathAPoints and pathBPoints; each array gets one more point for t = 1,
     * giving 201 points.
     */
    int curveSteps = 200;

    /**
     * 50 pooled coin particles, filled in the reveal callback; activeParticles is the prefix
     * released so far.
     */
    Array<com.nordalia.amt.entity.Particle> particles = new Array<>(50);

    Array<com.nordalia.amt.entity.Particle> activeParticles = new Array<>(50);

    /**
     * Index of the last released particle; -1 means none has been released yet.
     */
    int lastCurveIndex = -1;

    /**
     * While true, draw() skips updateParticles(); it is set to false only when the particles are
     * built.
     */
    boolean particlesDone = true;

    /**
     * playerIndex picks the local player. With 0, score0 is theirs and score1 the opponent's; with
     * 1 it is the reverse. playerIndex also indexes sprites, so it must be 0 or 1.
     */
    public WinLoseScreen(boolean playerWon, int playerIndex, int score0, int score1) {
        super();
        soundEnabled = true;
        this.playerWon = playerWon;
        this.playerIndex = playerIndex;
        // Both score and maxScore take the local player's value; maxScore keeps the starting
        // amount for the count.
        if (playerIndex == 0) {
            this.score = score0;
            maxScore = score;
        }
        else {
            this.score = score1;
            maxScore = score;
        }
        // The saved money is snapshotted into baseCoins so the count can add to it without
        // drifting.
        this.coins = Settings.getPlayerMoney();
        this.baseCoins = this.coins;
        if (playerIndex == 0) {
            otherScore = score1;
        }
        else {
            otherScore = score0;
        }
        // This is the total before any counting, so the logged value excludes this match's coins.
        int totalCoins = this.coins;

        // Firebase
        Map<String, String> params = new HashMap<String, String>();
        // The event carries the result, playerIndex, both raw scores and the pre-count total as
        // strings.
        params.put("content_type", "win_lose");
        params.put("win", playerWon ? "win" : "lose");
        params.put("idx", String.valueOf(playerIndex));
        params.put("coins0", String.valueOf(score0));
        params.put("coins1", String.valueOf(score1));
        params.put("total", String.valueOf(totalCoins));
        GdxFIRAnalytics.instance().logEvent("win_lose", params);

        // colorIndices needs at least five entries, because indices 0 to 4 are read below.
        int[] colorIndices = AmtGame.getColorIndices();
        // The background uses the first four palette entries, and the labels below also read index
        // 4.
        IntArray backgroundColors = new IntArray();
        backgroundColors.add(colorIndices[0]);
        backgroundColors.add(colorIndices[1]);
        backgroundColors.add(colorIndices[2]);
        backgroundColors.add(colorIndices[3]);
        background = new ScrollingBackground(backgroundColors);
        background.reset();
        dialog = new ChoiceMenu();
        playerMarker = new com.nordalia.amt.actors.Button(EffectAtlas.selectedFrame, false, new Color(Color.WHITE));
        playerMarker.setSize(12.0f, 12.0f);
        IntArray continueIconColors = new IntArray();
        continueIconColors.addAll(colorIndices);
        continueCoinsIcon = new Checkerboard(continueIconColors);
        IntArray unlockLevelIconColors = new IntArray();
        // Unlike the continue icon, this icon is coloured from getNextColorIndices() instead of
        // the current set.
        unlockLevelIconColors.addAll(AmtGame.getNextColorIndices());
        unlockLevelIcon = new Checkerboard(unlockLevelIconColors);
        if (scoreBackdrop == null) {
            Color bg = new Color(Color.BLACK);
            bg.a = 0.2f;
            scoreBackdrop = new com.nordalia.amt.actors.Button(EffectAtlas.pixelRegion, false, bg);
        }
        Color bg2 = new Color(Color.BLACK);
        bg2.a = 0.2f;
        screenShade = new com.nordalia.amt.actors.Button(EffectAtlas.pixelRegion, false, bg2);

        // Each entry picks a colour from colorIndices, giving the label {colorIndices[4],
        // colorIndices[3], colorIndices[3]}.
        int[] colorCodes = new int[] { 4, 3, 3 };
        int[] resultColors = new int[3];
        for (int i = 0; i < 3; i++) {
            resultColors[i] = colorIndices[colorCodes[i]];
        }
        resultLabel = new TypewriterLabel(resultColors);
        resultLabel.setText(playerWon ? "YOU WIN!" : "YOU LOSE!");
        resultLabel.setScale(1.0f);
        resultLabel.spacing = 0.5f;
        resultLabel.setRevealTiming(0.05f, 0.05f);
        totalCoinsLabel = new TypewriterLabel(false, true);
        totalCoinsLabel.setColorCode(colorIndices[3]);
        totalCoinsLabel.setDefaultColor();
        totalCoinsLabel.setScale(0.5f);
        totalCoinsLabel.setText("TOTAL COINS");
        coinsLabel = new TypewriterLabel(false, true);
        coinsLabel.setColorCode(colorIndices[1]);
        coinsLabel.setDefaultColor();
        coinsLabel.setScale(0.5f);
        // Every setText on a coin label in this class is followed by addGlyph('*', coinRegion)
        // again, as here, and the total is padded with 6 where scores use 3.
        coinsLabel.setText("* " + Format.pad("" + coins, 6));
        coinsLabel.addGlyph('*', EffectAtlas.coinRegion);

        score0Label = new TypewriterLabel(false, true);
        score0Label.setColorCode(colorIndices[1]);
        score0Label.setDefaultColor();
        score0Label.setScale(0.5f);
        // The ternary means score0Label always shows score0. For example, with playerIndex 1,
        // score0 30 and score1 80, score is 80 and otherScore is 30, so score0Label gets 30 and
        // score1Label gets 80.
        score0Label.setText("* " + Format.pad("" + (playerIndex == 0 ? score : otherScore), 3));
        score0Label.addGlyph('*', EffectAtlas.coinRegion);

        score1Label = new TypewriterLabel(false, true);
        score1Label.setColorCode(colorIndices[1]);
        score1Label.setDefaultColor();
        score1Label.setScale(0.5f);
        score1Label.setText("* " + Format.pad("" + (playerIndex == 0 ? otherScore : score), 3));
        score1Label.addGlyph('*', EffectAtlas.coinRegion);

        player1Title = new TypewriterLabel(false, true);
        player1Title.setColorCode(colorIndices[2]);
        player1Title.setDefaultColor();
        player1Title.setScale(0.5f);
        player1Title.setText("PLAYER 1");
        
        player2Title = new TypewriterLabel(false, true);
        player2Title.setColorCode(colorIndices[2]);
        player2Title.setDefaultColor();
        player2Title.setScale(0.5f);
        player2Title.setText("PLAYER 2");

        // There is one idle, inactive Walker per GameAtlas sprite. resize() and the exit actions
        // index it by 0, 1 and playerIndex.
        sprites = new Array<>();

        Array<PixelSprite> availableSprites = GameAtlas.sprites;
        for (int i = 0; i < availableSprites.size; i++) {
            PixelSprite spr = availableSprites.get(i);
            Walker actor = new Walker();
            actor.toggleable = false;
            actor.toggled = false;
            actor.attach(spr, false);
            actor.setState(Walker.WalkerState.IDLE);
            actor.setSize(12.0f, 12.0f);
            actor.active = false;
            actor.alternateFrame = null;
            sprites.add(actor);
        }
        // featuredSprite reads TileGrid.sprites.get(0), so it can only be attached after
        // initSmall() has rebuilt the grid.
        TileGrid.disposeAll();
        Atlases.resetPage(Atlases.PageSize.MEDIUM);
        TileGrid.initSmall(0.5f);
        featuredSprite = new Walker();
        featuredSprite.toggleable = false;
        featuredSprite.toggled = false;
        featuredSprite.attach(TileGrid.sprites.get(0), false);
        featuredSprite.setState(Walker.WalkerState.WALK);
        featuredSprite.setSize(12.0f, 12.0f);
        featuredSprite.active = false;
        featuredSprite.alternateFrame = null;

        continueButton = new TypewriterLabel(false, true);
        continueButton.setColorCode(colorIndices[4]);
        continueButton.setDefaultColor();
        continueButton.setScale(0.5f);
        // The trailing spaces bring this label to 19 characters, the same length as the two unlock
        // labels.
        continueButton.setText("CONTINUE GAME      ");
        continueButton.setBoxSize(170.0f, 24.0f);
        // Each press listener sets the pulse so that only the pressed button of the three pulses.
        continueButton.pressListener = new Element.OnPressListener() {
            public final void onPress() {
                continueButton.setPulsing(true);
                unlockLevelButton.setPulsing(false);
                unlockSpriteButton.setPulsing(false);
            }
        };
        continueButton.selectListener = new Element.OnSelectListener() {
            public final void onSelect() {
                // soundEnabled is cleared before the transition starts. Analytics is logged once
                // the press is accepted, while no transition is running.
                if (!transitioning) {
                    if (!transitioning) {
                        soundEnabled = false;
                        beginTransition(false, 0.0f, new ContinueGameAction(WinLoseScreen.this));
                    }
                    Analytics.logSelectContent("continue game");
                }
            }
        };
        unlockSpriteButton = new TypewriterLabel(false, true);
        unlockSpriteButton.setColorCode(colorIndices[2]);
        unlockSpriteButton.setDefaultColor();
        unlockSpriteButton.setScale(0.5f);
        unlockSpriteButton.setText("UNLOCK SPRITE * 100");
        unlockSpriteButton.setBoxSize(170.0f, 24.0f);
        unlockSpriteButton.addGlyph('*', EffectAtlas.coinRegion);
        unlockSpriteButton.setHighlightColor(colorIndices[1]);
        // Index 14 is the '*' in "UNLOCK SPRITE * 100", so the highlight covers the price "* 100"
        // up to its 19-character end.
        unlockSpriteButton.setHighlightRange(14, "UNLOCK SPRITE * 100".length());
        unlockSpriteButton.pressListener = new Element.OnPressListener() {
            public final void onPress() {
                continueButton.setPulsing(false);
                unlockLevelButton.setPulsing(false);
                unlockSpriteButton.setPulsing(true);
            }
        };
        unlockSpriteButton.selectListener = new Element.OnSelectListener() {
            public final void onSelect() {
                if (!transitioning) {
                    Analytics.logSelectContent("unlock sprite " + coins);
                    // Show dialog
                    Array<String> options = new Array<>();
                    // Remainder is final so the dialog listener can test it later. For example, 80
                    // coins gives -20, so "NOT ENOUGH COINS!" shows and dismissing only closes the
                    // dialog. With 250 coins the remainder is 150: the charge is applied and saved
                    // below, right after open(), and the transition starts only when the dialog is
                    // dismissed.
                    final int remainder = coins - 100;
                    if (remainder < 0) {
                        options.add("NOT ENOUGH COINS!");
                    }
                    else {
                        options.add("SPRITE UNLOCKED!");
                    }
                    options.add("OK");
                    dialog.show(options);
                    dialog.listener = new ChoiceMenu.ChoiceListener() {
                        public final void onChoose() {
                            // Choosing any option dismisses with null, so every choice ends in
                            // onDismiss().
                            dialog.dismiss(null);
                        }
                        public final void onDismiss() {
                            if (remainder >= 0) {
                                if (!transitioning) {
                                    soundEnabled = false;
                                    beginTransition(false, 0.0f, new UnlockSpriteAction(WinLoseScreen.this));
                                }
                            }
                        }
                    };
                    dialog.open();
                    if (remainder >= 0) {
                        coins = remainder;
                        Settings.setPlayerMoney(coins);
                        String lbl = "* " + Format.pad("" + coins, 6);
                        coinsLabel.setText(lbl);
                        coinsLabel.addGlyph('*', EffectAtlas.coinRegion);
                        // The local player's score label is rewritten with the current score,
                        // alongside the reduced total.
                        TypewriterLabel scoreLabel = WinLoseScreen.this.playerIndex == 0 ? score0Label : score1Label;
                        String lbl2 = "* " + Format.pad("" + score, 3);
                        scoreLabel.setText(lbl2);
                        scoreLabel.addGlyph('*', EffectAtlas.coinRegion);
                        totalCoinsLabel.wobble(10, 1.0f, 2.0f);
                        coinsLabel.wobble(10, 1.0f, 2.0f);
                        Sounds.playCoin();
                    }
                    else {
                        totalCoinsLabel.wobble(10, 1.0f, 2.0f);
                        coinsLabel.wobble(10, 1.0f, 2.0f);
                    }
                }
            }
        };
        unlockLevelButton = new TypewriterLabel(false, true);
        unlockLevelButton.setColorCode(colorIndices[2]);
        unlockLevelButton.setDefaultColor();
        unlockLevelButton.setScale(0.5f);
        unlockLevelButton.setText("UNLOCK LEVEL  * 400");
        unlockLevelButton.setBoxSize(170.0f, 24.0f);
        unlockLevelButton.addGlyph('*', EffectAtlas.coinRegion);
        unlockLevelButton.setHighlightColor(colorIndices[1]);
        // As with the sprite button, index 14 is the '*' of "UNLOCK LEVEL  * 400"; the two spaces
        // keep the price at the same position.
        unlockLevelButton.setHighlightRange(14, "UNLOCK LEVEL  * 400".length());
        unlockLevelButton.pressListener = new Element.OnPressListener() {
            public final void onPress() {
                continueButton.setPulsing(false);
                unlockLevelButton.setPulsing(true);
                unlockSpriteButton.setPulsing(false);
            }
        };
        unlockLevelButton.selectListener = new Element.OnSelectListener() {
            public final void onSelect() {
                if (!transitioning) {
                    Analytics.logSelectContent("unlock level " + coins);
                    Array<String> options = new Array<>();
                    // This is the same flow as the sprite unlock at a price of 400. For example,
                    // 350 coins gives -50 and only the refusal dialog; 500 coins leaves 100, saved
                    // at once.
                    final int remainder = coins - 400;
                    if (remainder < 0) {
                        options.add("NOT ENOUGH COINS!");
                    }
                    else {
                        options.add("LEVEL UNLOCKED!");
                    }
                    options.add("OK");
                    dialog.show(options);
                    dialog.listener = new ChoiceMenu.ChoiceListener() {
                        public final void onChoose() {
                            dialog.dismiss(null);
                        }
                        public final void onDismiss() {
                            if (remainder >= 0) {
                                if (!transitioning) {
                                    soundEnabled = false;
                                    beginTransition(false, 0.0f, new UnlockLevelAction(WinLoseScreen.this));
                                }
                            }
                        }
                    };
                    dialog.open();
                    if (remainder >= 0) {
                        coins = remainder;
                        Settings.setPlayerMoney(coins);
                        String lbl = "* " + Format.pad("" + coins, 6);
                        coinsLabel.setText(lbl);
                        coinsLabel.addGlyph('*', EffectAtlas.coinRegion);
                        TypewriterLabel scoreLabel = WinLoseScreen.this.playerIndex == 0 ? score0Label : score1Label;
                        String lbl2 = "* " + Format.pad("" + score, 3);
                        scoreLabel.setText(lbl2);
                        scoreLabel.addGlyph('*', EffectAtlas.coinRegion);
                        totalCoinsLabel.wobble(10, 1.0f, 2.0f);
                        coinsLabel.wobble(10, 1.0f, 2.0f);
                        Sounds.playCoin();
                    }
                    else {
                        totalCoinsLabel.wobble(10, 1.0f, 2.0f);
                        coinsLabel.wobble(10, 1.0f, 2.0f);
                    }
                }
            }
        };

        chain = new ActorChain();

        // Runs show() from the constructor, so music, input activation and the exiting reset
        // happen at construction time.
        this.show();
    }

    @Override
    public final void show() {
        super.show();
        
        // This clears the shared camera and scroll state that an earlier screen may have left in
        // RenderUtils.
        RenderUtils.offsetX = 0.0f;
        RenderUtils.maxX = -1.0f;
        RenderUtils.cameraX = 0.0f;
        GameInput.activatePending();
        Music.playEleven();
        exiting = false;
    }

    /**
     * Releases at most one particle per frame, at one index per 0.1 s of elapsedTime; for example,
     * elapsedTime 0.35 releases index 3. Returns true only when no active particle is still
     * moving. The first call always releases particle 0, so the loop never checks an empty list.
     */
    private boolean updateParticles(float delta) {
        if (activeParticles.size < particles.size) {
            int newIndex = (int)(elapsedTime / 0.1f);
            if (newIndex < 50 && newIndex != lastCurveIndex) {
                lastCurveIndex = newIndex;
                activeParticles.add(particles.get(lastCurveIndex));
            }
        }

        boolean all = true;
        // While score > 0, a particle whose life runs out is restarted at full lifeTime with a
        // coin sound, so coins keep flying. Once score is 0, each particle finishes its current
        // trip and then stays at the end.
        for (int i = 0; i < activeParticles.size; i++) {
            Particle p = activeParticles.get(i);
            if (score > 0) {
                p.lifeRemaining -= delta;
                if (p.lifeRemaining <= 0) {
                    p.lifeRemaining = p.lifeTime;
                    Sounds.playCoin();
                    all = false;
                }
                else {
                    all = false;
                }
            }
            else if (p.lifeRemaining > 0.0f) {
                p.lifeRemaining -= delta;
                if (p.lifeRemaining <= 0) {
                    all = false;
                    Sounds.playCoin();
                }
                else {
                    all = false;
                }
            }

            Vector2 point = new Vector2();

            // Progress along the curve is the elapsed share of lifeTime: with lifeTime 0.5 and 0.2
            // left it is 0.6. The last decrement can push lifeRemaining below zero, for example to
            // -0.01 (giving 1.02), hence the clamp.
            float percent = 1.0f - (p.lifeRemaining / p.lifeTime);
            if (percent < 0.0f) {
                percent = 0.0f;
            }
            else if (percent > 1.0f) {
                percent = 1.0f;
            }
            // The curve starts at the local player's score label.
            if (playerIndex == 0) {
                pathA.valueAt(point, percent);
            }
            else {
                pathB.valueAt(point, percent);
            }

            p.posX = point.x;
            p.posY = point.y;
        }
        Particle.drawAll(activeParticles);
        return all;
    }

    @Override
    public final void render(float delta) {
        // When the renderer has effects, the whole frame, including the transition, is drawn into
        // the capture.
        boolean useCapture = Renderer.instance.hasEffects();
        if (useCapture) {
            Renderer.instance.beginCapture();
        }
        RenderUtils.beginFrame();
        this.draw(delta);
        // The transition is updated after the scene is drawn and before the sprite batch ends.
        if (transitioning) {
            updateTransition(delta);
        }
        RenderUtils.endSpriteBatch();
        if (useCapture) {
            Renderer.instance.endCapture();
        }
    }

    @Override
    public final void resize(int width, int height) {
        // Layout is skipped while the screen is hidden.
        if (hidden) return;
        super.resize(width, height);
        background.reset();
        screenShade.setSize(RenderUtils.quarterWidth, RenderUtils.quarterHeight);
        screenShade.setPosition(RenderUtils.quarterWidth / 2.0f, RenderUtils.quarterHeight / 2.0f);
        // Every actor is placed offset higher than its resting y and appended with -offset. The
        // second append argument is 0.15 for some actors and 0 for others.
        float offset = RenderUtils.quarterHeight;
        // Clearing first keeps repeated resizes from appending the same actors twice.
        chain.clear();
        resultLabel.setPosition(RenderUtils.quarterWidth / 2.0f, offset + 16.0f);
        totalCoinsLabel.setPosition(RenderUtils.quarterWidth / 2.0f - 20, offset + 36.0f);
        coinsLabel.setPosition(RenderUtils.quarterWidth / 2.0f + 20, offset + 36.0f);
        player1Title.setPosition(RenderUtils.quarterWidth / 4, offset + 48.0f);
        player2Title.setPosition(RenderUtils.quarterWidth * 3 / 4, offset + 48.0f);
        scoreBackdrop.setSize(RenderUtils.quarterWidth, 36.0f);
        scoreBackdrop.setPosition(RenderUtils.quarterWidth / 2.0f, player1Title.getY());
        if (sprites != null) {
            for (int i = 0; i < sprites.size; i++) {
                Walker actor = sprites.get(i);
                // Sprite 0 goes to the left quarter and any other index to the right. With
                // quarterWidth 320 that puts sprite 0 at x 69 and sprite 1 at x 229, and the score
                // labels 17 further right at 86 and 246.
                if (i == 0) {
                    actor.setPosition(RenderUtils.quarterWidth / 4.0f - 11.0f, offset + 60.0f);
                }
                else {
                    actor.setPosition(RenderUtils.quarterWidth * 3 / 4.0f - 11.0f, offset + 60.0f);
                }
            }
            score0Label.setPosition(sprites.get(0).getX() + 17.0f, offset + 60.0f);
            score1Label.setPosition(sprites.get(1).getX() + 17.0f, offset + 60.0f);
            // The marker sits on the local player's sprite.
            playerMarker.setPosition(sprites.get(playerIndex).getX(), sprites.get(playerIndex).getY());
        }
        // For example, quarterHeight 180 gives buttonsY 120, so the three buttons rest at y 120,
        // 132 and 144 before offset is added.
        float buttonsY = RenderUtils.quarterHeight * 2 * 4 / 12;
        continueButton.setPosition(RenderUtils.quarterWidth / 2, buttonsY + offset);
        unlockSpriteButton.setPosition(RenderUtils.quarterWidth / 2, 12.0f + buttonsY + offset);
        unlockLevelButton.setPosition(RenderUtils.quarterWidth / 2, buttonsY + 24.0f + offset);
        // Each icon sits 50 units left of its button; featuredSprite serves as the sprite button's
        // icon.
        continueCoinsIcon.setPosition(continueButton.getX() - 50.0f, continueButton.getY());
        unlockLevelIcon.setPosition(unlockLevelButton.getX() - 50.0f, unlockLevelButton.getY());
        featuredSprite.setPosition(unlockSpriteButton.getX() - 50.0f, unlockSpriteButton.getY());
        
        chain.append(resultLabel, 0.0f, -offset);
        chain.append(scoreBackdrop, 0.15f, -offset);
        chain.append(totalCoinsLabel, 0.15f, -offset);
        chain.append(coinsLabel, 0.0f, -offset);
        chain.append(player1Title, 0.15f, -offset);
        chain.append(player2Title, 0.0f, -offset);
        chain.append(score0Label, 0.15f, -offset);
        chain.append(score1Label, 0.0f, -offset);
        chain.append(sprites.get(0), 0.0f, -offset);
        chain.append(sprites.get(1), 0.0f, -offset);
        chain.append(playerMarker, 0.0f, -offset);
        // A loss (or a win with no coins to count) has no coin count, so the buttons come in with
        // the first reveal.
        if (!playerWon || score == 0) {
            chain.append(continueButton, 0.0f, -offset);
            chain.append(continueCoinsIcon, 0.0f, -offset);
            chain.append(unlockSpriteButton, 0.15f, -offset);
            chain.append(featuredSprite, 0.0f, -offset);
            chain.append(unlockLevelButton, 0.15f, -offset);
            chain.append(unlockLevelIcon, 0.0f, -offset);
        }
        // The finish callback either makes the buttons live now or prepares the coin count and its
        // particles.
        chain.layoutActors(new Element.OnFinishListener() {
            public final void onFinish() {
                countingStarted = true;
                if (!playerWon || score == 0) {
                    exiting = true;
                    
                    // Only these three buttons are handed to GameInput, and continue starts as the
                    // pulsing one.
                    GameInput.activatePending();
                    GameInput.actors.add(continueButton);
                    GameInput.actors.add(unlockLevelButton);
                    GameInput.actors.add(unlockSpriteButton);
                    continueButton.setPulsing(true);
                    unlockLevelButton.setPulsing(false);
                    unlockSpriteButton.setPulsing(false);
                }
                else {
                    // Set up path curves
                    float pathCurveArc = 15;

                    Vector2 pl0 = new Vector2(score0Label.getX() - 6,
                        score0Label.getY() - 1);
                    Vector2 pl1 = new Vector2(pl0.x, pl0.y - pathCurveArc);
                    Vector2 pl3 = new Vector2(coinsLabel.getX() - 12.0f,
                        coinsLabel.getY() - 1);
                    Vector2 pl2 = new Vector2(pl3.x - 30, pl3.y - 10.0f);
                    pathA.set(new Vector2[]{pl0, pl1, pl2, pl3});

                    pathAControls.clear();
                    pathAControls.add(pl0);
                    pathAControls.add(pl1);
                    pathAControls.add(pl2);
                    pathAControls.add(pl3);

                    // Path for player 2
                    pl0 = new Vector2(score1Label.getX() - 6,
                        score0Label.getY() - 1);
                    pl1 = new Vector2(pl0.x + 10, pl0.y - pathCurveArc);
                    // pathB ends at the same point as pathA, so both curves finish at the total;
                    // its own controls bend it from the right.
                    pl3 = new Vector2(pl3);
                    pl2 = new Vector2(pl3.x + 20, pl3.y - 20.0f);
                    pathB.set(new Vector2[]{pl0, pl1, pl2, pl3});

                    pathBControls.clear();
                    pathBControls.add(pl0);
                    pathBControls.add(pl1);
                    pathBControls.add(pl2);
                    pathBControls.add(pl3);

                    // The samples are taken at t = i * 0.005 for i from 0 to 199, and then at t =
                    // 1, so each array ends exactly at the curve's end point.
                    pathAPoints = new Array<>(curveSteps);
                    float ts = 1.0f / curveSteps;
                    for (int i = 0; i < curveSteps; i++) {
                        Vector2 point = new Vector2();
                        pathA.valueAt(point, i * ts);
                        pathAPoints.add(point);
                    }
                    Vector2 p = new Vector2();
                    pathA.valueAt(p, 1.0f);
                    pathAPoints.add(p);

                    pathBPoints = new Array<>(curveSteps);
                    for (int i = 0; i < curveSteps; i++) {
                        Vector2 point = new Vector2();
                        pathB.valueAt(point, i * ts);
                        pathBPoints.add(point);
                    }
                    p = new Vector2();
                    pathB.valueAt(p, 1.0f);
                    pathBPoints.add(p);

                    // The previous particles go back to the pool and the list is emptied before 50
                    // fresh ones are obtained, so a repeated layout does not stack particles.
                    Particle.returnAll(particles);
                    particles.clear();
                    for (int i = 0; i < 50; i++) {
                        com.nordalia.amt.entity.Particle particle = com.nordalia.amt.entity.Particle.POOL.obtain();

                        // Each coin trip along the curve lasts 0.5 s of lifeRemaining.
                        particle.lifeTime = 0.5f;

                        particle.sprite.setColor(Color.WHITE);

                        particle.frameIndex = 0;
                        particle.frames.clear();
                        Array<AnimatedActor.Frame> aFrames = new Array<>();
                        aFrames.add(new AnimatedActor.Frame(EffectAtlas.coinRegion, 1.0f));
                        particle.frames.add(aFrames);
                        particle.computeFrameDuration();

                        particle.setEffect(i, Particle.Effect.PULSE_HOLD);

                        // Every particle starts at the first control point of the curve the local
                        // player uses.
                        if (playerIndex == 0) {
                            particle.posX = pathAControls.get(0).x;
                            particle.posY = pathAControls.get(0).y;
                        }
                        else {
                            particle.posX = pathBControls.get(0).x;
                            particle.posY = pathBControls.get(0).y;
                        }

                        particles.add(particle);
                    }

                    // Resetting the release state makes the next updateParticles() call release
                    // particle 0; particlesDone = false starts the calls from draw().
                    activeParticles.clear();
                    lastCurveIndex = -1;
                    particlesDone = false;
                }
            }
        });
    }

    @Override
    public final void draw(float delta) {
        if (playerWon && countingStarted) {
            if (score > 0) {
                elapsedTime += delta;
                // This counts 40 coins per second. For example, with maxScore 30 and baseCoins
                // 500, elapsedTime 0.5 gives decrement 20, so score is 10 and coins 520. At 0.8
                // the decrement is 32, over 30, so the count clamps to score 0 and coins 530.
                int decrement = (int)(elapsedTime / 0.025f);
                if (decrement > maxScore) {
                    score = 0;
                    coins = baseCoins + maxScore;
                }
                else {
                    score = maxScore - decrement;
                    coins = baseCoins + decrement;
                }
                String lbl = "* " + Format.pad("" + coins, 6);
                coinsLabel.setText(lbl);
                coinsLabel.addGlyph('*', EffectAtlas.coinRegion);
                TypewriterLabel scoreLabel = playerIndex == 0 ? score0Label : score1Label;
                String lbl2 = "* " + Format.pad("" + score, 3);
                scoreLabel.setText(lbl2);
                scoreLabel.addGlyph('*', EffectAtlas.coinRegion);
                totalCoinsLabel.wobble(5, 0.5f, 0.5f);
                coinsLabel.wobble(5, 0.5f, 0.5f);

                // This block runs once, because later frames fail the score > 0 check. It rebuilds
                // the chain with only the buttons and their icons.
                if (score == 0) {
                    chain.clear();
                    float offset = RenderUtils.quarterHeight;
                    chain.append(continueButton, 0.0f, -offset);
                    chain.append(continueCoinsIcon, 0.0f, -offset);
                    chain.append(unlockSpriteButton, 0.15f, -offset);
                    chain.append(featuredSprite, 0.0f, -offset);
                    chain.append(unlockLevelButton, 0.15f, -offset);
                    chain.append(unlockLevelIcon, 0.0f, -offset);
                    chain.layoutActors(new Element.OnFinishListener() {
                        public final void onFinish() {
                            exiting = true;
                            GameInput.activatePending();
                            GameInput.actors.add(continueButton);
                            GameInput.actors.add(unlockLevelButton);
                            GameInput.actors.add(unlockSpriteButton);
                            continueButton.setPulsing(true);
                            unlockLevelButton.setPulsing(false);
                            unlockSpriteButton.setPulsing(false);
                            // A winning count is saved to Settings only here, once the buttons
                            // have finished arriving.
                            Settings.setPlayerMoney(coins);
                        }
                    });
                }
            }
        }
        // Every actor is updated each frame, whether or not counting is active.
        GameInput.updateActors(delta);
        background.update(delta);
        screenShade.update(delta);
        scoreBackdrop.update(delta);
        resultLabel.update(delta);
        totalCoinsLabel.update(delta);
        coinsLabel.update(delta);
        score0Label.update(delta);
        score1Label.update(delta);
        player1Title.update(delta);
        player2Title.update(delta);
        if (sprites != null) {
            for (int i = 0; i < sprites.size; i++) {
                sprites.get(i).update(delta);
            }
        }
        
        playerMarker.update(delta);
        featuredSprite.update(delta);
        continueButton.update(delta);
        unlockSpriteButton.update(delta);
        unlockLevelButton.update(delta);
        continueCoinsIcon.update(delta);
        unlockLevelIcon.update(delta);
        dialog.update(delta);
        if (!particlesDone) {
            particlesDone = updateParticles(delta);
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        background.dispose();
        dialog.dispose();
        scoreBackdrop.dispose();
        playerMarker.dispose();
        continueCoinsIcon.dispose();
        unlockLevelIcon.dispose();
        resultLabel.dispose();
        totalCoinsLabel.dispose();
        coinsLabel.dispose();
        score0Label.dispose();
        score1Label.dispose();
        player1Title.dispose();
        player2Title.dispose();
        // The sprites array is emptied and set to null, so later null checks skip it.
        if (sprites != null) {
            for (int i = 0; i < sprites.size; i++) {
                sprites.get(i).dispose();
            }
            sprites.clear();
            sprites = null;
        }
        featuredSprite.dispose();
        continueButton.dispose();
        unlockSpriteButton.dispose();
        unlockLevelButton.dispose();
        screenShade.dispose();
        chain.dispose();
        pathA = null;
        pathAPoints.clear();
        pathAPoints = null;
        pathAControls.clear();
        pathAControls = null;

        pathB = null;
        pathBPoints.clear();
        pathBPoints = null;
        pathBControls.clear();
        pathBControls = null;

        activeParticles.clear();
        activeParticles = null;

        // The particles go back to Particle.POOL before the list is cleared and dropped.
        com.nordalia.amt.entity.Particle.POOL.freeAll(particles);
        particles.clear();
        particles = null;
    }

    @Override
    public final void onBack() {
        // Back only works once the buttons are live and no transition is running; it then goes to
        // the main menu and disposes this screen.
        if (!transitioning && exiting) {
            beginTransition(false, 0.0f, new BaseScreen.Callback() {
                @Override
                public final void onComplete() {
                    GameInput.reset();
                    AmtGame.instance.setScreen(new MainMenuScreen());
                    WinLoseScreen.this.dispose();
                }
            });
        }
    }
}
