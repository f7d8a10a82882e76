package com.nordalia.amt.f.actor.pathing;

import com.badlogic.gdx.utils.Array;
import com.nordalia.game.AmtGame;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.TileList;
import com.nordalia.amt.f.actor.ActorBase;
import com.nordalia.amt.entity2.Player;

// Picks the next input by a time-limited best-first search over simulated copies of the level
public final class PathFinder extends ActorBase{
    PathCache pathCache = new PathCache();
    TileList simulator = new TileList();

    /**
     * playerIndex is both the player index in the level and the slot in PathNode's arrays.
     */
    public PathFinder(int playerIndex) {
        super(playerIndex);
    }

    @Override
    public final void update(Level level) {
        byte result = 0;
        Player player = level.players.get(this.playerIndex);
        if (player.health <= 0) {
            this.flags = 0;
        } else if ((player.powerFlags & (Level.flagShell | Level.flagSpeed)) != 0 || (player.powerFlags & Level.flagBreakable) != 0 && (player.velocityX <= 0.0F || player.velocityY < 0.0F)) {
            this.flags = 14;
        } else {
            this.simulator.copyAround(level, this.playerIndex);
            PathCache cache = this.pathCache;
            TileList simulator = this.simulator;
            int slot = this.playerIndex;
            PathNode.xPositions[slot] = simulator.players.get(0).posX;
            PathNode.lives[slot] = simulator.players.get(0).health;
            // The goal lies 160 units ahead along runDirection, e.g. posX 40 with
            // runDirection -1 gives -120.
            PathNode.deadlines[slot] = PathNode.xPositions[slot] + PathNode.runDirection * 160;
            PathNode.maxDepths[slot] = 0;
            PathNode.childCounts[slot] = 0;
            // Must be set before the root expands, because expand and simulate measure the budget
            // from it.
            PathNode.startTimes[slot] = System.currentTimeMillis();
            cache.nodeQueue.clear();
            PathNode root = new PathNode(simulator, slot);
            Array<PathNode> rootChildren = root.expand();
            for (int i = 0; i < rootChildren.size; i++) {
                PathNode child = rootChildren.get(i);
                child.pathCost = root.pathCost + child.parentOffset - root.parentOffset;
                child.updateTotalCost();
                cache.nodeQueue.offer(child);
            }
            PathNode current = null;
            // Stops when the queue empties or the budget runs out; the answer comes from the last
            // node polled.
            while (cache.nodeQueue.count > 0 && System.currentTimeMillis() - PathNode.startTimes[slot] < AmtGame.version) {
                current = cache.nodeQueue.poll();
                // only expand nodes that kept their health and are not yet far enough ahead
                if (!(current.sprite.health < PathNode.lives[current.slot] || (current.sprite.posX - PathNode.xPositions[current.slot]) * PathNode.runDirection > 80.0F)) {
                    Array<PathNode> children = current.expand();
                    for (int i = 0; i < children.size; i++) {
                        PathNode child = children.get(i);
                        child.pathCost = current.pathCost + child.parentOffset - current.parentOffset;
                        child.updateTotalCost();
                        cache.nodeQueue.offer(child);
                    }
                }
            }
            // current stays null when the root had no children, leaving result 0.
            if (current != null) {
                // walk back to the first step of the path
                while (current.depth != 1 && current.parent != null) {
                    current = current.parent;
                }
                // inputBits holds the action that simulate stored for this first step.
                result = current.sprite.inputBits;
            }
            this.flags = result;
        }
    }

}
