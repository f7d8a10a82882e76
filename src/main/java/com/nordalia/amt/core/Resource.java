package com.nordalia.amt.core;

import com.badlogic.gdx.utils.g;

/**
 * Declares no members of its own; implementors only supply what g declares.
 */
public interface Resource extends g {
}
