/*
 * Lets the player pick a hero from a grid of walkers cut from a board pixmap, with a limited
 * number of refreshes that replace the grid. On the first resize the instruction reveals itself;
 * its finish callback builds the walkers from the pixmap, positions them and starts their arrival.
 * setLeaving queues every walker in random order, and draw starts their motion in timed batches.
 * Walkers are enabled as they arrive, and after a refresh has sent them away draw deals a new grid
 * and brings it in. Releasing a toggled walker fades out and opens VersusScreen with that walker's
 * image, while back fades out to the main menu.
 */
package com.nordalia.amt.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.nordalia.game.PaletteManager;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.Atlases;
import com.nordalia.game.Renderer;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.Sounds;
import com.nordalia.game.Analytics;
import com.nordalia.amt.actors.Button;
import com.nordalia.amt.actors.Element;
import com.nordalia.amt.actors.Sparkles;
import com.nordalia.amt.actors.TypewriterLabel;
import com.nordalia.amt.actors.Walker;
import com.nordalia.amt.battle.ScrollingBackground;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.TileGrid;
import com.nordalia.amt.display.SlotPair;
import com.nordalia.game.GameInput;
import com.nordalia.game.AmtGame;

public final class HeroSelectScreen extends BaseScreen {

    ScrollingBackground background;
    Sparkles backdrop;
    com.badlogic.gdx.graphics.g2d.Sprite shade;
    /**
     * Indexed as [column][row] and allocated 5 by 3 in setupGrid, so TileGrid must report at most
     * 5 columns and 3 rows.
     */
    Walker[][] heroes;
    Button header;
    TypewriterLabel instruction,
                    refreshButton;

    /**
     * False until the reveal callback in resize has built and placed the grid. It gates that first
     * build and the idle walker updates in draw.
     */
    boolean gridReady = false;
    //Texture the hero grid is built from.
    com.badlogic.gdx.graphics.Pixmap heroTexture = null;
    //Number of times the player can refresh.
    int refreshCount = 5;

    /**
     * setLeaving always sets these two as opposites and refuses to start while either is set, and
     * draw clears both once motion ends. At most one is true at any time.
     */
    public boolean leaving = false;
    public boolean arriving = false;

    /**
     * Holds the walkers still waiting to start their motion, in shuffled order; spawnTimer counts
     * seconds toward the next batch.
     */
    public Array<Walker> heroQueue = new Array<>();
    public float spawnTimer = 0;

    public HeroSelectScreen(com.badlogic.gdx.graphics.Pixmap boardTexture) {
        // The screen owns this pixmap: dispose frees it through RenderUtils.disposePixmap.
        heroTexture = boardTexture;
        int[] colorIndices = AmtGame.getColorIndices();

        shade = new com.badlogic.gdx.graphics.g2d.Sprite(EffectAtlas.pixelRegion);
        shade.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        shade.setAlpha(0);

        int[] menuIndices = {
                4,
                3,
                3,
                3
        };
        int[] pressedIndices = new int[menuIndices.length];

        for(int i = 0; i < pressedIndices.length; i++)
            pressedIndices[i] = colorIndices[menuIndices[i]];

        header = new Button(EffectAtlas.pixelRegion, false, PaletteManager.primaryGlow);

        instruction = new TypewriterLabel(false, true);
        instruction.setColorCode(colorIndices[2]);
        instruction.setDefaultColor();
        instruction.setScale(0.5f);
        instruction.setText("Select a hero from below.");
        instruction.disabled = true;
        instruction.setRevealTiming(0.03f, 0.0f);

        refreshButton = new TypewriterLabel(false, true);
        refreshButton.setColorCode(colorIndices[4]);
        refreshButton.setDefaultColor();
        refreshButton.setScale(0.5f);
        refreshButton.resetPadding();

        // "Refresh " is 8 characters including the space, so the highlight range from 8 covers
        // only the count. With 5, the range is 8 to 9.
        String complete = "Refresh " + refreshCount;
        refreshButton.setText(complete);
        refreshButton.setHighlightColor(colorIndices[2]);
        refreshButton.setHighlightRange(8, complete.length());
        refreshButton.setPulsing(true);
        // The refresh button stays disabled until the first grid has been built by the reveal
        // callback.
        refreshButton.disabled = true;
        refreshButton.selectListener = new Element.OnSelectListener() {
            @Override
            public void onSelect() {
                // Ignored during a fade or while walkers are moving, so the count only drops when
                // a new grid can actually be dealt.
                if(transitioning || arriving || leaving) return;
                Analytics.logSelectContent("store refresh " + refreshCount);

                // At zero the button only wobbles. For example, the fifth press takes the count
                // from 1 to 0 and stops the pulsing, and every later press just wobbles.
                if(refreshCount <= 0) {
                    refreshCount = 0;
                    refreshButton.wobble(12, 1.0f, 1.2f);
                    return;
                }
                refreshCount -= 1;

                String complete = "Refresh " + refreshCount;
                int[] colorIndices = AmtGame.getColorIndices();
                refreshButton.setText(complete);
                refreshButton.setHighlightColor(colorIndices[2]);
                refreshButton.setHighlightRange(8, complete.length());
                //Deselect the refresh button once no refreshes remain.
                if(refreshCount == 0) refreshButton.setPulsing(false);
                // Sends the current walkers away; draw deals a new grid once none of them is
                // moving.
                setLeaving(true);
            }
        };

        backdrop = new Sparkles(Sparkles.Style.DIM);

        //Set background
        IntArray backgroundColors = new IntArray();
        backgroundColors.add(colorIndices[0]);
        backgroundColors.add(colorIndices[1]);
        backgroundColors.add(colorIndices[2]);
        backgroundColors.add(colorIndices[3]);
        background = new ScrollingBackground(backgroundColors);
        background.reset();
        // Starts the base fade-in and leaves only the refresh button registered for input.
        show();
    }

