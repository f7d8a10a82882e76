package com.nordalia.amt.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.nordalia.game.AmtGame;
import com.nordalia.game.GameInput;
import com.nordalia.game.RenderUtils;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.collections.Format;

/** Overlay menu listing options; only the last option can be chosen */
public final class ChoiceMenu implements Disposable {
    public boolean active;
    public Array<String> options;
    public Array<TypewriterLabel> buttons;
    public Button panel;
    public Button dimmer;
    public ChoiceListener listener;

    // Set while the menu is shown
    public boolean visible = false;

    // Fade-in
    public float fadeInTimer = 0;
    private static final float FADE_IN_DURATION = 0.25f;


    // Fade-out
    public float fadeOutTimer = 0;
    private static final float FADE_OUT_DURATION = 0.5f;
    public Tag pendingTag;

    public interface Tag {}

    public interface ChoiceListener {
        void onChoose();
        void onDismiss();
    }

    @Override
    public final void dispose() {
        if (panel != null) panel.dispose();
        if (dimmer != null) dimmer.dispose();
        if (buttons != null) {
            for (int i = 0; i < buttons.size; i++) buttons.get(i).dispose();
            buttons.clear();
        }
    }

    /** Starts the fade-out if the menu is shown */
    public final void dismiss(Tag tag) {
        // Ignored while the menu is not shown.
        if (visible == true) {
            pendingTag = tag;
            fadeOutTimer = FADE_OUT_DURATION;
        }
    }

    /**
     * Does nothing unless the menu is shown. Fade-in is checked before fade-out, so a dismiss
     * during fade-in takes effect only once fadeInTimer has run out.
     */
    public final void update(float deltaTime) {
        if (visible == true) {

            // Fade-in
            if (fadeInTimer > 0f) {
                fadeInTimer -= deltaTime;
                // Progress is clamped to 0..1. For example, 0.1s into the 0.25s fade leaves
                // fadeInTimer at 0.15, which gives progress 0.4. The dimmer tops out at 0.3 alpha.
                float progress = 1f - (fadeInTimer / FADE_IN_DURATION);
                if (progress < 0) progress = 0;
                else if (progress > 1) progress = 1;
                panel.setAlpha(progress);
                dimmer.setAlpha(progress * 0.3f);

                // Show the buttons once the panel is fully visible
                if (progress == 1) {
                    for (int i = 0; i < buttons.size; i++) {
                        buttons.get(i).setAlpha(progress);
                    }
                }
            }

            // Fade-out
            else if (fadeOutTimer > 0f) {
                // This equality holds only on the first fade-out frame, because dismiss sets
                // fadeOutTimer to exactly FADE_OUT_DURATION and it is decremented right below.
                if (fadeOutTimer == FADE_OUT_DURATION) {
                    // Hide the buttons
                    for (int i = 0; i < buttons.size; i++) {
                        buttons.get(i).setAlpha(0f);
                    }
                }
                fadeOutTimer -= deltaTime;
                // Alpha runs from 1 down to 0. For example, 0.2s into the 0.5s fade leaves
                // fadeOutTimer at 0.3, which gives alpha 0.6.
                float progress = fadeOutTimer / FADE_OUT_DURATION;
                if (progress < 0) progress = 0;
                else if (progress > 1) progress = 1;

                panel.setAlpha(progress);
                dimmer.setAlpha(progress * 0.3f);
                // Clearing visible and fadeOutTimer stops update and lets open run again. The
                // listener is told last, after the state is reset.
                if (progress == 0) {
                    removeActors();
                    GameInput.activatePending();
                    visible = false;
                    fadeOutTimer = 0;
                    if (listener != null) listener.onDismiss();
                }
            }
            dimmer.update(deltaTime);
            panel.update(deltaTime);
            for (int i = 0; i < buttons.size; i++) {
                buttons.get(i).update(deltaTime);
            }
        }
    }

    private void removeActors() {
        GameInput.removeActor(buttons.get(buttons.size - 1));
        GameInput.removeActor(panel);
        GameInput.removeActor(dimmer);
    }

