package com.nordalia.game;

import com.badlogic.gdx.audio.Sound;

public final class Sounds {
	public static Sound portalSound;

	public static Sound menuSound;
	public static Sound loseSound;
	public static Sound clickSound;
	public static Sound pickSound;

	/**
	 * Both play methods do nothing while Settings reports sound disabled.
	 */
	public static void playClick() {
		if (Settings.isSoundEnabled()) {
			Sounds.clickSound.play(0.15f);
		}
	}

	public static void playMenu() {
		if (Settings.isSoundEnabled()) {
			menuSound.play(1.0f);
		}
	}
}