    @Override
    public final void render(float delta) {
        // Unlike CreditsScreen, input actors are processed here before the frame begins rather
        // than inside draw.
        GameInput.updateActors(delta);

        final boolean useCapture = Renderer.instance.hasEffects();
        if(useCapture)
            Renderer.instance.beginCapture();

        RenderUtils.beginFrame();

        draw(delta);
        if(transitioning)
            updateTransition(delta);

        RenderUtils.endSpriteBatch();

        if(useCapture)
            Renderer.instance.endCapture();
    }

    @Override
    public final void resize(int width, int height) {
        if(hidden) return;
        super.resize(width, height);

        background.reset();

        // A 96-tall white strip placed at 80 below screenHeight, so it reaches 16 past
        // screenHeight. The constructor set its alpha to 0.
        shade.setSize(RenderUtils.screenWidth, 96.0f);
        shade.setPosition(0, RenderUtils.screenHeight - 80);

        backdrop.setSize(RenderUtils.quarterWidth, RenderUtils.quarterHeight);
        backdrop.setPosition(RenderUtils.quarterWidth / 2f, RenderUtils.quarterHeight / 2f);

        // x is half of quarterWidth and is shared by the instruction and the refresh button.
        float x = RenderUtils.quarterWidth / 2;
        instruction.setPosition(x, 16);

        header.setSize(RenderUtils.quarterWidth, 12);
        // The header bar takes the instruction's y so both sit on the same line.
        header.setPosition(RenderUtils.quarterWidth / 2, instruction.getY());

        // Until the grid exists, each resize starts the one-second reveal, and the reveal's finish
        // callback builds the grid. Later resizes only move the fixed elements.
        if(!gridReady) {
            instruction.startReveal(1.0f, new Element.OnFinishListener() {
                @Override
                public void onFinish() {
                    //Set up the walkers.
                    setupGrid(heroTexture);

                    // Starts the arrival: every walker is queued, and draw starts them in batches.
                    setLeaving(false);
                    refreshButton.disabled = false;

                    GameInput.actors.clear();
                    GameInput.actors.add(refreshButton);

                    //Lay the walkers out in a centered grid, then register them for input.
                    float pad_x = (RenderUtils.quarterWidth - 20 * TileGrid.cols) / 2.0f;
                    float pad_y = (RenderUtils.quarterHeight - 20 * TileGrid.rows) / 2.0f;

                    for(int i = 0; i < TileGrid.cols; i++) {
                        for(int j = 0; j < TileGrid.rows; j++) {
                            heroes[i][j].setPosition(i * 20 + pad_x + 8.0f, j * 20 + pad_y + 8.0f + 4.0f);
                        }
                    }

                    for(int i = 0; i < TileGrid.cols; i++) {
                        for(int j = 0; j < TileGrid.rows; j++) {
                            final Walker w = heroes[i][j];
                            GameInput.actors.add(w);
                        }
                    }
                    // Set last, so draw's idle branch only runs once the walkers exist.
                    gridReady = true;
                }
            });
        }

        float y = RenderUtils.quarterHeight - 12;
        refreshButton.setPosition(x, y);
    }

