/*
 * Reports a select on the item at index to the menu's item listener, together with menu.labels at
 * that index.
 */
package com.nordalia.amt.actors;

public final class MenuItemSelectHandler implements Element.OnSelectListener {
	final Menu menu;
	final int index;

	public MenuItemSelectHandler(Menu menu, int index) {
		this.menu = menu;
		this.index = index;
	}

	@Override
	public final void onSelect() {
		if (menu.itemListener != null) {
			menu.itemListener.onItemSelected(index, menu.labels.get(index));
		}
	}
}
