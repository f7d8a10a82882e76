/*
 * Search state for one controller slot. Each node owns a simulated TileList whose first player is
 * the searcher, and expand lists candidate input bytes and simulates each for 8 frames on a new
 * copy to build children. Per-search data sits in static arrays indexed by slot, so allocate must
 * size them first, and xPositions, deadlines and startTimes must be filled before the root is
 * built, since the constructor reads them. A node's cost is parentOffset plus a time-to-goal
 * heuristic.
 */
package com.nordalia.amt.f.actor.pathing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ByteArray;
import com.nordalia.game.AmtGame;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.TileList;
import com.nordalia.amt.entity2.Player;

import java.util.Comparator;

// Node of the best-first search over simulated input sequences
public final class PathNode {
    /**
     * These arrays are shared by every node of a slot, so two searches on the same slot at once
     * would overwrite each other's entries.
     */
    public static float[] xPositions;
    public static float[] deadlines;
    public static int[] lives;
    public static byte[] actions;
    public static int[] maxDepths;
    public static int[] childCounts;
    public static long[] startTimes;
    public static ByteArray[] moveLists;
    public static Array<Array<Vector2>>[] cachedChildren;
    public static ByteArray emptyMoves;
    /**
     * Sorts by totalCost in ascending order; equal costs, and any NaN cost, compare as 0.
     */
    public static final Comparator<PathNode> COMPARATOR = new Comparator<PathNode>() {
        @Override
        public final int compare(PathNode first, PathNode second) {
            float diff = first.totalCost - second.totalCost;
            return diff > 0.0F ? 1 : diff < 0.0F ? -1 : 0;
        }
    };

    /**
     * A value of +1 sets goals ahead in x and selects the forward move lists in expand; any value
     * not above 0 selects the mirrored lists.
     */
    public static int runDirection = 1;
    public PathNode parent = null;
    public int depth;
    public int slot;
    public TileList level;
    public Player sprite;
    public float parentOffset;
    public float heuristic;
    public float pathCost;
    public float totalCost;

    public PathNode(TileList level ,int index) {
        this.parent = null;
        this.depth = 0;
        this.slot = index;
        this.level = level;
        this.sprite = this.level.players.get(0);
        this.parentOffset = this.computeParentOffset();
        this.heuristic = this.computeHeuristic();
        this.pathCost = 0.0F;
        this.totalCost = 0.0F;
        // Counts every node built for this slot, the root included.
        childCounts[this.slot]++;
    }

    private PathNode(TileList level ,PathNode parentNode) {
        this.parent = parentNode;
        this.depth = this.parent.depth + 1;
        this.slot = this.parent.slot;
        // maxDepths records the deepest node built for the slot during this search.
        if (this.depth > maxDepths[this.slot]) {
            maxDepths[this.slot] = this.depth;
        }
        this.level = level;
        this.sprite = this.level.players.get(0);
        this.parentOffset = this.computeParentOffset();
        this.heuristic = this.computeHeuristic();
        this.pathCost = 0.0F;
        this.totalCost = 0.0F;
        childCounts[this.slot]++;
    }

    /**
     * Gives each slot its own reusable ByteArray and leaves cachedChildren and emptyMoves null.
     */
    public static void allocate(int maxEntities) {
        xPositions = new float[maxEntities];
        deadlines = new float[maxEntities];
        actions = new byte[maxEntities];
        maxDepths = new int[maxEntities];
        childCounts = new int[maxEntities];
        startTimes = new long[maxEntities];
        moveLists = new ByteArray[maxEntities];
        lives = new int[maxEntities];
        cachedChildren = null;
        emptyMoves = null;

        for(int idx = 0; idx < maxEntities; idx++) {
            moveLists[idx] = new ByteArray();
        }
    }

    public static void reset() {
    }

    private float computeParentOffset() {
        // Each step adds 0.13333334, the 8 simulated frames of 1/60 s, plus the parent's
        // aiScore minus the child's. For example, aiScore 100 rising to 300 gives a step
        // of 0.13333334 - 200, so raising aiScore makes a path cheaper.
        float value = this.parent != null ? this.parent.parentOffset + 0.13333334F + (this.parent.level.aiScore - this.level.aiScore) : 0.0F;
        return value;
    }

    /**
     * Estimated seconds to the deadline: distance over 0.4 of velocityX plus 0.6 of
     * dropSpeedNormal scaled by runDirection. Distance 160, velocityX 50, dropSpeedNormal 100 and
     * runDirection 1 give 160 / 80 = 2. A blend of zero yields infinity or NaN.
     */
    private float computeHeuristic() {
        float distanceToGoal = deadlines[this.slot] - this.sprite.posX;
        float effectiveSpeed = this.sprite.velocityX * 0.4F + runDirection * this.sprite.kind.dropSpeedNormal * 0.6F;
        float heuristic = distanceToGoal / effectiveSpeed;
        return heuristic;
    }

    /**
     * pathCost must be set first; PathFinder sets it from the difference in parentOffset between
     * child and parent.
     */
    public final void updateTotalCost() {
        this.totalCost = this.pathCost + this.heuristic;
    }

