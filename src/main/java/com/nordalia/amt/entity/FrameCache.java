/*
 * Keeps a list of CachedFrame objects in one static instance. init must run before get, size or
 * add, and calling it again disposes the old frames first. dispose and disposeAll dispose every
 * frame and empty the list but keep the instance.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.utils.Array;

public class FrameCache {
    public Array<CachedFrame> frames;
    public static FrameCache instance;

    public static void init() {
        if (instance != null) {
            disposeAll();
        }
        instance = new FrameCache();
        instance.frames = new Array<CachedFrame>();
    }

    public static void dispose() {
        disposeAll();
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public static CachedFrame get(int index) {
        return index >= 0 && index < instance.frames.size ? instance.frames.get(index) : null;
    }

    public static int size() {
        return instance.frames.size;
    }

    public static void add(CachedFrame frame) {
        instance.frames.add(frame);
    }

    public static void disposeAll() {
        if (instance != null) {
            for (int i = 0; i < instance.frames.size; i++) {
                instance.frames.get(i).dispose();
            }
            instance.frames.clear();
        }
    }
}
