/*
 * Base UI actor: a rectangle in world units whose center is its position, carrying touch state,
 * optional listeners and one timed, eased move that update advances each frame. handleTouch turns
 * down and up events into the pressed, released and toggled flags and calls onReset, which
 * subclasses override. runSequence chains moves through the completion listener, so each finished
 * move starts the next queued PathNode; wobble and slideAcross build such queues. Sizes are kept
 * unscaled in width and height and applied to bounds multiplied by scale.
 */
package com.nordalia.amt.actors;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.nordalia.game.RenderUtils;

public class Element implements Disposable {
	public final float touchSlop;
	public Array<PathNode> actions;
	public Rectangle bounds;
	public OnSelectListener selectListener;
	public OnReleaseListener releaseListener;
	public OnPressListener pressListener;
	public Vector2 position;
	public boolean pressed, released;
	public float holdTime;
	public boolean disabled;
	public float scale;
	public float width, height;
	public boolean toggleable;
	public boolean enabled, toggled;
	public float elapsed = 0f, delay = 0f;
	public boolean running = false;
	/**
	 * startX and startY hold the move's destination, and deltaX and deltaY hold the offset from
	 * that destination back to where the move began.
	 */
	float startX = 0f, startY = 0f;
	float deltaX = 0f, deltaY = 0f;
	float duration = 0f;
	Interpolation easing;
	OnFinishListener finishListener;
	OnCompleteListener completeListener;

	public Element() {
		super();
		touchSlop = 0.2f;
		bounds = new Rectangle();
		position = new Vector2();
		pressed = false;
		released = false;
		holdTime = 0f;
		disabled = false;
		scale = 1f;
		width = 0f;
		height = 0f;
		toggleable = false;
		enabled = true;
		toggled = false;
	}

	public final void wobble(int numNodes, float totalDuration, float maxWobbleX) {
		// Example: numNodes 3 and totalDuration 2 give count 4 and 0.5 s per node, visiting x −
		// max, x + max, x − max and then x again.
		if (running) return;
		int count = (numNodes + 1);
		Array<PathNode> nodes = new Array<PathNode>(count);
		float nodeDuration = totalDuration / count;
		float x = getX();
		float y = getY();
		for (int n = 0; n < count - 1; n++) {
			PathNode node = new PathNode();
			node.delay = 0f;
			if (n % 2 == 0) node.x = x - maxWobbleX; else
				node.x = x + maxWobbleX;
			node.y = y;
			node.duration = nodeDuration;
			node.interpolation = Interpolation.linear;
			node.listener = null;
			nodes.add(node);
		}
		PathNode endNode = new PathNode();
		endNode.delay = 0f;
		endNode.x = x;
		endNode.y = y;
		endNode.duration = nodeDuration;
		endNode.interpolation = Interpolation.linear;
		endNode.listener = null;
		nodes.add(endNode);
		runSequence(nodes);
	}

	public final void copyPosition(Vector2 pos) {
		bounds.getCenter(pos);
	}

	public boolean moveTo(float delaySeconds, float x, float y, float dur, Interpolation easing,
			OnFinishListener listener) {
		return moveTo(delaySeconds, x, y, dur,
			easing, listener, null);
	}

	protected boolean moveTo(float delaySeconds, float x, float y, float dur, Interpolation easing,
			OnFinishListener listener, OnCompleteListener onAction) {
		// If a move is running, this returns false and leaves it untouched; otherwise the new move
		// starts from the element's current center.
		if (running) return false;
		finishListener = listener;
		completeListener = onAction;
		delay = delaySeconds;
		elapsed = 0f;
		startX = x;
		startY = y;
		// For example, a current x of 10 and a target of 4 give deltaX = 6.
		deltaX = getX() - startX;
		deltaY = getY() - startY;
		duration = dur;
		this.easing = easing;
		running = true;
		return true;
	}

	public boolean handleTouch(float x, float y, boolean down) {
		if (disabled) return false;
		boolean handled = false;
		boolean touched = false;
		touched = bounds.contains(x, y);
		// Down inside the bounds presses; up outside clears every flag whether or not a press came
		// first; up inside after a press sets released.
		if (!pressed && touched && down) {
			pressed = true;
			released = false;
			holdTime = 0f;
			if (pressListener != null) pressListener.onPress();
			handled = touched;
		} else if (!touched && !down) {
			pressed = false;
			released = false;
			holdTime = 0f;
			onReset();
			handled = touched;
		} else if (pressed && touched && !down) {
			pressed = false;
			released = true;
			holdTime = 0f;
			// The release listener is called only for toggleable elements, right after toggled
			// flips.
			if (toggleable) {
				toggled = !toggled;
				if (releaseListener != null) releaseListener.onRelease();
			}
			onReset();
			handled = touched;
		}
		return handled;
	}

