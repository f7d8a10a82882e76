package com.nordalia.game;

import com.a.a.a.a;
import com.a.a.a.b;
import com.a.a.d;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Runs blur then bloom through the post processor. Its a() callback is invoked just before the
 * final effect draws.
 */
public final class Renderer implements d, Disposable {
  public static Renderer instance;

  public static com.badlogic.gdx.graphics.Texture batch;

  private boolean blendEnabled;
  public com.a.a.b_2 postProcessor;
  public a blur;
  public b bloom;

  public Renderer() {
    boolean usingFBOSeven = Gdx.app.getType() == Application.ApplicationType.Desktop;
    blendEnabled = false;

    postProcessor = new com.a.a.b_2(usingFBOSeven);
    postProcessor.k = this;

    com.a.a.b_2.a = false;

    // Blur runs at quarter resolution. For example, 1280x720 gives 320x180.
    blur = new a((int) (Gdx.graphics.getWidth() * 0.25f), (int) (Gdx.graphics.getHeight() * 0.25f));
    bloom = new b(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    bloom.a(0.0f);
    bloom.a(false);

    postProcessor.a(blur);
    postProcessor.a(bloom);

    if (Settings.isEffectEnabled()) blur.a(true);
    else blur.a(false);
  }

  @Override
  public final void a() {
    if (blendEnabled) {
      Gdx.gl20.glEnable(3042); // GL_BLEND
      Gdx.gl20.glBlendFunc(768, 770); // GL_SRC_COLOR, GL_SRC_ALPHA
    }
  }

  @Override
  public final void dispose() {
    postProcessor.dispose();
  }

  /**
   * Returns true only when a capture actually started. Only then does endCapture draw effects.
   */
  public final boolean beginCapture() {
    com.a.a.b_2 processor = postProcessor;
    processor.i = false;
    if (processor.g_3 && !processor.h) {
      // collect the enabled effects
      processor.l_2.clear();
      for (com.a.a.c_2 effect : processor.c_3) {
        if (effect.a()) {
          processor.l_2.add(effect);
        }
      }
      // With no enabled effects no capture starts, and the scene draws directly.
      if (processor.l_2.size != 0) {
        processor.h = true;
        processor.b_3.b();
        processor.b_3.c();
        if (processor.j_2) {
          Gdx.gl.glClearDepthf(processor.f);
        }
        Gdx.gl.glClearColor(processor.d.r, processor.d.g, processor.d.b, processor.d.a);
        Gdx.gl.glClear(processor.e);
        return true;
      }
    }
    return false;
  }

  public final void endCapture() {
    com.a.a.b_2 processor = postProcessor;
    if (processor.g_3 && processor.h) {
      processor.h = false;
      processor.i = true;
      processor.b_3.d();
      com.a.a.c.b buffer = processor.b_3;
    }
    // Set only after a capture ended, so calling endCapture without one draws nothing.
    if (processor.i) {
      Array effects = processor.l_2;
      int count = effects.size;
      if (count > 0) {
        Gdx.gl.glDisable(2884); // GL_CULL_FACE
        Gdx.gl.glDisable(2929); // GL_DEPTH_TEST
        // all effects but the last render into the buffer, the last one to the screen
        if (count > 1) {
          // Each effect but the last feeds the next through the buffer, and the last draws to the
          // screen.
          for (int i = 0; i < count - 1; i++) {
            com.a.a.c_2 effect = (com.a.a.c_2) effects.get(i);
            processor.b_3.c();
            effect.a(processor.b_3.j, processor.b_3.i);
          }
          processor.b_3.d();
        }
        // k is this renderer, set in the constructor, so a() prepares blending before the final
        // pass.
        if (processor.k != null) {
          processor.k.a();
        }
        ((com.a.a.c_2) effects.get(count - 1)).a(processor.b_3.i, null);
        Gdx.gl.glActiveTexture(33984); // GL_TEXTURE0
      } else {
        Gdx.app.log("PostProcessor", "No post-processor effects enabled, aborting render");
      }
    }
  }

  /**
   * Uses the same condition as beginCapture but has no side effects.
   */
  public final boolean hasEffects() {
    com.a.a.b_2 processor = postProcessor;
    boolean anyEnabled = false;
    for (com.a.a.c_2 effect : processor.c_3) {
      if (effect.a()) {
        anyEnabled = true;
        break;
      }
    }
    return processor.g_3 && !processor.h && anyEnabled;
  }
}
