/*
 * Shows a two-line credit over a scrolling colour background, then moves to the main menu after a
 * fixed delay. resize places both labels around the screen centre and starts the first label's
 * reveal, whose finish listener starts the second. show(), which the constructor calls itself,
 * clears the input actors and arms a seven-second countdown. draw advances the background, labels
 * and countdown each frame, and render wraps draw in frame setup, the transition update and
 * optional capture.
 */
package com.nordalia.amt.game;

import com.nordalia.game.AmtGame;
import com.nordalia.game.GameInput;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Renderer;
import com.nordalia.amt.actors.ActorChain;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.battle.ScrollingBackground;

public final class CreditsScreen2
        extends BaseScreen
{
    ScrollingBackground background;

    TypewriterLabel presentedByLabel;

    TypewriterLabel nameLabel;

    ActorChain stage;

    /**
     * Seconds left before leaving for the main menu. show() sets it to 7, and draw only counts
     * down while it is above zero.
     */
    float remaining = 0.0F;

    public CreditsScreen2()
    {
        stage = null;

        // Colour list for ScrollingBackground. The first and last entries are the same value, and
        // so are the middle two.
        com.badlogic.gdx.utils.IntArray backgroundColors = new com.badlogic.gdx.utils.IntArray();

        backgroundColors.add(572662527);
        backgroundColors.add(-1330597633);
        backgroundColors.add(-1330597633);
        backgroundColors.add(572662527);
        background = new ScrollingBackground(backgroundColors);
        background.reset();
        presentedByLabel = new TypewriterLabel(true, false);
        presentedByLabel.setColorCode(-1);
        presentedByLabel.setScale(0.5F);
        presentedByLabel.setText("-- Present By --");
        // Both labels start with drawing off and are only revealed once resize has run.
        presentedByLabel.drawing = false;
        presentedByLabel.setRevealTiming(0.1F, 0.0F);
        nameLabel = new TypewriterLabel(true, false);
        nameLabel.setColorCode(-1);
        nameLabel.setScale(0.5F);
        nameLabel.setText("Jordan Rivers");
        nameLabel.drawing = false;
        nameLabel.setRevealTiming(0.1F, 0.0F);
        stage = new ActorChain();
        // Called here so that remaining is 7 and GameInput.actors is empty as soon as the screen
        // exists.
        show();
    }

    @Override
    public final void render(float delta)
    {
        // Capture starts before the frame and ends after the sprite batch closes, so the
        // transition overlay drawn by updateTransition is captured too.
        boolean captured = Renderer.instance.hasEffects();

        if (captured)
            Renderer.instance.beginCapture();
        RenderUtils.beginFrame();
        draw(delta);
        if (transitioning)
            updateTransition(delta);
        RenderUtils.endSpriteBatch();
        if (captured)
            Renderer.instance.endCapture();
    }

    @Override
    public final void resize(int w, int h)
    {
        if (hidden)
            return;

        super.resize(w, h);
        background.reset();
        // The labels are centred horizontally, 6 units above and below the vertical centre. With
        // quarterHeight 180 they sit at y 84 and 96.
        presentedByLabel.setPosition(RenderUtils.quarterWidth / 2, RenderUtils.quarterHeight / 2 - 6);
        nameLabel.setPosition(RenderUtils.quarterWidth / 2, RenderUtils.quarterHeight / 2 + 6);
        // The second label is revealed only from this finish listener, so it waits until the first
        // line has finished. Every resize while the screen is not hidden starts this sequence
        // again.
        presentedByLabel.startReveal(2.0F, new Element.OnFinishListener()
        {
            @Override
            public final void onFinish()
            {
                nameLabel.startReveal(0.1F, null);
            }
        });
    }

    @Override
    public final void draw(float delta)
    {
        GameInput.updateActors(delta);
        background.update(delta);
        presentedByLabel.update(delta);
        nameLabel.update(delta);

        // Stops the countdown once it has reached zero. Remaining 0.01 with delta 0.016 becomes
        // -0.006 and starts the transition once, and later frames return here.
        if (remaining <= 0.0F)
            return;

        remaining -= delta;

        // Move on to the main menu once the countdown runs out
        if (remaining <= 0.0F)
            beginTransition(false, 0.0F, new Callback()
            {
                @Override
                public final void onComplete()
                {
                    // The callback resets input and sets the main menu before this screen releases
                    // its own resources.
                    GameInput.reset();
                    AmtGame.instance.setScreen(new MainMenuScreen());
                    dispose();
                }
            });
    }

    @Override
    public final void show()
    {
        super.show();
        GameInput.actors.clear();
        remaining = 7.0F;
    }

    @Override
    public final void dispose()
    {
        super.dispose();
        presentedByLabel.dispose();
        nameLabel.dispose();
        background.dispose();
        stage.dispose();
    }

    /**
     * Left empty, so back input does not leave the credits early.
     */
    @Override
    public final void onBack()
    {
    }
}
