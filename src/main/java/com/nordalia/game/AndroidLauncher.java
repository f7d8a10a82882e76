/*
 * Starts the game on Android with a wake lock and immersive mode, then has the ad plugin create an
 * interstitial ad once the game is initialized.
 */
package com.nordalia.game;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import mk.gdx.firebase.GdxFIRAdMob;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useWakelock = true;
		config.useImmersiveMode = true;
		initialize(new AmtGame(), config);
		GdxFIRAdMob.instance().onCreateInterstitialAd("ca-app-pub-0000000000000000/0000000000");
	}
}
