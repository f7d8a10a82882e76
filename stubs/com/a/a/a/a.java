/*
 * Stand-in for the post-processing library's blur effect; as a plain stand-in of a renderer it
 * passes the picture through unchanged.
 */
package com.a.a.a;

import com.a.a.c_2;

public class a extends c_2 {
    public a(int width, int height) {
    }
}
