package com.nordalia.game;

import com.badlogic.gdx.b.b;

public final class Sounds {
	public static b music;

	public static b winSound;
	public static b loseSound;
	public static b clickSound;
	public static b pickSound;

	/**
	 * Both play methods do nothing while Settings reports sound disabled.
	 */
	public static void playClick() {
		if (Settings.isSoundEnabled()) {
			Sounds.music.a(0.15f);
		}
	}

	public static void playWin() {
		if (Settings.isSoundEnabled()) {
			winSound.a(1.0f);
		}
	}
}
