/*
 * A single call, init, that sets up the render cameras and then the input handler, before any
 * screen is constructed.
 */
package com.nordalia.game;

/**
 * The layer texts are shown in: the cameras and sprite batch labels are drawn with, and the input
 * that reaches them. Both must exist before the first screen builds its labels.
 */
public final class Texts {
	public static void init() {
		RenderUtils.initCameras();
		GameInput.initialize();
	}
}
