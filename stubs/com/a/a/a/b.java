/*
 * Stand-in for the post-processing library's bloom effect; it keeps its intensity and, as a
 * plain stand-in of a renderer, passes the picture through unchanged.
 */
package com.a.a.a;

import com.a.a.c_2;

public class b extends c_2 {
    public static class Params {
        public float intensity;
    }

    public final Params params = new Params();

    public b(int width, int height) {
    }

    public void a(float intensity) {
        params.intensity = intensity;
    }

    public void setIntensity(float intensity) {
        a(intensity);
    }
}