    public final void setupGrid(final com.badlogic.gdx.graphics.Pixmap texture) {
        // Created once and reused on later calls, which is why existing walkers are stripped below
        // rather than replaced.
        if(heroes == null) heroes = new Walker[5][3];

        // Old tiles are disposed and the atlas page reset before TileGrid is rebuilt, and cols,
        // rows and sprites are read only after the rebuild.
        TileGrid.disposeAll();
        Atlases.resetPage(Atlases.PageSize.MEDIUM);
        TileGrid.initWithTexture(texture);

        // tileOffset walks TileGrid.sprites column by column, so the list must hold at least cols
        // times rows sprites.
        int tileOffset = 0;
        for(int i = 0; i < TileGrid.cols; i++) {
            for(int j = 0; j < TileGrid.rows; j++) {
                Walker w = heroes[i][j];
                if(w != null) {
                    //Dispose the walkers here.
                    if(w.controller != null) {
                        // A reused walker has its old controller disposed and its body, animator
                        // and toggle cleared before it is attached to its new sprite.
                        w.controller.dispose();
                        w.controller = null;
                    }
                    if(w.body != null) w.body = null;
                    if(w.animator != null) w.animator = null;
                    w.toggled = false;
                } else {
                    //Create the walkers here
                    w = new Walker();
                    //Make it toggleable.
                    w.toggleable = true;
                    w.alternateFrame = EffectAtlas.pixelRegion;
                    w.active = false;

                }

                final PixelSprite sprite = TileGrid.sprites.get(tileOffset++);
                w.attach(sprite, false);
                // Every walker starts disabled; draw enables it only when its arrival motion ends.
                w.enabled = false;

                heroes[i][j] = w;

                // w may be reassigned within this iteration, so the listener needs its own final
                // reference.
                final Walker captured = w;
                // The listener is replaced on every setupGrid call, so each walker keeps just one.
                w.releaseListener = new Element.OnReleaseListener() {
                    @Override
                    public void onRelease() {
                        //Play a sound.
                        Sounds.playMenu();
                        //Invalidate if transitioning.
                        if(transitioning || arriving || leaving) return;
                        // Only a walker already toggled on goes on to the fade. The menu sound
                        // above plays even when the release is ignored.
                        if(!captured.toggled) return;
                        //Copy the region into a long lived texture.
                        beginTransition(false, 0.0f, new Callback() {
                            @Override
                            public void onComplete() {
                                //Untoggle the body.
                                captured.toggled = false;
                                // Input is reset and both SlotPair slots are emptied before the
                                // next screen is set.
                                GameInput.reset();
                                SlotPair.first = SlotPair.second = null;

                                // The pixmap must be built before dispose(), which disposes the walkers
                                // and heroTexture.
                                com.badlogic.gdx.graphics.Pixmap pixmap = RenderUtils.regionToPixmap(captured.controller.region);

                                // VersusScreen receives the new pixmap, and after this call this
                                // screen only frees its own resources.
                                AmtGame.instance.setScreen(new VersusScreen(pixmap, null, false, true));
                                dispose();
                            }
                        });
                    }
                };
            }
        }
    }
    public final void setLeaving(boolean leaving) {
        // While a phase runs the request is dropped, not queued.
        if(arriving || this.leaving) return;//Wait until finished arriving.
        this.leaving = leaving;
        this.arriving = !leaving;
        // Every walker is queued regardless of its state, then shuffled so they move in random
        // order.
        heroQueue.clear();
        for(int i = 0; i < TileGrid.cols; i++) {
            for(int j = 0; j < TileGrid.rows; j++) {
                heroQueue.add(heroes[i][j]);
            }
        }
        RandomUtil.shuffle(heroQueue);
        // Starting at the 0.2 threshold makes the first batch start on the very next draw call.
        // With delta 0.016 the timer reaches 0.216, wraps to 0.016 and 6 to 12 walkers start.
        spawnTimer = 0.2f;
    }

