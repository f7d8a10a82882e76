/*
 * Sets up a post-processing chain of a quarter-resolution blur followed by a full-resolution
 * bloom, and drives the PostProcessor's capture and render steps directly through its public
 * fields. A frame calls beginCapture, draws the scene, then calls endCapture; effects enabled when
 * capture starts are the ones that render. Bloom starts disabled, so by default only blur runs,
 * and only when the effect setting is on.
 */
package com.nordalia.game;

import com.a.a.PostProcessor;
import com.a.a.PostProcessorEffect;
import com.a.a.PostProcessorListener;
import com.a.a.a.Bloom;
import com.a.a.a.Blur;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Runs blur then bloom through the post processor. Its beforeRenderToScreen() callback is invoked
 * just before the final effect draws.
 */
public final class Renderer implements PostProcessorListener, Disposable {
  public static Renderer instance;

  public static com.badlogic.gdx.graphics.Texture gradientMap;

  private boolean blendEnabled;
  public PostProcessor postProcessor;
  public Blur blur;
  public Bloom bloom;

  public Renderer() {
    // Depth only on desktop; beginCapture clears depth only when the processor uses it.
    boolean useDepth = Gdx.app.getType() == Application.ApplicationType.Desktop;
    blendEnabled = false;

    postProcessor = new PostProcessor(useDepth);
    postProcessor.listener = this;

    PostProcessor.a = false;

    // Blur runs at a quarter of the screen size, e.g. 1280×720 gives 320×180.
    blur = new Blur((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
    bloom = new Bloom(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    bloom.setIntensity(0.0f);
    bloom.setEnabled(false);

    // addEffect order is render order: with both enabled, blur renders into the buffer and bloom
    // draws to the screen.
    postProcessor.addEffect(blur);
    postProcessor.addEffect(bloom);

    // Blur follows the stored effect setting; Settings.setEffectsEnabled toggles it later.
    if (Settings.isEffectEnabled()) blur.setEnabled(true);
    else blur.setEnabled(false);
  }

  @Override
  public final void beforeRenderToScreen() {
    if (blendEnabled) {
      Gdx.gl20.glEnable(GL20.GL_BLEND);
      Gdx.gl20.glBlendFunc(GL20.GL_SRC_COLOR, GL20.GL_SRC_ALPHA);
    }
  }

  @Override
  public final void dispose() {
    postProcessor.dispose();
  }

  /**
   * Returns true only when capture really started, after which the scene should be drawn and
   * endCapture called; hasCaptured is reset first so endCapture renders nothing after a false
   * return.
   */
  public final boolean beginCapture() {
    PostProcessor processor = postProcessor;
    processor.hasCaptured = false;
    if (processor.enabled && !processor.capturing) {
      // collect the enabled effects
      processor.enabledEffects.clear();
      for (PostProcessorEffect effect : processor.effects) {
        if (effect.isEnabled()) {
          processor.enabledEffects.add(effect);
        }
      }
      // With no enabled effect the buffer is never bound and false is returned.
      if (processor.enabledEffects.size != 0) {
        processor.capturing = true;
        processor.buffer.begin();
        processor.buffer.capture();
        if (processor.useDepth) {
          Gdx.gl.glClearDepthf(processor.clearDepth);
        }
        Gdx.gl.glClearColor(processor.clearColor.r, processor.clearColor.g, processor.clearColor.b,
            processor.clearColor.a);
        // Clears with the processor's own color, depth and bit mask so each frame starts from a
        // blank buffer.
        Gdx.gl.glClear(processor.clearBits);
        return true;
      }
    }
    return false;
  }

  public final void endCapture() {
    PostProcessor processor = postProcessor;
    // Ends the buffer only if beginCapture started it; otherwise hasCaptured stays false and
    // nothing is rendered.
    if (processor.enabled && processor.capturing) {
      processor.capturing = false;
      processor.hasCaptured = true;
      processor.buffer.end();
    }
    if (processor.hasCaptured) {
      Array<PostProcessorEffect> effects = processor.enabledEffects;
      int count = effects.size;
      if (count > 0) {
        // Culling and depth testing are turned off for the effect passes and are not restored
        // here.
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        // all effects but the last render into the buffer, the last one to the screen
        if (count > 1) {
          for (int i = 0; i < count - 1; i++) {
            PostProcessorEffect effect = effects.get(i);
            processor.buffer.capture();
            effect.render(processor.buffer.sourceBuffer, processor.buffer.resultBuffer);
          }
          processor.buffer.end();
        }
        // listener is this renderer, set in the constructor, so beforeRenderToScreen() prepares
        // blending before the final pass.
        if (processor.listener != null) {
          processor.listener.beforeRenderToScreen();
        }
        effects.get(count - 1).render(processor.buffer.resultBuffer, null);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
      } else {
        Gdx.app.log("PostProcessor", "No post-processor effects enabled, aborting render");
      }
    }
  }

  /**
   * Same test beginCapture makes, without changing any state: true when processing is on, no
   * capture is running and at least one effect is enabled.
   */
  public final boolean hasEffects() {
    PostProcessor processor = postProcessor;
    boolean anyEnabled = false;
    for (PostProcessorEffect effect : processor.effects) {
      if (effect.isEnabled()) {
        anyEnabled = true;
        break;
      }
    }
    return processor.enabled && !processor.capturing && anyEnabled;
  }
}
