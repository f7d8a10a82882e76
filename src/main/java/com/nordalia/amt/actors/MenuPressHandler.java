/*
 * On press, turns pulsing on for the item that is the target and off for every other item in
 * menu.items.
 */
package com.nordalia.amt.actors;

public final class MenuPressHandler implements Element.OnPressListener {
	final Menu menu;
	final TypewriterLabel target;

	public MenuPressHandler(Menu menu, TypewriterLabel target) {
		this.menu = menu;
		this.target = target;
	}

	@Override
	public final void onPress() {
		for (int n = 0; n < menu.items.size; n++) {
			TypewriterLabel item = menu.items.get(n);
			if (item != target) item.setPulsing(false); else item.setPulsing(true);
		}
	}
}
