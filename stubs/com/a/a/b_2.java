/*
 * Stand-in for the post-processing library's PostProcessor (no registry serves that library).
 * A small working replacement with only the members Renderer calls: it holds the effects, a
 * ping-pong buffer the scene is captured into, and the clear settings used at capture time.
 */
package com.a.a;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class b_2 implements Disposable {
    /** Global switch the caller turns off; kept for the caller, nothing reads it here. */
    public static boolean a;

    /** Ping-pong buffer the scene is captured into. */
    public com.a.a.c.b b_3;
    /** Every effect added. */
    public final Array<c_2> c_3 = new Array<c_2>();
    /** Clear colour, clear bits and clear depth used when a capture starts. */
    public final Color d = new Color(0f, 0f, 0f, 1f);
    public int e = GL20.GL_COLOR_BUFFER_BIT;
    public float f = 1f;
    /** Whether the processor is enabled, is capturing, and has captured a frame. */
    public boolean g_3 = true;
    public boolean h;
    public boolean i;
    /** Whether the buffers carry depth. */
    public boolean j_2;
    /** Called before the last effect draws to the screen. */
    public d k;
    /** The effects enabled for the current frame. */
    public final Array<c_2> l_2 = new Array<c_2>();

    public b_2(boolean useDepth) {
        j_2 = useDepth;
        b_3 = new com.a.a.c.b(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), useDepth);
    }

    /** Adds an effect to the chain. */
    public void a(c_2 effect) {
        c_3.add(effect);
    }

    @Override
    public void dispose() {
        b();
    }

    public void b() {
        for (c_2 effect : c_3) effect.dispose();
        c_3.clear();
        b_3.dispose();
    }
}
