/*
 * Holds a shared Kryo instance in a public static field that starts null.
 */
package com.nordalia.game;

import com.esotericsoftware.kryo.Kryo;

public final class KryoHolder {
  public static Kryo kryo;
}
