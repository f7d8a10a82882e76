/*
 * Stand-in for the post-processing library's listener: a() runs just before the last effect
 * draws to the screen.
 */
package com.a.a;

public interface d {
    void a();
}
