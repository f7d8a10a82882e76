/*
 * Shows a credits page over a scrolling background, with a title, four credit lines that each open
 * a web page when selected, a privacy link and a back button. The constructor builds every element
 * and ends by calling show, which starts the base fade-in and empties the input list. Each resize
 * places the elements relative to the quarter-size view and rebuilds the ActorChain. Only when
 * that layout finishes are the links and buttons registered with GameInput and the first link set
 * pulsing. Going back runs a fade-out whose callback pops this screen and then disposes it.
 */
package com.nordalia.amt.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.AmtGame;
import com.nordalia.amt.actors.ActorChain;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Renderer;
import com.nordalia.game.Analytics;
import com.nordalia.amt.actors.Button;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.actors.Menu;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.battle.ScrollingBackground;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.game.GameInput;

public final class CreditsScreen extends BaseScreen {
    ScrollingBackground background;
    TypewriterLabel backButton,
    privacyButton,
    title,
    programLink,
    graphicLink,
    musicLink,
    fontLink;
    Button backdrop;

    /**
     * Cleared and refilled on every resize, so the elements are queued afresh each time the view
     * size changes.
     */
    ActorChain stage = null;

    public CreditsScreen() {
        // With this false, beginTransition and updateTransition skip Music.setVolume, so fades on
        // this screen leave the music level alone.
        soundEnabled = false;
        int[] colorIndices = AmtGame.getColorIndices();
        IntArray backgroundColors = new IntArray();
        // Indices 0 to 3 feed the background, and 2, 3 and 4 colour the labels below, so
        // getColorIndices must return at least five entries.
        backgroundColors.add(colorIndices[0]);
        backgroundColors.add(colorIndices[1]);
        backgroundColors.add(colorIndices[2]);
        backgroundColors.add(colorIndices[3]);
        background = new ScrollingBackground(backgroundColors);
        background.reset();

        int[] menuIndices = {
                4,
                3,
        };
        int[] pressedIndices = new int[menuIndices.length];
        for(int i = 0; i < pressedIndices.length; i++) {
            pressedIndices[i] = colorIndices[menuIndices[i]];
        }

        // A copy of black with alpha 0.2 gives the backdrop a faint translucent panel; the shared
        // Color.BLACK constant itself is left untouched.
        com.badlogic.gdx.graphics.Color shade = new com.badlogic.gdx.graphics.Color(com.badlogic.gdx.graphics.Color.BLACK);
        shade.a = 0.2f;
        backdrop = new Button(EffectAtlas.pixelRegion, false, shade);

        title = new TypewriterLabel(false, true);
        title.setColorCode(colorIndices[4]);
        title.setDefaultColor();
        title.setText("<---  CREDIT  --->");
        title.setScale(0.5f);
        title.setRevealTiming(0.05f, 0.05f);

        // The order of these four strings fixes which padded line, read back by index 0 to 3
        // below, opens which page.
        Array<String> credits = new Array<>();
        credits.add("Program:  Alex Rivers");
        credits.add("Graphic:  Oryx Design Lab");
        credits.add("Music:    Sam Composer");
        credits.add("Font:     8 Bit Operator");
        Array<String> formattedCredits = Menu.padLabels(credits);

        programLink = new TypewriterLabel(false, true);
        programLink.setColorCode(colorIndices[2]);
        programLink.setDefaultColor();
        programLink.setScale(0.5f);
        programLink.setText(formattedCredits.get(0));
        programLink.setHighlightColor(colorIndices[3]);
        // Each credit string starts with a 10-character label column, so highlighting from index
        // 10 to the end colours only the name after the label.
        programLink.setHighlightRange(10, formattedCredits.get(0).length());
        // Each of the four press listeners turns pulsing on for its own link and off for the other
        // three, so one link pulses at a time. They read the other links through fields when the
        // press happens, so all four fields must be set by then.
        programLink.pressListener = new Element.OnPressListener() {
            @Override
            public void onPress() {
                programLink.setPulsing(true);
                graphicLink.setPulsing(false);
                musicLink.setPulsing(false);
                fontLink.setPulsing(false);
            }
        };
        // Selecting opens the page through the platform's Gdx.net and logs a select-content
        // analytics event tagged with this line's name.
        programLink.selectListener = new Element.OnSelectListener() {
            @Override
            public void onSelect() {
                com.badlogic.gdx.Gdx.net.openURI("https://developer.example/");
                Analytics.logSelectContent("url program");
            }
        };

        // Built the same way as programLink; only the padded string at index 1, the page opened
        // and the analytics tag differ.
        graphicLink = new TypewriterLabel(false, true);
        graphicLink.setColorCode(colorIndices[2]);
        graphicLink.setDefaultColor();
        graphicLink.setScale(0.5f);
        graphicLink.setText(formattedCredits.get(1));
        graphicLink.setHighlightColor(colorIndices[3]);
        graphicLink.setHighlightRange(10, formattedCredits.get(1).length());
        graphicLink.pressListener = new Element.OnPressListener() {
            @Override
            public void onPress() {
                programLink.setPulsing(false);
                graphicLink.setPulsing(true);
                musicLink.setPulsing(false);
                fontLink.setPulsing(false);
            }
        };
        graphicLink.selectListener = new Element.OnSelectListener() {
            @Override
            public void onSelect() {
                com.badlogic.gdx.Gdx.net.openURI("https://www.oryxdesignlab.com/");
                Analytics.logSelectContent("url graphic");
            }
        };

        // Same pattern again, using the third padded credit string.
        musicLink = new TypewriterLabel(false, true);
        musicLink.setColorCode(colorIndices[2]);
        musicLink.setDefaultColor();
        musicLink.setScale(0.5f);
        musicLink.setText(formattedCredits.get(2));
        musicLink.setHighlightColor(colorIndices[3]);
        musicLink.setHighlightRange(10, formattedCredits.get(2).length());
        musicLink.pressListener = new Element.OnPressListener() {
            @Override
            public void onPress() {
                programLink.setPulsing(false);
                graphicLink.setPulsing(false);
                musicLink.setPulsing(true);
                fontLink.setPulsing(false);
            }
        };
        musicLink.selectListener = new Element.OnSelectListener() {
            @Override
            public void onSelect() {
                com.badlogic.gdx.Gdx.net.openURI("https://composer.example/");
                Analytics.logSelectContent("url music");
            }
        };

        // Same pattern for the last padded credit string; its press listener makes it the only
        // pulsing link.
        fontLink = new TypewriterLabel(false, true);
        fontLink.setColorCode(colorIndices[2]);
        fontLink.setDefaultColor();
        fontLink.setScale(0.5f);
        fontLink.setText(formattedCredits.get(3));
        fontLink.setHighlightColor(colorIndices[3]);
        fontLink.setHighlightRange(10, formattedCredits.get(3).length());
        fontLink.pressListener = new Element.OnPressListener() {
            @Override
            public void onPress() {
                programLink.setPulsing(false);
                graphicLink.setPulsing(false);
                musicLink.setPulsing(false);
                fontLink.setPulsing(true);
            }
        };
        fontLink.selectListener = new Element.OnSelectListener() {
            @Override
            public void onSelect() {
                com.badlogic.gdx.Gdx.net.openURI("https://www.1001freefonts.com/8_bit_operator.font");
                Analytics.logSelectContent("url font");
            }
        };

        // The two buttons are built with true as the first constructor argument and get an
        // explicit 150 by 24 size, unlike the credit labels.
        backButton = new TypewriterLabel(true, true);
        backButton.setColorCode(colorIndices[2]);
        backButton.setDefaultColor();
        backButton.setScale(0.5f);
        backButton.setText("BACK");
        backButton.setSize(150, 24);
        backButton.selectListener = new Element.OnSelectListener() {
            @Override
            public void onSelect() {
                // Fades out with no delay. While another fade is running, beginTransition returns
                // false and nothing starts, but the analytics line below still logs the press.
                beginTransition(false, 0.0f, new Callback() {
                    @Override
                    public void onComplete() {
                        // Input is reset and the previous screen restored before dispose, so this
                        // screen frees its elements only after it has stopped being the current
                        // one.
                        GameInput.reset();
                        AmtGame.instance.popScreen();
                        dispose();
                    }
                });
                Analytics.logSelectContent("credit back");
            }
        };

        privacyButton = new TypewriterLabel(true, true);
        privacyButton.setColorCode(colorIndices[2]);
        privacyButton.setDefaultColor();
        privacyButton.setScale(0.5f);
        privacyButton.setText("Privacy Policy");
        privacyButton.setSize(150, 24);
        privacyButton.selectListener = new Element.OnSelectListener() {
            @Override
            public void onSelect() {
                com.badlogic.gdx.Gdx.net.openURI("https://developer.example/privacy_policy.html");
                Analytics.logSelectContent("url privacy");
            }
        };

        //Set up our stage (ActorChain).
        stage = new ActorChain();
        // show runs only after soundEnabled was cleared, so the opening fade-in starts from a
        // fully black overlay without touching the music.
        show();
    }

