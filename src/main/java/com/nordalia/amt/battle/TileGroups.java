/*
 * Reports whether a tile type belongs to the horizontal set: true for the thirteen listed types
 * and false for all others.
 */
package com.nordalia.amt.battle;

public abstract class TileGroups {
	public static boolean isHorizontal(TileType type) {
		switch (type) {
		case TopH:
		case CornerLTH:
		case CornerRTH:
		case CenterH:
		case LeftH:
		case RightH:
		case BottomH:
		case CornerLDH:
		case CornerRDH:
		case InnerLDH:
		case InnerLTH:
		case InnerRDH:
		case InnerRTH:
			return true;

		default:
			return false;
		}
	}
}
