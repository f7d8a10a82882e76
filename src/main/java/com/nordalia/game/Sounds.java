/*
 * Holds static Sound handles, which must be set before the play helpers run. The helpers play only
 * when Settings reports sound enabled: coins at volume 0.15 and the menu at full volume.
 */
package com.nordalia.game;

import com.badlogic.gdx.audio.Sound;

public final class Sounds {
	public static Sound portalSound;

	public static Sound menuSound;
	public static Sound itemGetSound;
	public static Sound coinSound;
	public static Sound explodeSound;

	public static void playCoin() {
		if (Settings.isSoundEnabled()) {
			Sounds.coinSound.play(0.15f);
		}
	}

	public static void playMenu() {
		if (Settings.isSoundEnabled()) {
			menuSound.play(1.0f);
		}
	}
}