    /**
     * opts must hold at least one entry, since the last one is read below and becomes the only
     * selectable option. The panel and dimmer are built once and reused across calls.
     */
    public final void show(Array<String> opts) {
        // Create actors if needed
        if (panel == null) {
            Color initial = new Color(Color.BLACK);
            panel = new Button(EffectAtlas.pixelRegion, false, initial);
        }
        if (dimmer == null) {
            Color black = new Color(Color.BLACK);
            black.a = 0.3f;
            dimmer = new Button(EffectAtlas.pixelRegion, false, black);
            // Tapping the dimmed backdrop starts the fade-out.
            dimmer.selectListener = new Element.OnSelectListener() {
                @Override
                public void onSelect() {
                    dismiss(null);
                }
            };
        }

        // Dispose old options buttons
        if (buttons != null && buttons.size > 0) {
            removeActors();
            for (int i = 0; i < buttons.size; i++) {
                buttons.get(i).dispose();
            }
            buttons.clear();
        }

        // Create new buttons
        options = opts;
        buttons = new Array<TypewriterLabel>();
        active = true;
        final int[] colors = AmtGame.getColorIndices();

        {
            // Every option except the last is brought to the longest length with Format.pad and
            // wrapped in one space on each side. The last option keeps its text as given.
            int maxLen = 0;
            for (int i = 0; i < opts.size; i++) {
                String opt = opts.get(i);
                if (maxLen < opt.length()) {
                    maxLen = opt.length();
                }
            }
            Array<String> options = new Array<String>();
            for (int i = 0; i < opts.size; i++) {
                String opt = opts.get(i);
                if (i == opts.size - 1) {
                    options.add(opt);
                } else if (opt.length() < maxLen) {
                    options.add(" " + Format.pad(opt, maxLen) + " ");
                } else {
                    options.add(" " + opt + " ");
                }
            }
            for (int i = 0; i < opts.size; i++) {
                final TypewriterLabel label = new TypewriterLabel(false, true);
                // Only the last label gets colors[4], the pulse and the listeners, so the color
                // table needs at least five entries. The other labels get color code -1.
                if (i == opts.size - 1) {
                    label.setColorCode(colors[4]);
                } else {
                    label.setColorCode(-1);
                }
                label.setDefaultColor();
                label.setScale(0.5f);
                label.setText(options.get(i));
                if (i == opts.size - 1) {
                    label.setPulsing(true);
                    final int optionIndex = i;
                    label.selectListener = new Element.OnSelectListener() {
                        @Override
                        public void onSelect() {
                            if (listener != null) {
                                ChoiceMenu.this.options.get(optionIndex);
                                listener.onChoose();
                            }
                        }
                    };
                    label.pressListener = new Element.OnPressListener() {
                        @Override
                        public void onPress() {
                            // Pressing the selectable label keeps it pulsing and stops the pulse
                            // on every other label.
                            for (int j = 0; j < buttons.size; j++) {
                                TypewriterLabel button = buttons.get(j);
                                if (button != label) {
                                    button.setPulsing(false);
                                } else {
                                    button.setPulsing(true);
                                }
                            }
                        }
                    };
                }
                buttons.add(label);
            }
        }

        TypewriterLabel lastButton = buttons.get(buttons.size - 1);
        TypewriterLabel firstButton = buttons.first();
        lastButton.setBoxSize(firstButton.width, firstButton.height);
    }

    /**
     * Ignored while already shown. show must have run first, because this reads buttons, panel and
     * dimmer.
     */
    public final void open() {
        if (visible == false) {

            // Register the last option, the panel and the dimmer as actors
            GameInput.deactivateActors();
            GameInput.actors.add(buttons.get(buttons.size - 1));
            GameInput.actors.add(panel);
            GameInput.actors.add(dimmer);

            // Position elements
            final float spacing = 6, lineHeight = 12;
            float availableHeight = RenderUtils.quarterHeight - lineHeight;
            // Rows are stacked 12 apart and centered in the area above one line height. For
            // example, quarterHeight 120 gives availableHeight 108, and with 3 rows startY = 6 +
            // 54 - 18 + 12 = 54, so the rows sit at y 54, 66 and 78.
            float startY = spacing + ((availableHeight / 2) - ((buttons.size * lineHeight) / 2) + lineHeight);
            // With quarterHeight 120 this is 54 + 12 = 66.
            float menuY = (availableHeight / 2) + lineHeight;
            for (int i = 0; i < buttons.size; i++) {
                TypewriterLabel button = buttons.get(i);
                float x = RenderUtils.quarterWidth / 2f;
                float y = i * lineHeight + startY;
                if (i == buttons.size - 1) {
                    button.setPosition(RenderUtils.quarterWidth / 2f, y);
                } else {
                    button.setPosition(x, y);
                }
            }
            // The panel width comes from the first label only. Its height is rows × 12 + 10, for
            // example 46 for 3 rows.
            panel.setSize((buttons.get(0).width / 2) + 10, (buttons.size * lineHeight) + 10);
            panel.setPosition(RenderUtils.quarterWidth / 2f, (menuY));
            dimmer.setSize(RenderUtils.quarterWidth, RenderUtils.quarterHeight);
            dimmer.setPosition(RenderUtils.quarterWidth / 2f, RenderUtils.quarterHeight / 2f);

            // Start the fade-in
            visible = true;
            // update reads fadeInTimer first, so setting it here is what runs the fade-in.
            fadeInTimer = FADE_IN_DURATION;
            
            // Reset alphas to invisible
            panel.setAlpha(0f);
            dimmer.setAlpha(0f);
            for (int i = 0; i < buttons.size; i++) {
                buttons.get(i).setAlpha(0f);
            }
        }
    }
}
