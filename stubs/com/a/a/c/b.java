/*
 * Stand-in for the post-processing library's ping-pong buffer: two frame buffers, j the source
 * and i the result. The first capture after begin binds the result buffer for the scene; each
 * later capture swaps the two, so the last result becomes the next effect's source.
 */
package com.a.a.c;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;

public class b implements Disposable {
    public FrameBuffer i;
    public FrameBuffer j;
    private boolean first;
    private boolean bound;

    public b(int width, int height, boolean depth) {
        i = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, depth);
        j = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, depth);
    }

    /** Begins a frame. */
    public void b() {
        first = true;
    }

    /** Captures: binds the result buffer the first time, then swaps source and result. */
    public void c() {
        if (first) {
            first = false;
            i.begin();
            bound = true;
        } else {
            FrameBuffer t = i;
            i = j;
            j = t;
        }
    }

    /** Ends the capture. */
    public void d() {
        if (bound) {
            bound = false;
            i.end();
        }
    }

    @Override
    public void dispose() {
        i.dispose();
        j.dispose();
    }
}
