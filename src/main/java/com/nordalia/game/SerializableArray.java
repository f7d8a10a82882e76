/*
 * A libGDX DelayedRemovalArray marked Serializable; the constructors pass through the default or
 * the given initial capacity.
 */
package com.nordalia.game;

import com.badlogic.gdx.utils.DelayedRemovalArray;

import java.io.Serializable;

public final class SerializableArray<T> extends DelayedRemovalArray<T> implements Serializable {
	public SerializableArray() {
		super();
	}

	public SerializableArray(int initialCapacity) {
		super(initialCapacity);
	}
}