    @Override
    public final void render(float delta) {
        // Checked once per frame. When the renderer has effects, everything drawn between
        // beginCapture and endCapture goes through the capture, including the fade overlay.
        boolean useCapture = Renderer.instance.hasEffects();

        if(useCapture)
            Renderer.instance.beginCapture();

        RenderUtils.beginFrame();

        draw(delta);

        // The overlay is drawn after draw so it lies over the scene. Once a fade completes,
        // transitioning is false and the overlay is no longer drawn.
        if(transitioning)
            updateTransition(delta);

        RenderUtils.endSpriteBatch();

        if(useCapture)
            Renderer.instance.endCapture();
    }

    @Override
    public final void resize(int width, int height) {
        //Only resize if we aren't hidden (meaning this is the active screen).
        if(hidden) return;

        // super.resize updates the RenderUtils sizes read below and stretches the fade overlay
        // over the full screen.
        super.resize(width, height);

        background.reset();

        // Example: with quarterHeight 160, cy = 80 - 24 + 160 = 216. The links sit at 216, 228,
        // 240 and 252, and the backdrop at 234.
        final float cy = RenderUtils.quarterHeight / 2.0f - 24.0f + RenderUtils.quarterHeight;
        //Resize elements.
        backdrop.setSize(RenderUtils.quarterWidth, RenderUtils.quarterHeight / 2.0f);
        backdrop.setPosition(RenderUtils.quarterWidth / 2.0f, 18.0f + cy);
        programLink.setPosition(RenderUtils.quarterWidth / 2, cy);
        graphicLink.setPosition(RenderUtils.quarterWidth / 2, cy + 12);
        musicLink.setPosition(RenderUtils.quarterWidth / 2, cy + 24);
        fontLink.setPosition(RenderUtils.quarterWidth / 2, cy + 36);

        // With quarterHeight 160, the privacy button sits at 296, the back button at 308 and the
        // title at 172.
        privacyButton.setPosition(RenderUtils.quarterWidth / 2, RenderUtils.quarterHeight - 24 + RenderUtils.quarterHeight);
        title.setPosition(RenderUtils.quarterWidth / 2.0f, 12.0f + RenderUtils.quarterHeight);
        backButton.setPosition(RenderUtils.quarterWidth / 2,
                RenderUtils.quarterHeight - 12 + RenderUtils.quarterHeight);

        //Queue the elements on the stage; once they are in, register them for input and
        //select the first link.
        stage.clear();

        // The title is appended with 0.0 and every later element with 0.15 as its first value; all
        // of them share minus quarterHeight as the second.
        stage.append(title, 0.0f, -RenderUtils.quarterHeight);
        stage.append(backdrop, 0.15f, -RenderUtils.quarterHeight);
        stage.append(programLink, 0.15f, -RenderUtils.quarterHeight);
        stage.append(graphicLink, 0.15f, -RenderUtils.quarterHeight);
        stage.append(musicLink, 0.15f, -RenderUtils.quarterHeight);
        stage.append(fontLink, 0.15f, -RenderUtils.quarterHeight);
        stage.append(privacyButton, 0.15f, -RenderUtils.quarterHeight);
        stage.append(backButton, 0.15f, -RenderUtils.quarterHeight);
        // The finish listener rebuilds GameInput.actors from scratch in this order: the four
        // links, then privacy, then back. The backdrop and title are never registered, so they
        // take no input.
        stage.layoutActors(new Element.OnFinishListener() {
            @Override
            public void onFinish() {
                GameInput.actors.clear();
                GameInput.actors.add(programLink);
                GameInput.actors.add(graphicLink);
                GameInput.actors.add(musicLink);
                GameInput.actors.add(fontLink);
                GameInput.actors.add(privacyButton);
                GameInput.actors.add(backButton);
                programLink.setPulsing(true);
            }
        });
    }

