/*
 * Two ready-made Service objects whose init calls start Firebase: firebaseApp configures the app
 * and analytics logs a single app_start event. Nothing here enforces the order, so the caller must
 * run firebaseApp.init before analytics.init.
 */
package com.nordalia.game;

import java.util.HashMap;
import java.util.Map;

import mk.gdx.firebase.GdxFIRAnalytics;
import mk.gdx.firebase.GdxFIRApp;

/**
 * The platform services a game starts before anything else: the Firebase app, which must be
 * configured first, and the analytics that run on it.
 */
public final class Services {
	public interface Service {
		void init();
	}

	/**
	 * Logs the app start, as AmtGame does once the app is configured.
	 */
	public static final Service analytics = new Service() {
		@Override
		public void init() {
			// Each call builds a fresh parameter map with two fixed key-value pairs and sends it
			// with the event.
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("content_type", "app");
			parameters.put("item_id", "start");
			GdxFIRAnalytics.instance().logEvent("app_start", parameters);
		}
	};

	public static final Service firebaseApp = new Service() {
		@Override
		public void init() {
			GdxFIRApp.instance().configure();
		}
	};
}
