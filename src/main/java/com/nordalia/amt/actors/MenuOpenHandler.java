package com.nordalia.amt.actors;

/**
 * Forwards a select to Menu.dismiss, which only acts while the menu is visible.
 */
public final class MenuOpenHandler implements Element.OnSelectListener {
	final Menu menu;

	public MenuOpenHandler(Menu menu) {
		this.menu = menu;
	}

	@Override
	public final void onSelect() {
		menu.dismiss(menu.closeListener);
	}
}
