/*
 * Base for piece types, holding movement tuning in pixel units and a per-instance bag of counts,
 * one per piece kind, rolled at construction. Its factory builds the level entity that matches the
 * concrete subclass. Tuning fields are derived with toPixels and then from each other, so their
 * declaration order matters. Subclasses supply createPlayer.
 */
package com.nordalia.amt.entity;

import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.FloatArray;
import com.nordalia.game.RandomUtil;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.entity2.ItemSpawnA;
import com.nordalia.amt.entity2.ItemSpawnB;
import com.nordalia.amt.entity2.MovingEntity;
import com.nordalia.amt.entity2.PlatformMover;
import com.nordalia.amt.entity2.Player;

public abstract class Tetromino implements Disposable {

    protected Tetromino(int faction) {
        this.faction = faction;

        // Counts are added in PieceKind.values() order, so index i holds the count for kind i+1;
        // totalWeight relies on this alignment.
        bag = new IntArray(PieceKind.values().length);
        int[] values = PieceKind.values();
        for (int i = 0; i < values.length; i++) {
            int pieceKind = values[i];
            int n;
            if (pieceKind == PieceKind.kind1) {
                // kind1 rolls from the highChance table. kind2 and the other kinds double a
                // lowChance roll and subtract 0 or 1 on a coin flip, so a roll of 3 becomes 6 or
                // 5.
                n = RandomUtil.randomWeighted(5, highChance);
            } else if (pieceKind == PieceKind.kind2) {
                n = RandomUtil.randomWeighted(1, lowChance) * 2 - (RandomUtil.randomBoolean() ? 1 : 0);
            } else if (pieceKind == PieceKind.kind10) {
                // weighted sum of the counts rolled so far
                n = totalWeight();
            } else {
                n = RandomUtil.randomWeighted(1, lowChance) * 2 - (RandomUtil.randomBoolean() ? 1 : 0);
            }
            bag.add(n);
        }
    }

    public static final class PieceKind {
        protected PieceKind() {
        }

        public static final int kind1 = 1;
        public static final int kind2 = 2;
        public static final int kind3 = 3;
        public static final int kind4 = 4;
        public static final int kind5 = 5;
        public static final int kind6 = 6;
        public static final int kind7 = 7;
        public static final int kind8 = 8;
        public static final int kind9 = 9;
        public static final int kind10 = 10;

        private static final int[] allKinds = new int[]{kind1, kind2, kind3, kind4, kind5, kind6, kind7, kind8, kind9,
                kind10};

        public static int[] values() {
            return allKinds.clone();
        }
    }

    /**
     * Equivalent to value * 12; for example toPixels(7f) = 84.
     */
    public static float toPixels(float value) {
        return 2.0f * value * 24.0f / 4.0f;
    }

    /**
     * Initializers run in declaration order, so the derived fields below see these values:
     * dropSpeedNormal 84, unitSize 24, gridSpacing 114.144, gravityScale 420.
     */
    public float dropSpeedSlow = toPixels(7.512f);
    public float dropSpeedNormal = toPixels(7f);
    public float dropSpeedFast = toPixels(9f);
    public float dropSpeedMedium = toPixels(7f);

    public float wallKickDistance = toPixels(0.5f);
    public float unitSize = toPixels(2f);
    public float gridSpacing = toPixels(9.512f);
    public float gravityScale = toPixels(35f);
    /**
     * With gravityScale at 420 this is -840.
     */
    public float reverseGravity = -2f * gravityScale;
    public float slideSpeed = -toPixels(3f);
    public float softDropFactor = 0.2f;
    public float hardDropFactor = 0.4f;
    public float comboFactor = 1.2f;
    public float levelFactor = 2.0f;
    public int maxLockCount = 3;
    public float dangerFactor = 2.5f;

    /**
     * Sits 80% of the way from unitSize to dropSpeedNormal: 24 + (84 - 24) * 0.8 = 72.
     */
    public float shadowSpeed = unitSize + (dropSpeedNormal - unitSize) * 0.8f;
    public float rotationSpeed = 720f;

    /**
     * The fast variants scale the base values by 1.5 (fastSpeed 126, fastUnit 36); the slow set
     * keeps unitSize unchanged.
     */
    public float fastSpeed = dropSpeedNormal * 1.5f;
    public float fastUnit = unitSize * 1.5f;
    public float fastSpacing = gridSpacing * 1.5f;

    public float mediumSpeed = dropSpeedNormal * 1.2f;
    public float mediumUnit = unitSize * 1.2f;
    public float mediumSpacing = gridSpacing * 1.2f;

    public float slowSpeed = dropSpeedNormal * 0.8f;
    public float slowUnit = unitSize * 1f;
    public float slowSpacing = gridSpacing * 0.8f;

    public int maxRotations = 8;

    public IntArray bag;
    public boolean isSpinning = false;
    public boolean isHolding = false;
    public boolean isLocked = false;
    public int lastIndex = -1;

    public int defaultKind = EntityKind.NONE;

    public boolean canHold = false;
    public boolean canMove = false;
    public boolean canRotate = false;
    public int faction;
    public static final FloatArray lowChance;
    public static final FloatArray highChance;

    static {
        // Both weight tables are built once, before any instance exists, so the constructor can
        // roll from them.
        lowChance = RandomUtil.geometricWeights(5, 0.8f);
        highChance = RandomUtil.geometricWeights(7, 0.65f);
    }

    /**
     * Chooses the entity from the runtime subclass: PixelSprite and ParticlePiece both get
     * ItemSpawnB, AnimatedActor gets ItemSpawnA, and PlaceholderEntity gets a PlatformMover
     * spawned with the level only. Each entity is reset before spawning, and any other subclass
     * yields null.
     */
    public final MovingEntity createEntity(Level level) {
        MovingEntity entity = null;
        ItemSpawnB spawnB;
        if (this instanceof PixelSprite) {
            spawnB = new ItemSpawnB();
            entity = spawnB;
            spawnB.reset();
            spawnB.spawn(level, this);
        } else if (this instanceof AnimatedActor) {
            ItemSpawnA spawnA = new ItemSpawnA();
            entity = spawnA;
            spawnA.reset();
            spawnA.spawn(level, this);
        } else if (this instanceof ParticlePiece) {
            spawnB = new ItemSpawnB();
            entity = spawnB;
            spawnB.reset();
            spawnB.spawn(level, this);
        } else if (this instanceof PlaceholderEntity) {
            PlatformMover mover = new PlatformMover();
            entity = mover;
            mover.reset();
            mover.spawn(level);
        }
        return entity;
    }

    public abstract Player createPlayer(Level level, int playerIndex);

    /**
     * Weights each count by kind: 25 for kind1, 45 for kind2, 0 for kind10 and 10 otherwise. With
     * kind1 at 2, kind2 at 3 and the seven others at 1, the sum is 50 + 135 + 70 = 255.
     */
    private int totalWeight() {
        int weightSum = 0;
        for (int i = 0; i < bag.size; i++) {
            int count = bag.get(i);
            int pieceKind = PieceKind.values()[i];
            int weight;
            if (pieceKind == PieceKind.kind1) {
                weight = 25;
            } else if (pieceKind == PieceKind.kind2) {
                weight = 45;
            } else if (pieceKind == PieceKind.kind10) {
                weight = 0;
            } else {
                weight = 10;
            }
            weightSum += weight * count;
        }
        return weightSum;
    }

    /**
     * Does nothing at this level.
     */
    @Override
    public void dispose() {
    }
}
