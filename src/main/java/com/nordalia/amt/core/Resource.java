package com.nordalia.amt.core;

import com.badlogic.gdx.utils.Disposable;

/**
 * Declares no members of its own; implementors only supply what Disposable declares.
 */
public interface Resource extends Disposable {
}