    @Override
    public final void draw(float delta) {
        background.update(delta);

        header.update(delta);

        instruction.update(delta);
        refreshButton.update(delta);

        if(arriving || leaving) {
            // Remembered before the flags can clear, so the end of a leaving phase can be told
            // apart from the end of an arrival.
            boolean wasLeaving = leaving;
            if(arriving || leaving) {
                final float walkerArriveDelay = 0.2f;
                spawnTimer += delta;
                if(spawnTimer >= walkerArriveDelay) {
                    // The modulo keeps the leftover time, so batches stay about 0.2 s apart even
                    // with uneven frames; at most one batch starts per frame.
                    spawnTimer %= walkerArriveDelay;
                    // A full 5 by 3 grid of 15 walkers empties the queue in two or three batches.
                    final int spawnCount = RandomUtil.randomIntRange(6, 12);
                    for(int i = 0; i < spawnCount; i++) {
                        if(heroQueue.size <= 0) break;
                        Walker w = heroQueue.pop();
                        w.animator.startMotion(leaving);
                    }
                }

                // finished stays true only when no walker is in motion at its check this frame.
                boolean finished = true;
                for(int i = 0; i < TileGrid.cols; i++) {
                    for(int j = 0; j < TileGrid.rows; j++) {

                        Walker w = heroes[i][j];
                        if(w.animator.inMotion) {
                            finished = false;
                            // Moving walkers are updated here and still ones in the else branch,
                            // so every walker updates each frame of a phase.
                            w.update(delta);
                            if(!w.animator.inMotion) {
                                //Walkers that just arrived become selectable.
                                if(leaving) {
                                    w.enabled = false;
                                } else {
                                    w.enabled = true;
                                }
                            }

                        } else
                            w.update(delta);
                    }
                }

                // Clearing both flags together lets setLeaving run again.
                if(finished) {
                    leaving = false;
                    arriving = false;
                }
            }

            //Once the leaving walkers are gone, deal a new grid and let it arrive.
            if(!arriving && !leaving && wasLeaving) {
                // Rebuilds the grid with setupGrid(null) rather than heroTexture, then
                // setLeaving(false) starts the arrival. Input is then re-registered with the
                // refresh button first and every walker after it.
                setupGrid(null);
                setLeaving(false);
                GameInput.actors.clear();
                GameInput.actors.add(refreshButton);
                for(int i = 0; i < TileGrid.cols; i++) {
                    for(int j = 0; j < TileGrid.rows; j++) {
                        Walker w = heroes[i][j];
                        if(w != null)
                            GameInput.actors.add(w);
                    }
                }
            }
        } else if(gridReady) {
            // On idle frames no phase runs, so the walkers just update. Before gridReady, heroes
            // may still be null, and this branch is skipped.
            for(int i = 0; i < TileGrid.cols; i++) {
                for(int j = 0; j < TileGrid.rows; j++) {
                    final Walker w = heroes[i][j];
                    w.update(delta);
                }
            }
        }
    }

    @Override
    public final void show() {
        super.show();
        RenderUtils.offsetX = 0;
        RenderUtils.maxX = -1;
        RenderUtils.cameraX = 0;
        GameInput.actors.clear();
        GameInput.actors.add(refreshButton);
        // Walkers are re-registered only when the base ready flag is true. Otherwise only the
        // refresh button takes input until draw or the reveal callback registers the walkers.
        if(ready) {
            for(int i = 0; i < TileGrid.cols; i++) {
                for(int j = 0; j < TileGrid.rows; j++) {
                    final Walker w = heroes[i][j];
                    GameInput.actors.add(w);
                }
            }
        }
    }

    @Override
    public final void dispose() {
        super.dispose();
        header.dispose();
        refreshButton.dispose();
        instruction.dispose();
        // heroes is null if the grid was never built; in that case only the labels, pixmap and
        // background are freed.
        if(heroes != null) {
            for(int i = 0; i < TileGrid.cols; i++) {
                for(int j = 0; j < TileGrid.rows; j++) {
                    Walker w = heroes[i][j];
                    w.dispose();
                }
            }
            heroes = null;
        }

        //Dispose the texture.
        RenderUtils.disposePixmap(heroTexture);

        background.dispose();
    }

    @Override
    public final void onBack() {
        //Go to the main menu and dispose everything.
        if(transitioning) return;
        // Same fade-out pattern as a hero pick, but the callback opens MainMenuScreen. The guard
        // above keeps a second back press from starting another fade.
        beginTransition(false, 0.0f, new Callback() {
            @Override
            public void onComplete() {
                GameInput.reset();
                AmtGame.instance.setScreen(new MainMenuScreen());
                dispose();
            }
        });
    }
}
