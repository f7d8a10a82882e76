/*
 * Keeps two sprite slots, first and second, built from pixmaps, and keeps the TINY atlas page in
 * step with them. createSlot replaces one slot and replacePair replaces both, each disposing any
 * old sprite first. Both then reset the TINY page and rebuild first at index 0 and second at index
 * 1. release disposes and nulls both slots without touching the page.
 */
package com.nordalia.amt.display;

import com.badlogic.gdx.graphics.Pixmap;
import com.nordalia.game.Atlases;
import com.nordalia.amt.entity.PixelSprite;

public final class SlotPair {
    public static PixelSprite first = null;
    public static PixelSprite second = null;

    public static PixelSprite createSlot(Pixmap texture, boolean primary) {
        // Nearest-neighbour filtering and no blending are set on the pixmap before the sprite is
        // built from it.
        texture.setFilter(Pixmap.Filter.NearestNeighbour);
        texture.setBlending(Pixmap.Blending.None);
        PixelSprite slot;
        if (primary) {
            if (first != null) {
                first.dispose();
            }
            first = new PixelSprite(texture, false);
            slot = first;
        } else {
            if (second != null) {
                second.dispose();
            }
            second = new PixelSprite(texture, false);
            slot = second;
        }
        refreshSlots();
        return slot;
    }

    public static void release() {
        if (first != null) {
            first.dispose();
            first = null;
        }
        if (second != null) {
            second.dispose();
            second = null;
        }
    }

    public static void replacePair(Pixmap firstTexture, Pixmap secondTexture) {
        firstTexture.setFilter(Pixmap.Filter.NearestNeighbour); secondTexture.setFilter(Pixmap.Filter.NearestNeighbour);
        firstTexture.setBlending(Pixmap.Blending.None); secondTexture.setBlending(Pixmap.Blending.None);
        if (first != null) {
            first.dispose();
        }
        if (second != null) {
            second.dispose();
        }
        first = new PixelSprite(firstTexture, false);
        second = new PixelSprite(secondTexture, false);
        refreshSlots();
    }

    /**
     * The whole page is reset even when only one slot changed, so both slots are packed again. A
     * null slot is skipped and leaves its index unused.
     */
    private static void refreshSlots() {
        Atlases.resetPage(Atlases.PageSize.TINY);
        if (first != null) {
            first.buildTextures(0, Atlases.PageSize.TINY);
        }
        if (second != null) {
            second.buildTextures(1, Atlases.PageSize.TINY);
        }
    }
}
