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

  public static com.badlogic.gdx.graphics.l batch;

  private boolean blendEnabled;
  public com.a.a.b_2 postProcessor;
  public a blur;
  public b bloom;

  public Renderer() {
    boolean usingFBOSeven = Gdx.a.c() == Application.ApplicationType.b;
    blendEnabled = false;

    postProcessor = new com.a.a.b_2(usingFBOSeven);
    postProcessor.k = this;

    com.a.a.b_2.a = false;

    // Blur runs at quarter resolution. For example, 1280x720 gives 320x180.
    blur = new a((int) (Gdx.b.a() * 0.25f), (int) (Gdx.b.b() * 0.25f));
    bloom = new b(Gdx.b.a(), Gdx.b.b());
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
      Gdx.h.glEnable(3042); // GL_BLEND
      Gdx.h.glBlendFunc(768, 770); // GL_SRC_COLOR, GL_SRC_ALPHA
    }
  }

  @Override
  public final void b() {
    postProcessor.b();
  }

  /**
   * Returns true only when a capture actually started. Only then does endCapture draw effects.
   */
  public final boolean beginCapture() {
    com.a.a.b_2 processor = postProcessor;
    processor.i = false;
    if (processor.g_3 && !processor.h) {
      // collect the enabled effects
      processor.l_2.d();
      for (com.a.a.c_2 effect : processor.c_3) {
        if (effect.a()) {
          processor.l_2.a(effect);
        }
      }
      // With no enabled effects no capture starts, and the scene draws directly.
      if (processor.l_2.b != 0) {
        processor.h = true;
        processor.b_3.b();
        processor.b_3.c();
        if (processor.j_2) {
          Gdx.g.glClearDepthf(processor.f);
        }
        Gdx.g.glClearColor(processor.d.I, processor.d.J, processor.d.K, processor.d.L);
        Gdx.g.glClear(processor.e);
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
      int count = effects.b;
      if (count > 0) {
        Gdx.g.glDisable(2884); // GL_CULL_FACE
        Gdx.g.glDisable(2929); // GL_DEPTH_TEST
        // all effects but the last render into the buffer, the last one to the screen
        if (count > 1) {
          // Each effect but the last feeds the next through the buffer, and the last draws to the
          // screen.
          for (int i = 0; i < count - 1; i++) {
            com.a.a.c_2 effect = (com.a.a.c_2) effects.a(i);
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
        ((com.a.a.c_2) effects.a(count - 1)).a(processor.b_3.i, null);
        Gdx.g.glActiveTexture(33984); // GL_TEXTURE0
      } else {
        Gdx.a.a("PostProcessor", "No post-processor effects enabled, aborting render");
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
