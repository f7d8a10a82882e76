/*
 * Runs the title menu: a multicolour title, subtitle, version tag, three selectable text buttons,
 * a scrolling background and a walking sprite. resize places the title, sprite and buttons one
 * quarterHeight below their final spot and queues them in an ActorChain with a negative offset of
 * the same size. When the chain finishes, it reveals the subtitle, registers the buttons with
 * GameInput and binds Enter to start. Press listeners keep one button pulsing. Select listeners
 * start a transition whose callback changes screen: start disposes this screen, while options and
 * credits push it first so it can be returned to. draw advances every element each frame until
 * dispose sets disposed.
 */
package com.nordalia.amt.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.actors.Walker;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.ScrollingBackground;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.TileGrid;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.core.Component;

public final class MainMenuScreen
        extends BaseScreen
{
    com.badlogic.gdx.math.Interpolation anchor;

    int pulse;

    /**
     * Flipped by draw each time blinkElapsed passes another whole second.
     */
    boolean blinkOn;

    /**
     * Set by dispose. After that, draw returns at once instead of updating released elements.
     */
    boolean disposed;

    ActorChain stage;

    TypewriterLabel titleLabel;

    TypewriterLabel subtitleLabel;

    TypewriterLabel versionLabel;

    TypewriterLabel startButton;

    TypewriterLabel optionsButton;

    TypewriterLabel creditsButton;

    ScrollingBackground background;

    Walker logo;

    /**
     * Total seconds seen by draw; blinkStep below holds the whole-second count last acted on.
     */
    float blinkElapsed;

    int blinkStep;

    public MainMenuScreen()
    {
        anchor = com.badlogic.gdx.math.Interpolation.exp5;
        pulse = 0;
        blinkOn = true;
        disposed = false;
        stage = null;
        // Inherited flag. Each select listener clears it before starting its transition.
        soundEnabled = true;

        // Index 4 is used for the title's first colour and the start button, index 2 for the other
        // text, and indices 0 to 3 for the background.
        int[] colorIndices = AmtGame.getColorIndices();
        int[] colors = new int[4];
        // Builds the title palette {ci[4], ci[3], ci[3], ci[3]} from the shared colour indices.
        int[] colorCodes = { 4, 3, 3, 3 };

        for (int i = 0; i < 4; i++)
            colors[i] = colorIndices[colorCodes[i]];

        titleLabel = new TypewriterLabel(colors);
        titleLabel.setText("PIXEL AI");
        titleLabel.setScale(1.0F);
        titleLabel.spacing = 0.5F;
        titleLabel.setRevealTiming(0.05F, 0.05F);

        subtitleLabel = new TypewriterLabel(false, true);
        subtitleLabel.setColorCode(colorIndices[2]);
        subtitleLabel.setDefaultColor();
        subtitleLabel.setScale(0.5F);
        subtitleLabel.setText("A game played by AI");
        subtitleLabel.drawing = false;
        subtitleLabel.setRevealTiming(0.05F, 0.0F);

        versionLabel = new TypewriterLabel(false, true);
        versionLabel.setColorCode(colorIndices[2]);
        versionLabel.setDefaultColor();
        versionLabel.setScale(0.25F);
        versionLabel.setText("Alpha 0.0.1");

        startButton = new TypewriterLabel(false, true);
        startButton.setColorCode(colorIndices[4]);
        startButton.setDefaultColor();
        startButton.setScale(0.5F);
        startButton.setText("START GAME");
        startButton.setBoxSize(90.0F, 24.0F);
        // Start is the only button pulsing when the menu opens.
        startButton.setPulsing(true);
        // Each press listener turns its own pulsing on and the other two off, so exactly one
        // button pulses after any press.
        startButton.pressListener = new Element.OnPressListener()
        {
            @Override
            public final void onPress()
            {
                startButton.setPulsing(true);
                optionsButton.setPulsing(false);
                creditsButton.setPulsing(false);
            }
        };
        startButton.selectListener = new Element.OnSelectListener()
        {
            @Override
            public final void onSelect()
            {
                // The Enter binding also calls this listener, so this check keeps a second start
                // from beginning while a transition runs.
                if (!transitioning)
                {
                    startButton.instantInterval = 0.05F;
                    // Converts the button's glyphs to particles before the screen leaves.
                    buildParticleGroup(startButton);
                    // The sprite gets a 5-second power timer with the speed flag, a trail and the
                    // HURT state. It then moves at its current y to x = quarterWidth + 20 over 1.5
                    // seconds with linear easing.
                    logo.body.powerTimer = 5.0F;
                    logo.body.powerFlags |= Level.flagSpeed;
                    logo.animator.setTrailOn(true);
                    logo.setState(Walker.WalkerState.HURT);
                    logo.moveTo(0.0F, RenderUtils.quarterWidth + 20, logo.getY(), 1.5F, com.badlogic.gdx.math.Interpolation.linear, null);
                    soundEnabled = false;
                    // This transition is given 1.0 where the other buttons pass 0.0. Its callback
                    // picks the how-to-play screen when the warning setting is on and the versus
                    // screen otherwise. It then disposes this screen, because it was not pushed.
                    beginTransition(false, 1.0F, new Callback()
                    {
                        @Override
                        public final void onComplete()
                        {
                            GameInput.reset();

                            if (Settings.isWarningEnabled())
                                AmtGame.instance.setScreen(new HowToPlayScreen(true));
                            else
                                AmtGame.instance.setScreen(new VersusScreen(null, null, false, false));

                            dispose();
                        }
                    });
                    // Logged as soon as the button is selected, not when the transition completes.
                    Analytics.logSelectContent("start game");
                }
            }
        };
        optionsButton = new TypewriterLabel(false, true);
        optionsButton.setColorCode(colorIndices[2]);
        optionsButton.setDefaultColor();
        optionsButton.setScale(0.5F);
        // The trailing spaces make this 10 characters, the same length as START GAME and the
        // padded CREDIT text.
        optionsButton.setText("OPTIONS   ");
        optionsButton.setBoxSize(90.0F, 24.0F);
        optionsButton.pressListener = new Element.OnPressListener()
        {
            @Override
            public final void onPress()
            {
                startButton.setPulsing(false);
                optionsButton.setPulsing(true);
                creditsButton.setPulsing(false);
            }
        };
        optionsButton.selectListener = new Element.OnSelectListener()
        {
            @Override
            public final void onSelect()
            {
                soundEnabled = false;
                beginTransition(false, 0.0F, new Callback()
                {
                    @Override
                    public final void onComplete()
                    {
                        GameInput.reset();
                        // The current screen is pushed and not disposed, so OptionsScreen's
                        // popScreen can return to this same instance.
                        AmtGame.instance.pushCurrentScreen();
                        AmtGame.instance.setScreen(new OptionsScreen());
                    }
                });
                Analytics.logSelectContent("options");
            }
        };
        creditsButton = new TypewriterLabel(false, true);
        creditsButton.setColorCode(colorIndices[2]);
        creditsButton.setDefaultColor();
        creditsButton.setScale(0.5F);
        creditsButton.setText("CREDIT    ");
        creditsButton.setBoxSize(90.0F, 24.0F);
        creditsButton.pressListener = new Element.OnPressListener()
        {
            @Override
            public final void onPress()
            {
                startButton.setPulsing(false);
                optionsButton.setPulsing(false);
                creditsButton.setPulsing(true);
            }
        };
        creditsButton.selectListener = new Element.OnSelectListener()
        {
            @Override
            public final void onSelect()
            {
                soundEnabled = false;
                beginTransition(false, 0.0F, new Callback()
                {
                    @Override
                    public final void onComplete()
                    {
                        GameInput.reset();
                        AmtGame.instance.pushCurrentScreen();
                        // Same push-then-set order as options, so the credits screen can pop back
                        // to this menu.
                        AmtGame.instance.setScreen(new CreditsScreen());
                    }
                });
                Analytics.logSelectContent("credit");
            }
        };

        com.badlogic.gdx.utils.IntArray backgroundColors = new com.badlogic.gdx.utils.IntArray();

        backgroundColors.add(colorIndices[0]);
        backgroundColors.add(colorIndices[1]);
        backgroundColors.add(colorIndices[2]);
        backgroundColors.add(colorIndices[3]);
        background = new ScrollingBackground(backgroundColors);
        background.reset();
        blinkElapsed = 0.0F;
        blinkStep = 0;
        blinkOn = true;
        logo = new Walker();
        // The sprite takes entry 0 of TileGrid.sprites, so the grid is released, the atlas page
        // reset and the small grid rebuilt before attach reads it.
        TileGrid.disposeAll();
        Atlases.resetPage(Atlases.PageSize.MEDIUM);
        TileGrid.initSmall(0.15F);
        logo.attach(TileGrid.sprites.get(0), false);
        logo.setState(Walker.WalkerState.WALK);
        stage = new ActorChain();
        // Called here so the RenderUtils offsets, input actors and subtitle state are reset as
        // soon as the menu is built.
        show();
    }

    // Turns every glyph of the label into scaled, tinted particles and switches it to instant mode
    private void buildParticleGroup(TypewriterLabel btn)
    {
        // Returns without changes while the label is still revealing or running, or after it has
        // already switched to instant mode. A second start therefore cannot rebuild the groups.
        if (btn.revealing || btn.running || btn.instantMode)
            return;

        // Rebuilt from empty with one entry per non-newline character in all lines. Null is added
        // when there is no glyph, no particle template or no copy, which keeps entries lined up
        // with character positions.
        btn.effectGroups.clear();

        for (int i = 0; i < btn.lines.size; i++)
        {
            String line = btn.lines.get(i);

            for (int j = 0; j < line.length(); j++)
            {
                char c = line.charAt(j);

                if (c == '\n')
                    continue;

                TextureRegion glyph = Component.getGlyph(c);

                if (glyph == null)
                {
                    btn.effectGroups.add(null);
                }
                else
                {
                    // Particle templates are looked up by glyph region, and copyAll produces a
                    // separate group for this label.
                    com.badlogic.gdx.utils.Array<Particle> glyphParticles = EffectAtlas.animationMap.get(glyph);

                    if (glyphParticles == null)
                    {
                        btn.effectGroups.add(null);
                    }
                    else
                    {
                        com.badlogic.gdx.utils.Array<Particle> group = Particle.copyAll(glyphParticles);

                        if (group == null)
                        {
                            btn.effectGroups.add(null);
                        }
                        else
                        {
                            for (int k = 0; k < group.size; k++)
                            {
                                Particle p = group.get(k);
                                com.badlogic.gdx.graphics.g2d.Sprite sprite = p.sprite;
                                // Every particle takes the colour of the label's first segment, so
                                // all glyph groups share one tint.
                                com.badlogic.gdx.graphics.g2d.Sprite segment = btn.segments.get(0);
                                // Unpack the packed ABGR color of the first segment
                                int colorInt = Float.floatToRawIntBits(segment.getVertices()[2]);
                                com.badlogic.gdx.graphics.Color color = segment.getColor();

                                // Unpacks the bytes low to high, so packed 0xFF0000FF gives r=1.0,
                                // g=0.0, b=0.0, a=1.0.
                                color.r = (colorInt & 0xff) / 255.0F;
                                color.g = (colorInt >>> 8 & 0xff) / 255.0F;
                                color.b = (colorInt >>> 16 & 0xff) / 255.0F;
                                color.a = (colorInt >>> 24 & 0xff) / 255.0F;
                                sprite.setColor(color);
                                // Start, end and current scale are all set to the label scale, so
                                // particles keep a constant size.
                                p.startScaleX = btn.scale;
                                p.endScaleX = btn.scale;
                                p.scaleX = btn.scale;
                                p.startScaleY = btn.scale;
                                p.endScaleY = btn.scale;
                                p.scaleY = btn.scale;

                                // Sprites are drawn at four times the label scale, so a 0.5 label
                                // gives sprite scale 2.0.
                                float spriteScale = btn.scale * 4.0F;

                                sprite.setScale(spriteScale);
                                // Position, velocity and acceleration are multiplied by the label
                                // scale, so at 0.5 every offset and speed is halved to match the
                                // smaller text.
                                p.posX *= btn.scale;
                                p.posY *= btn.scale;
                                p.velX *= btn.scale;
                                p.velY *= btn.scale;
                                p.accelX *= btn.scale;
                                p.accelY *= btn.scale;
                            }

                            btn.effectGroups.add(group);
                        }
                    }
                }
            }
        }

        // Resets the reveal counters; lastRevealed -1 means no character has been revealed yet.
        btn.delay = 0.0F;
        btn.elapsed = 0.0F;
        btn.revealedIndex = 0;
        btn.lastRevealed = -1;
        btn.instantMode = true;
    }

    @Override
    public final void render(float delta)
    {
        // Same frame order as the other screens: capture wraps the frame setup, draw, the
        // transition update and the sprite batch end.
        boolean shouldCapture = Renderer.instance.hasEffects();

        if (shouldCapture)
            Renderer.instance.beginCapture();

        RenderUtils.beginFrame();
        draw(delta);

        if (transitioning)
            updateTransition(delta);

        RenderUtils.endSpriteBatch();

        if (shouldCapture)
            Renderer.instance.endCapture();
    }

    @Override
    public final void resize(int w, int h)
    {
        // Skips layout while the screen is hidden.
        if (hidden)
            return;

        super.resize(w, h);
        // The title, buttons and sprite are placed this far below their targets, and each is
        // appended with -slide as its offset. The subtitle is not shifted and is not in the chain.
        float slide = RenderUtils.quarterHeight;

        background.reset();

        // Integer math. With quarterHeight 180: titleBreak = 180/6+4 = 34, subtitleY = 46,
        // buttonsY = 1440/12 = 120, and the buttons end at 120, 132 and 144.
        int titleBreak = RenderUtils.quarterHeight / 6 + 4;
        int subtitleY = titleBreak + 12;

        subtitleLabel.setPosition(RenderUtils.quarterWidth / 2.0F, subtitleY);

        float buttonsY = RenderUtils.quarterHeight * 2 * 4 / 12;

        titleLabel.setPosition(RenderUtils.quarterWidth / 2.0F, titleBreak + slide);
        startButton.setPosition(RenderUtils.quarterWidth / 2, buttonsY + slide);
        optionsButton.setPosition(RenderUtils.quarterWidth / 2, buttonsY + slide + 12.0F);
        creditsButton.setPosition(RenderUtils.quarterWidth / 2, buttonsY + slide + 24.0F);
        // The sprite sits 30 units left of centre on the start button's row.
        logo.setPosition(RenderUtils.quarterWidth / 2 - 30, buttonsY + slide);
        // The version tag sits 20 units in from the right edge and 5 up from the bottom edge.
        versionLabel.setPosition(RenderUtils.quarterWidth - 20, RenderUtils.quarterHeight - 5);
        // Cleared first, so repeated resizes do not queue actors twice. Delays go 0, 0.15, 0, 0.15
        // and 0.15 down the chain.
        stage.clear();
        stage.append(titleLabel, 0.0F, -slide);
        stage.append(logo, 0.15F, -slide);
        stage.append(startButton, 0.0F, -slide);
        stage.append(optionsButton, 0.15F, -slide);
        stage.append(creditsButton, 0.15F, -slide);
        stage.layoutActors(new Element.OnFinishListener()
        {
            @Override
            public final void onFinish()
            {
                subtitleLabel.startReveal(0.0F, null);
                // Until the chain finishes, GameInput.actors stays empty from show(), so no button
                // can be selected while they slide. Afterwards it holds start, options and credits
                // in that order.
                GameInput.actors.clear();
                GameInput.actors.add(startButton);

                GameInput.actors.add(optionsButton);

                GameInput.actors.add(creditsButton);

                // The Enter key starts the game directly
                GameInput.keyActions.put(Input.Keys.ENTER, new GameInput.KeyAction()
                {
                    @Override
                    public final void perform()
                    {
                        // Plays the menu sound, then runs the same select listener as the button,
                        // including its transitioning check.
                        Sounds.playMenu();
                        startButton.selectListener.onSelect();
                    }
                });
            }
        });
    }

    @Override
    public final void draw(float delta)
    {
        // Once dispose has run, every update below is skipped.
        if (disposed)
            return;

        GameInput.updateActors(delta);
        blinkElapsed += delta;

        // Toggle the blink state once per second
        int blinkIdx = (int)(blinkElapsed / 1.0F);

        // With blinkElapsed 2.3, blinkIdx is 2, so a blinkStep of 1 causes one flip. A delta
        // spanning several seconds still flips only once.
        if (blinkStep != blinkIdx)
        {
            blinkStep = blinkIdx;
            blinkOn = !blinkOn;
        }

        background.update(delta);
        titleLabel.update(delta);
        subtitleLabel.update(delta);
        versionLabel.update(delta);
        startButton.update(delta);
        optionsButton.update(delta);
        creditsButton.update(delta);
        logo.update(delta);
    }

    @Override
    public final void show()
    {
        super.show();
        // Resets RenderUtils' static offset, limit and camera values, which are shared across
        // screens.
        RenderUtils.offsetX = 0.0F;
        RenderUtils.maxX = -1.0F;
        RenderUtils.cameraX = 0.0F;
        GameInput.actors.clear();
        // Hides the subtitle again, so it only reappears when the chain finishes in resize.
        subtitleLabel.drawing = false;
        subtitleLabel.revealing = false;
        Music.playEleven();
    }

    @Override
    public final void dispose()
    {
        super.dispose();
        // Set before the elements are released, so draw stops touching them.
        disposed = true;
        background.dispose();
        titleLabel.dispose();
        subtitleLabel.dispose();
        versionLabel.dispose();
        startButton.dispose();
        optionsButton.dispose();
        creditsButton.dispose();
        logo.dispose();
        stage.dispose();
    }
}
