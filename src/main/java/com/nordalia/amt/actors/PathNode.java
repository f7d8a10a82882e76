package com.nordalia.amt.actors;

import com.badlogic.gdx.math.Interpolation;

/**
 * Plain data holder with package-private fields: a delay, a target, a duration, an
 * interpolation and a listener.
 */
public final class PathNode {
   // ------------------------------------------------------------------------
   float delay, x;
   float y, duration;
   Interpolation interpolation;
   Element.OnFinishListener listener;
}