    // Expand this node to generate child nodes (one per possible action)
    public final Array<PathNode> expand() {
        Array<PathNode> children = new Array<>();
        // The slot's move list is reused and reset on each call, so it is fully consumed below
        // before this method returns.
        ByteArray moveList = moveLists[slot];
        if (runDirection > 0) {
            Player p = this.sprite;
			moveList.size = 0;
			// A dead sprite gets no children, which ends that branch of the search.
			if(p.health <= 0){
		        return children;
			}
			// With breakable or speed power only two fixed actions are tried.
			if ((p.powerFlags & (Level.flagBreakable | Level.flagSpeed)) != 0) {
		                moveList.add((byte)6);
		                moveList.add((byte)2);
			} else {
				// An extra jump is offered when landed, while jumpTimer is between 0 and apexTime
				// unless bounced, or with double-jump power when not spinning and velocityY is
				// above termJumpV.
				boolean canDoubleJump = false;
				if (p.landed) {
					canDoubleJump = true;
				} else if (p.jumpTimer > 0.0F && p.jumpTimer < p.gravityCurve.apexTime) {
					canDoubleJump = !p.bounced;
				} else if ((p.powerFlags & Level.flagDoubleJump) != 0 && !p.spinning && p.velocityY > p.gravityCurve.termJumpV) {
					canDoubleJump = true;
				}
				// The action added under canBreak is offered only while stunTimer is not positive.
				boolean canBreak = !(p.stunTimer > 0.0F);
				// If hasFlag(112) is false, the full list is used; otherwise, with hasFlag(32) and
				// hasFlag(16) both false, the list drops the extra-jump action, and with either
				// true only the two alternative actions remain.
				if (!p.hasFlag((byte)112)) {
					moveList.add((byte)2);
					if (canDoubleJump) {
						moveList.add((byte)6);
					}
					if (canBreak) {
						moveList.add((byte)10);
					}
					moveList.add((byte)1);
				} else if (!p.hasFlag((byte)32) && !p.hasFlag((byte)16)) {
					moveList.add((byte)2);
					if (canBreak) {
						moveList.add((byte)10);
					}
					moveList.add((byte)1);
				} else {
					if (canDoubleJump) {
						moveList.add((byte)4);
					}
					if (canBreak) {
						moveList.add((byte)8);
					}
				}
			}

        } else {
            // Mirror of the branch above with the leftward action values; the last two flag cases
            // are swapped but select the same lists.
            Player p = this.sprite;
			moveList.size = 0;
			if(p.health <= 0){
		        return children;
            }

            if ((p.powerFlags & (Level.flagBreakable | Level.flagSpeed)) != 0) {
                moveList.add((byte)5);
                moveList.add((byte)1);
            } else {
				boolean canDoubleJump = false;
				if (p.landed) {
					canDoubleJump = true;
				} else if (p.jumpTimer > 0.0F && p.jumpTimer < p.gravityCurve.apexTime) {
					canDoubleJump = !p.bounced;
				} else if ((p.powerFlags & Level.flagDoubleJump) != 0 && !p.spinning && p.velocityY > p.gravityCurve.termJumpV) {
					canDoubleJump = true;
				}
				boolean canBreak = !(p.stunTimer > 0.0F);
				if (!p.hasFlag((byte)112)) {
					moveList.add((byte)1);
					if (canDoubleJump) {
						moveList.add((byte)5);
					}
					if (canBreak) {
						moveList.add((byte)9);
					}
					moveList.add((byte)2);
				} else if (p.hasFlag((byte)32) || p.hasFlag((byte)16)) {
					if (canDoubleJump) {
						moveList.add((byte)4);
					}
					if (canBreak) {
						moveList.add((byte)8);
					}
				} else {
					moveList.add((byte)1);
					if (canBreak) {
						moveList.add((byte)9);
					}
					moveList.add((byte)2);
				}
			}
        }

        if (moveList.size > 0) {
            // Stops trying further actions once the elapsed milliseconds reach AmtGame.version, so
            // a late expand can return fewer children.
            for(int i = 0; i < moveList.size && System.currentTimeMillis() - startTimes[this.slot] < AmtGame.version; ++i) {
                byte action = moveList.items[i];
                this.simulate(children, action);
            }
        }

        return children;
    }

    /**
     * Each child is 8 fixed 1/60 s updates on a fresh copy, with the action in inputBits; if time
     * runs out mid-run, no child is added.
     */
    private void simulate(Array<PathNode> children, byte action) {
        // actions keeps the last action tried for the slot.
        actions[this.slot] = action;
        TileList simLevel = new TileList();
        // Each child gets a new TileList copied from this node's level, so siblings never share
        // simulated state.
        simLevel.copyAround(this.level, this.slot);
        // The input is set once and held for all 8 frames; PathFinder reads it back from the
        // depth-1 node's sprite.
        simLevel.players.get(0).inputBits = action;
        int depth = 0;

        while(depth < 8) {
            if (System.currentTimeMillis() - startTimes[this.slot] >= AmtGame.version) {
                return;
            }
            simLevel.update(0.016666668F);
            ++depth;
        }

        // The child is built after the run, so its offset and heuristic read the simulated state.
        children.add(new PathNode(simLevel, this));
    }


}