    @Override
    public final void draw(float delta) {
        // Runs inside render's sprite batch, before updateTransition, so anything the elements
        // draw here lands under the fade overlay.
        GameInput.updateActors(delta);

        background.update(delta);

        backdrop.update(delta);
        backButton.update(delta);
        title.update(delta);

        programLink.update(delta);
        graphicLink.update(delta);
        musicLink.update(delta);
        fontLink.update(delta);

        privacyButton.update(delta);
    }

    @Override
    public final void show() {
        super.show();
        // These RenderUtils camera values are static and shared between screens, so each show sets
        // them back. Clearing the input list leaves nothing selectable until the layout started by
        // resize finishes.
        RenderUtils.offsetX = 0;
        RenderUtils.maxX = -1;
        RenderUtils.cameraX = 0;
        GameInput.actors.clear();
    }

    @Override
    public final void dispose() {
        super.dispose();

        background.dispose();
        backButton.dispose();
        title.dispose();

        programLink.dispose();
        graphicLink.dispose();
        musicLink.dispose();
        fontLink.dispose();

        privacyButton.dispose();
        backdrop.dispose();
        //Dispose the stage (ActorChain).
        stage.dispose();
    }

    @Override
    public final void onBack() {
        // Does nothing during any fade. Otherwise it reuses the back button's own listener, so
        // onBack and pressing BACK take the same path.
        if(transitioning) return;
        //Simulate a back button click.
        backButton.selectListener.onSelect();
    }
}
