/*
 * Sends two button events, each with a string map carrying content_type and item_id.
 */
package com.nordalia.game;

import java.util.HashMap;
import java.util.Map;

import mk.gdx.firebase.GdxFIRAnalytics;

/** Wrapper class for Firebase analytics. */
public final class Analytics {
	public static void logSelectContent(String contentId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content_type", "button");
		params.put("item_id", contentId);
		GdxFIRAnalytics.instance().logEvent("select_content", params);
	}

	/**
	 * item_id records which side was picked, as "left" or "right".
	 */
	public static void logPickHero(boolean left) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("content_type", "pick");
		params.put("item_id", left ? "left" : "right");
		GdxFIRAnalytics.instance().logEvent("pick_hero", params);
	}
}
