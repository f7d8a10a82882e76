package com.nordalia.amt.world;

/**
 * One slot of the world; MainGame keeps one per cache page.
 */
public final class Entry {
}
