/*
 * A final Level subtype that declares no members of its own.
 */
package com.nordalia.amt.battle;

public final class TileList extends Level {
}
