/*
 * Holds the search queue of PathNodes, created with 8192 and ordered by PathNode.COMPARATOR, plus
 * static scroll and frame fields.
 */
package com.nordalia.amt.f.actor.pathing;

import com.nordalia.amt.collections.BinaryHeapQueue;

public final class PathCache {
    static float scrollX = 0.0F;
    static float scrollY = 0.0F;
    static int frame = 0;
    BinaryHeapQueue<PathNode> nodeQueue = new BinaryHeapQueue<PathNode>(8192, PathNode.COMPARATOR);
}
