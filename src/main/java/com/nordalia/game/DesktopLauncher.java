/*
 * Starts the desktop build: it fills in the window configuration, then hands one of two game
 * objects to the LWJGL3 application, which runs it until the window closes.
 */
package com.nordalia.game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.nordalia.game2.MainGame;

/**
 * Desktop entry point standing in for AndroidLauncher: opens a window and starts AmtGame, or
 * MainGame when given the argument "sandbox". Run it from the assets folder.
 */
public class DesktopLauncher {
	public static void main (String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Pixel AI");
		config.setWindowedMode(960, 512);
		// A phone's display paces frames at 60 Hz; the AI's 8-frame batches rely on it.
		config.setForegroundFPS(60);
		// Only an exact, case-sensitive first argument "sandbox" picks MainGame; no argument or
		// any other one starts AmtGame.
		boolean sandbox = args.length > 0 && args[0].equals("sandbox");
		new Lwjgl3Application(sandbox ? new MainGame() : new AmtGame(), config);
	}
}
