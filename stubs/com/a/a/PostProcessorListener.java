/*
 * Stand-in for the post-processing library's listener: beforeRenderToScreen() runs just before the
 * last effect draws to the screen.
 */
package com.a.a;

public interface PostProcessorListener {
    void beforeRenderToScreen();
}