	public void onReset() {}

	@Override
	public void dispose() {
		if (actions != null) {
			actions.clear();
			actions = null;
		}
	}

	/**
	 * Node fields feed moveTo as delay, x, y, duration, interpolation as easing and listener as the
	 * finish listener. Each step takes the head node; an empty or null list ends the chain with
	 * false.
	 */
	protected boolean runSequence(Array<PathNode> nodes) {
		actions = nodes;
		if (actions == null || actions.size <= 0) return false;
		PathNode node = actions.removeIndex(0);
		return moveTo(node.delay, node.x, node.y, node.duration, node.interpolation, node.listener, new OnCompleteListener() {
				@Override
				public final void onComplete() {
					runSequence(actions);
				}
			});
	}

	public void setScale(float s) {
		scale = s;
		setSize(width, height);
	}

	public void update(float delta) {
		if (!running) return;
		elapsed += delta;
		if (elapsed < delay) return;
		if (elapsed >= (delay + duration)) {
			// running is cleared before the listeners run, so a complete listener can start the
			// next move through moveTo.
			running = false;
			setPosition(startX, startY);
			if (finishListener != null) finishListener.onFinish();
			if (completeListener != null) completeListener.onComplete();
		} else {
			float value = elapsed - delay;
			// value runs from 1 down to 0; with a start of 4 and deltaX of 6 under linear easing,
			// halfway gives value 0.5 and x = 7, and the end gives x = 4.
			value = 1 - easing.apply(value / duration);
			float x = startX + deltaX * value;
			float y = startY;
			y += deltaY * value;
			setPosition(x, y);
		}
	}

	public void setPosition(float posx, float posy) {
		// posx and posy name the center, and the bounds corner is derived from it.
		bounds.setPosition(posx - bounds.width/2f, posy - bounds.height/2f);
	}

	// Enters from the right edge, then moves on to x = 0 once the show time has passed. Ignored
	// while a move runs, as wobble is.
	public final void slideAcross(float showTime) {
		if (showTime < 1f || running) return;
		float y = getY();
		setPosition(RenderUtils.quarterWidth, y);
		Array<PathNode> nodes = new Array<PathNode>(2);
		PathNode enterNode = new PathNode();
		enterNode.delay = 0f;
		enterNode.x = RenderUtils.quarterWidth / 2f;
		enterNode.y = y;
		enterNode.duration = 0.5f;
		enterNode.interpolation = Interpolation.circleOut;
		enterNode.listener = null;
		nodes.add(enterNode);
		PathNode exitNode = new PathNode();
		// The exit delay counts from the end of the entry, because moveTo resets elapsed; e.g.
		// showTime 3 gives 0.5 s in, 2 s waiting and 0.5 s out, 3 s in all.
		exitNode.delay = showTime - 1f;
		exitNode.x = 0f;
		exitNode.y = y;
		exitNode.duration = 0.5f;
		exitNode.interpolation = Interpolation.circleIn;
		exitNode.listener = null;
		nodes.add(exitNode);
		runSequence(nodes);
	}

	public final float getX() {
		bounds.getCenter(position);
		return position.x;
	}

	public final float getY() {
		bounds.getCenter(position);
		return position.y;
	}

	public void setSize(float bwidth, float bheight) {
		width = bwidth;
		height = bheight;
		bounds.getCenter(position);
		// The center is kept; e.g. a center of (10, 10) with setSize(14, 14) at scale 1 gives a
		// corner at (3, 3).
		bounds.setPosition(position.x - scale * bwidth / 2f,
			position.y - scale * bheight / 2f);
		bounds.setSize(scale * bwidth, scale * bheight);
	}

	public final boolean isActive() {
		// released stays true after a release until the next press or an up outside the bounds, so
		// an element still counts as active after release.
		return !disabled && (pressed || released);
	}

	public boolean canTouch(float x, float y) {
		return !disabled;
	}

	public static interface OnSelectListener {
		void onSelect();
	}

	public static interface OnReleaseListener {
		void onRelease();
	}

	public static interface OnPressListener {
		void onPress();
	}

	public static interface OnFinishListener {
		void onFinish();
	}

	public static interface OnCompleteListener {
		void onComplete();
	}
}
