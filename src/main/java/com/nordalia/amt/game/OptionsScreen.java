/*
 * Runs the options menu, where three buttons toggle the music, sound and bloom effect settings and
 * a fourth returns to the previous screen. Each toggle flips its Settings flag and rebuilds its
 * own text with the ON/OFF part highlighted. It also replays the shared status label with a
 * message for that setting. Layout follows the main menu: resize shifts the title and buttons down
 * by quarterHeight and slides them in through an ActorChain. When the chain finishes, the status
 * message is revealed and the four buttons are registered for input. BACK, or system back via
 * onBack, transitions, pops to the pushed screen and disposes this one.
 */
package com.nordalia.amt.game;

import com.nordalia.game.AmtGame;
import com.nordalia.game.Analytics;
import com.nordalia.game.GameInput;
import com.nordalia.game.Music;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Renderer;
import com.nordalia.game.Settings;
import com.nordalia.amt.actors.ActorChain;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.battle.ScrollingBackground;

public final class OptionsScreen
        extends BaseScreen
{
    ActorChain stage;

    TypewriterLabel musicButton;
    TypewriterLabel soundButton;
    TypewriterLabel effectButton;
    TypewriterLabel backButton;
    TypewriterLabel titleLabel;
    TypewriterLabel statusLabel;
    ScrollingBackground background;

    public OptionsScreen()
    {
        stage = null;
        // Starts with soundEnabled off, where the main menu's constructor turns it on.
        soundEnabled = false;
        stage = new ActorChain();

        int[] colorIndices = AmtGame.getColorIndices();
        com.badlogic.gdx.utils.IntArray backgroundColors = new com.badlogic.gdx.utils.IntArray();

        backgroundColors.add(colorIndices[0]);
        backgroundColors.add(colorIndices[1]);
        backgroundColors.add(colorIndices[2]);
        backgroundColors.add(colorIndices[3]);
        background = new ScrollingBackground(backgroundColors);
        background.reset();

        // Same palette as the main menu title: {ci[4], ci[3], ci[3], ci[3]}.
        int[] miniColorIndices = new int[4];
        int[] colorCodes = { 4, 3, 3, 3 };

        for (int i = 0; i < 4; i++)
            miniColorIndices[i] = colorIndices[colorCodes[i]];

        titleLabel = new TypewriterLabel(miniColorIndices);
        titleLabel.setText("OPTIONS");
        titleLabel.setScale(1.0F);
        titleLabel.spacing = 0.5F;
        titleLabel.setRevealTiming(0.05F, 0.05F);
        statusLabel = new TypewriterLabel(false, true);
        statusLabel.setColorCode(colorIndices[2]);
        statusLabel.setDefaultColor();
        statusLabel.setScale(0.5F);
        // "ON " carries a trailing space so both states are 3 characters. The message is therefore
        // always 23 characters long.
        statusLabel.setText("BACKGROUND MUSIC IS " + (Settings.isMusicEnabled() ? "ON " : "OFF"));
        statusLabel.drawing = false;
        statusLabel.setRevealTiming(0.05F, 0.0F);
        backButton = new TypewriterLabel(true, true);
        backButton.setColorCode(colorIndices[2]);
        backButton.setDefaultColor();
        backButton.setScale(0.5F);
        // Padded to 10 characters like the toggle texts. These buttons use a 110-wide box instead
        // of the main menu's 90.
        backButton.setText("BACK      ");
        backButton.setBoxSize(110.0F, 24.0F);
        backButton.pressListener = new Element.OnPressListener()
        {
            @Override
            public final void onPress()
            {
                backButton.setPulsing(true);
                musicButton.setPulsing(false);
                soundButton.setPulsing(false);
                effectButton.setPulsing(false);
            }

        };
        backButton.selectListener = new Element.OnSelectListener()
        {
            @Override
            public final void onSelect()
            {
                // onBack checks the same flag before calling this, so back input cannot start a
                // second transition.
                if (!transitioning)
                {
                    beginTransition(false, 0.0F, new Callback()
                    {
                        @Override
                        public final void onComplete()
                        {
                            GameInput.reset();
                            // Returns to the screen the main menu pushed before opening options,
                            // then releases this screen.
                            AmtGame.instance.popScreen();
                            dispose();
                        }
                    });
                    Analytics.logSelectContent("setting back");
                }
            }
        };
        musicButton = new TypewriterLabel(true, true);
        musicButton.setColorCode(colorIndices[2]);
        musicButton.setDefaultColor();
        musicButton.setScale(0.5F);
        // "MUSIC  " is 7 characters, so the highlight range from 7 to the text length covers only
        // the state. For "MUSIC  OFF" that is characters 7 to 10.
        String s = "MUSIC  " + (Settings.isMusicEnabled() ? "ON " : "OFF");

        musicButton.setText(s);
        musicButton.setHighlightColor(colorIndices[4]);
        musicButton.setHighlightRange(7, s.length());
        musicButton.setBoxSize(110.0F, 24.0F);
        // Music is the button pulsing when the screen opens.
        musicButton.setPulsing(true);
        musicButton.pressListener = new Element.OnPressListener()
        {
            @Override
            public final void onPress()
            {
                musicButton.setPulsing(true);
                soundButton.setPulsing(false);
                backButton.setPulsing(false);
                effectButton.setPulsing(false);
            }

        };
        musicButton.selectListener = new Element.OnSelectListener()
        {
            @Override
            public final void onSelect()
            {
                // The setting is flipped first, so the rebuilt text and analytics label show the
                // new value.
                Settings.setMusicEnabled(!Settings.isMusicEnabled());
                String text = "MUSIC  " + (Settings.isMusicEnabled() ? "ON " : "OFF");
                musicButton.setText(text);
                musicButton.setHighlightColor(colorIndices[4]);
                musicButton.setHighlightRange(7, text.length());
                // The box size is set again after every text change, matching the constructor.
                musicButton.setBoxSize(110.0F, 24.0F);
                // Returns the status label to the hidden, non-revealing state show() leaves it in,
                // then reveals the new message.
                statusLabel.revealing = false;
                statusLabel.drawing = false;
                statusLabel.setText("BACKGROUND MUSIC IS " + (Settings.isMusicEnabled() ? "ON " : "OFF"));
                statusLabel.startReveal(0.0F, null);
                Analytics.logSelectContent("music " + (Settings.isMusicEnabled() ? "on" : "off"));
            }

        };
        soundButton = new TypewriterLabel(true, true);
        soundButton.setColorCode(colorIndices[2]);
        soundButton.setDefaultColor();
        soundButton.setScale(0.5F);
        s = "SOUND  " + (Settings.isSoundEnabled() ? "ON " : "OFF");
        soundButton.setText(s);
        soundButton.setHighlightColor(colorIndices[4]);
        soundButton.setHighlightRange(7, s.length());
        soundButton.setBoxSize(110.0F, 24.0F);
        soundButton.setPulsing(false);
        soundButton.pressListener = new Element.OnPressListener()
        {
            @Override
            public final void onPress()
            {
                soundButton.setPulsing(true);
                musicButton.setPulsing(false);
                backButton.setPulsing(false);
                effectButton.setPulsing(false);
            }

        };
        soundButton.selectListener = new Element.OnSelectListener()
        {
            @Override
            public final void onSelect()
            {
                Settings.setSoundEnabled(!Settings.isSoundEnabled());
                String text = "SOUND  " + (Settings.isSoundEnabled() ? "ON " : "OFF");
                soundButton.setText(text);
                soundButton.setHighlightColor(colorIndices[4]);
                soundButton.setHighlightRange(7, text.length());
                soundButton.setBoxSize(110.0F, 24.0F);
                statusLabel.revealing = false;
                statusLabel.drawing = false;
                // The sound toggle reuses the same status label, so its message replaces whatever
                // the last toggle showed.
                statusLabel.setText("SOUND EFFECT IS " + (Settings.isSoundEnabled() ? "ON " : "OFF"));
                statusLabel.startReveal(0.0F, null);
                Analytics.logSelectContent("sound " + (Settings.isSoundEnabled() ? "on" : "off"));
            }

        };
        effectButton = new TypewriterLabel(true, true);
        effectButton.setColorCode(colorIndices[2]);
        effectButton.setDefaultColor();
        effectButton.setScale(0.5F);
        // "EFFECT " is also 7 characters, so the same highlight start of 7 fits here.
        s = "EFFECT " + (Settings.isEffectEnabled() ? "ON " : "OFF");
        effectButton.setText(s);
        effectButton.setHighlightColor(colorIndices[4]);
        effectButton.setHighlightRange(7, s.length());
        effectButton.setBoxSize(110.0F, 24.0F);
        effectButton.pressListener = new Element.OnPressListener()
        {
            @Override
            public final void onPress()
            {
                musicButton.setPulsing(false);
                soundButton.setPulsing(false);
                backButton.setPulsing(false);
                effectButton.setPulsing(true);
            }

        };
        effectButton.selectListener = new Element.OnSelectListener()
        {
            @Override
            public final void onSelect()
            {
                // Setter and getter names differ (setEffectsEnabled and isEffectEnabled) but act
                // on the same setting.
                Settings.setEffectsEnabled(!Settings.isEffectEnabled());
                String text = "EFFECT " + (Settings.isEffectEnabled() ? "ON " : "OFF");
                effectButton.setText(text);
                effectButton.setHighlightColor(colorIndices[4]);
                effectButton.setHighlightRange(7, text.length());
                effectButton.setBoxSize(110.0F, 24.0F);
                statusLabel.revealing = false;
                statusLabel.drawing = false;
                statusLabel.setText("BLOOM EFFECT IS " + (Settings.isEffectEnabled() ? "ON " : "OFF"));
                statusLabel.startReveal(0.0F, null);
                Analytics.logSelectContent("effect " + (Settings.isEffectEnabled() ? "on" : "off"));
            }

        };
        show();
    }

    @Override
    public final void render(float deltaTime)
    {
        boolean useRenderTarget = Renderer.instance.hasEffects();

        if (useRenderTarget)
            Renderer.instance.beginCapture();
        RenderUtils.beginFrame();
        draw(deltaTime);
        if (transitioning)
            updateTransition(deltaTime);
        RenderUtils.endSpriteBatch();
        if (useRenderTarget)
            Renderer.instance.endCapture();
    }

    @Override
    public final void resize(int width, int height)
    {
        // Skips layout while the screen is hidden.
        if (hidden)
            return;

        super.resize(width, height);
        background.reset();
        float slideDownOffset = RenderUtils.quarterHeight;
        // With quarterHeight 180: upperY = 34, lowerY = 46, and buttonsY = 120 in integer
        // math. That puts MUSIC, SOUND, EFFECT and BACK at 108, 120, 132 and 144 after the slide.
        int upperY = 4 + RenderUtils.quarterHeight / 6;
        int lowerY = upperY + 12;

        // The status label is not shifted or chained; it is revealed only when the chain finishes.
        statusLabel.setPosition(RenderUtils.quarterWidth / 2.0F, lowerY);
        float buttonsY = RenderUtils.quarterHeight * 2 * 4 / 12;

        titleLabel.setPosition(RenderUtils.quarterWidth / 2.0F, upperY + slideDownOffset);
        musicButton.setPosition(RenderUtils.quarterWidth / 2.0F, (buttonsY + slideDownOffset) - 12.0F);
        soundButton.setPosition(RenderUtils.quarterWidth / 2.0F, buttonsY + slideDownOffset);
        effectButton.setPosition(RenderUtils.quarterWidth / 2.0F, (buttonsY + slideDownOffset) + 12.0F);
        backButton.setPosition(RenderUtils.quarterWidth / 2.0F, (buttonsY + slideDownOffset) + 24.0F);
        // Cleared before appending, so a repeated resize does not queue the buttons twice. The
        // title has no delay and each button waits 0.15.
        stage.clear();
        stage.append(titleLabel, 0.0F, -slideDownOffset);
        stage.append(musicButton, 0.15F, -slideDownOffset);
        stage.append(soundButton, 0.15F, -slideDownOffset);
        stage.append(effectButton, 0.15F, -slideDownOffset);
        stage.append(backButton, 0.15F, -slideDownOffset);
        stage.layoutActors(new Element.OnFinishListener()
        {
            @Override
            public final void onFinish()
            {
                statusLabel.startReveal(0.0F, null);
                // Input is enabled only after the slide, with the buttons registered in the order
                // back, music, sound, effect.
                GameInput.actors.clear();
                GameInput.actors.add(backButton);

                GameInput.actors.add(musicButton);

                GameInput.actors.add(soundButton);

                GameInput.actors.add(effectButton);
            }

        });
    }

    @Override
    public final void draw(float deltaTime)
    {
        // Everything updates each frame, including the status label while it replays after a
        // toggle.
        GameInput.updateActors(deltaTime);
        background.update(deltaTime);
        musicButton.update(deltaTime);
        soundButton.update(deltaTime);
        effectButton.update(deltaTime);
        backButton.update(deltaTime);
        titleLabel.update(deltaTime);
        statusLabel.update(deltaTime);
    }

    @Override
    public final void show()
    {
        super.show();
        // Resets RenderUtils' static offset, limit and camera values, as the main menu's show()
        // does.
        RenderUtils.offsetX = 0.0F;
        RenderUtils.maxX = -1.0F;
        RenderUtils.cameraX = 0.0F;
        GameInput.actors.clear();
        // Hides the status label so it only appears once the slide-in finishes.
        statusLabel.drawing = false;
        statusLabel.revealing = false;
        Music.playEleven();
    }

    @Override
    public final void dispose()
    {
        super.dispose();
        background.dispose();
        titleLabel.dispose();
        statusLabel.dispose();
        backButton.dispose();
        musicButton.dispose();
        soundButton.dispose();
        effectButton.dispose();
        stage.dispose();
    }

    @Override
    public final void onBack()
    {
        // System back takes the same path as the BACK button, and only when no transition is
        // running.
        if (!transitioning)
            backButton.selectListener.onSelect();
    }
}
