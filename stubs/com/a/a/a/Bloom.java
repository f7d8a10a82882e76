/*
 * Stand-in for the post-processing library's bloom effect; it keeps its intensity and, as a
 * plain stand-in of a renderer, passes the picture through unchanged.
 */
package com.a.a.a;

import com.a.a.PostProcessorEffect;

public class Bloom extends PostProcessorEffect {
    public static class Params {
        public float intensity;
    }

    public final Params params = new Params();

    /**
     * Width and height are ignored and nothing is bloomed, unlike the library's bloom.
     */
    public Bloom(int width, int height) {
    }

    public void setIntensity(float intensity) {
        params.intensity = intensity;
    }
}
