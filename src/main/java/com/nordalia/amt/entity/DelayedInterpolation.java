package com.nordalia.amt.entity;

import com.badlogic.gdx.math.Interpolation;

public final class DelayedInterpolation extends Interpolation {

    public static final DelayedInterpolation INSTANCE = new DelayedInterpolation();

    @Override
    public final float apply(float alpha) {
        // Holds 0 for the first half, then applies sineOut to the second half rescaled to 0..1.
        // Alpha 0.75 gives sineOut(0.5).
        if (alpha < 0.5) return 0;
        return sineOut.apply(((alpha - 0.5f) * 2f));
    }
}
