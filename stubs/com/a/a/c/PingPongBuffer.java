/*
 * Stand-in for the post-processing library's ping-pong buffer: two frame buffers, the source
 * and the result. The first capture after begin binds the result buffer for the scene; each
 * later capture swaps the two, so the last result becomes the next effect's source.
 */
package com.a.a.c;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

public class PingPongBuffer implements Disposable {
    public FrameBuffer resultBuffer;
    public FrameBuffer sourceBuffer;
    private boolean first;
    private boolean bound;

    public PingPongBuffer(int width, int height, boolean depth) {
        resultBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, depth);
        sourceBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, depth);
    }

    /** Begins a frame. */
    public void begin() {
        first = true;
    }

    /** Captures: binds the result buffer the first time, then swaps source and result. */
    public void capture() {
        if (first) {
            first = false;
            resultBuffer.begin();
            bound = true;
        } else {
            // This swaps references only and binds nothing, unlike the library's ping-pong buffer,
            // which ends the bound buffer and begins the other on each capture.
            FrameBuffer t = resultBuffer;
            resultBuffer = sourceBuffer;
            sourceBuffer = t;
        }
    }

    /** Ends the capture. */
    public void end() {
        if (bound) {
            bound = false;
            resultBuffer.end();
        }
    }

    @Override
    public void dispose() {
        resultBuffer.dispose();
        sourceBuffer.dispose();
    }
}
