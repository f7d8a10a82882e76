package com.nordalia.amt.battle.background;

/**
 * Base class for a background layer.
 */
public abstract class BackgroundLayer {
	public abstract void update (float timeStep);

	public abstract void setScroll(float speed);
	
	/**
	 * Does nothing by default. WeatherBackground overrides it to regenerate its clouds.
	 */
	public void reset() {
	}
}
