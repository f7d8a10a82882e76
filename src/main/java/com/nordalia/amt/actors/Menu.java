package com.nordalia.amt.actors;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.nordalia.game.GameInput;
import com.nordalia.amt.collections.Format;

public final class Menu implements Disposable {
	public Button panel;
	public Array<TypewriterLabel> items;
	public Array<String> labels;
	public Button dimmer;
	public boolean selected;
	public boolean visible = false;
	public float fadeInTimer = 0f;
	public float fadeOutTimer = 0f;
	public OnItemListener itemListener;
	public OnCloseListener closeListener;

	/**
	 * Every label gets one space each side; ones shorter than the longest go through Format.pad
	 * with that length first. Returns a new array.
	 */
	public static Array<String> padLabels(Array<String> items) {
		int n = 0;
		int right = 0;
		for (n = 0; n < items.size; n++) {
			String s = items.get(n);
			if (right < s.length()) right = s.length();
		}
		Array<String> copy = new Array<String>();
		for (n = 0; n < items.size; n++) {
			String s = items.get(n);
			if (s.length() < right) {
				String replace = " " + Format.pad(s, right) + " ";
				copy.add(replace);
			} else {
				copy.add(" " + s + " ");
			}
		}
		return copy;
	}

	/**
	 * Only acts while visible: 0.5 arms the fade in act().
	 */
	public final void dismiss(OnCloseListener callback) {
		if (visible) {
			closeListener = callback;
			fadeOutTimer = 0.5f;
			return;
		}
	}

	/**
	 * Does nothing unless visible. fadeInTimer runs first; fadeOutTimer counts down only once it is
	 * spent.
	 */
	public final void act(float delta) {
		float value = 1f;
		if (visible) {
			if (fadeInTimer > 0f) {
				fadeInTimer -= delta;
				// fadeInTimer 0.25 gives 0, 0.125 gives 0.5, 0 gives 1; dimmer stays at 30% of
				// panel.
				value = (0.25f - fadeInTimer) / 0.25f;
				if (value < 0f) value = 0f; else if (value > 1f) value = 1f;
				panel.setAlpha(value);
				dimmer.setAlpha(value * 0.3f);
				if (value == 1.0f) {
					for (int n = 0; n < items.size; n++) {
						TypewriterLabel item = items.get(n);
						item.setAlpha(value);
					}
				}
			} else if (fadeOutTimer > 0f) {
				// Exact match catches the first frame after dismiss() set 0.5, hiding the items once.
				if (fadeOutTimer == 0.5f) {
					for (int n = 0; n < items.size; n++) {
						TypewriterLabel item = items.get(n);
						item.setAlpha(0f);
					}
				}
				fadeOutTimer -= delta;
				value = fadeOutTimer / 0.5f;
				if (value < 0f) value = 0f; else if (value > 1f) value = 1f;
				panel.setAlpha(value);
				dimmer.setAlpha(value * 0.3f);
				// At zero the items go to GameInput, visible is cleared and the close listener fires
				// last.
				if (value == 0f) {
					clearItems();
					GameInput.activatePending();
					visible = false;
					fadeOutTimer = 0f;
					if (closeListener != null) closeListener.onClose();
				}
			}
			dimmer.update(delta);
			panel.update(delta);
			for (int n = 0; n < items.size; n++) {
				TypewriterLabel item = items.get(n);
				item.update(delta);
			}
		}
	}

	/**
	 * Takes items and dimmer out of GameInput's input list; the items array itself is kept.
	 */
	public final void clearItems() {
		for (int n = 0; n < items.size; n++) {
			TypewriterLabel item = items.get(n);
			GameInput.removeActor(item);
		}
		GameInput.removeActor(dimmer);
	}

	@Override
	public final void dispose() {
		if (panel != null) panel.dispose();
		if (dimmer != null) dimmer.dispose();
		if (items != null) {
			for (int n = 0; n < items.size; n++) {
				TypewriterLabel item = items.get(n);
				item.dispose();
			}
			items.clear();
		}
	}

	public static interface OnCloseListener {
		public abstract void onClose();
	}

	public static interface OnItemListener {
		public abstract void onItemSelected(int pos, String value);
	}
}
