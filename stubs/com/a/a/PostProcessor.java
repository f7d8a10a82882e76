/*
 * Stand-in for the post-processing library's PostProcessor (no registry serves that library).
 * A small working replacement with only the members Renderer calls: it holds the effects, a
 * ping-pong buffer the scene is captured into, and the clear settings used at capture time.
 */
package com.a.a;

import com.a.a.c.PingPongBuffer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class PostProcessor implements Disposable {
    /** Global switch the caller turns off; kept for the caller, nothing reads it here. */
    public static boolean a;

    /** Ping-pong buffer the scene is captured into. */
    public PingPongBuffer buffer;
    /** Every effect added. */
    public final Array<PostProcessorEffect> effects = new Array<PostProcessorEffect>();
    /** Clear colour, clear bits and clear depth used when a capture starts. */
    public final Color clearColor = new Color(0f, 0f, 0f, 1f);
    public int clearBits = GL20.GL_COLOR_BUFFER_BIT;
    public float clearDepth = 1f;
    /** Whether the processor is enabled, is capturing, and has captured a frame. */
    public boolean enabled = true;
    public boolean capturing;
    public boolean hasCaptured;
    /** Whether the buffers carry depth. */
    public boolean useDepth;
    /** Called before the last effect draws to the screen. */
    public PostProcessorListener listener;
    /** The effects enabled for the current frame. */
    public final Array<PostProcessorEffect> enabledEffects = new Array<PostProcessorEffect>();

    /**
     * The library's constructor also takes alpha-channel and 32-bit flags; this one takes only
     * depth and always builds RGBA8888 buffers at the back-buffer size.
     */
    public PostProcessor(boolean useDepth) {
        this.useDepth = useDepth;
        buffer = new PingPongBuffer(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), useDepth);
    }

    /** Adds an effect to the chain. */
    public void addEffect(PostProcessorEffect effect) {
        effects.add(effect);
    }

    @Override
    public void dispose() {
        disposeAll();
    }

    public void disposeAll() {
        for (PostProcessorEffect effect : effects) effect.dispose();
        effects.clear();
        buffer.dispose();
    }
}
