package com.nordalia.amt.actors;

import com.badlogic.gdx.math.Interpolation;

/**
 * Plain data holder with package-private fields: a range, an interpolation and a listener.
 */
public final class PathNode {
   // ------------------------------------------------------------------------
   float minX, minY;
   float maxX, maxY;
   Interpolation interpolation;
   Element.OnFinishListener kind;
}
