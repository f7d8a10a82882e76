/*
 * Holds a side-scrolling tile level. Static grids of tile types, tetromino cells and occupancy are
 * shared by every instance, and each instance keeps its own lists of players, enemies, shots and
 * creatures, plus an optional mount. While running is set, update advances these groups in a fixed
 * order: enemy shots, player shots, enemies, the mount, creature-versus-enemy contacts, then
 * players. Contacts are resolved through collisionSide and overlapsTile, and each hit goes through
 * applyHit. applyUpdates and copyAround rebuild this level's lists from another Level by cloning,
 * using a source-to-copy cache so that creatures and attached effects point at the copies;
 * copyAround keeps only what lies near one player. The visited set packs cell coordinates into
 * ints, and getTile reports visited bricks as empty.
 */
package com.nordalia.amt.battle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.nordalia.game.SerializableArray;
import com.nordalia.amt.collections.IntSet;
import com.nordalia.amt.entity.EntityKind;
import com.nordalia.amt.entity.Faction;
import com.nordalia.amt.entity.HitEvent;
import com.nordalia.amt.entity.Tetromino;
import com.nordalia.amt.f.actor.ActorBase;
import com.nordalia.amt.f.actor.pathing.PathNode;
import com.nordalia.amt.entity2.Actor;
import com.nordalia.amt.entity2.AttachedEffect;
import com.nordalia.amt.entity2.BonusSpawner;
import com.nordalia.amt.entity2.MovingEntity;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.entity2.Player;
import com.nordalia.amt.entity2.TileMover;
import com.nordalia.amt.entity2.WalkingEnemy;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * dispose and reset are empty in this class, so pooling or disposing a Level releases or clears
 * nothing by itself.
 */
public class Level implements Disposable, Pool.Poolable, Cloneable {
    /**
     * Grid size is static, so every Level instance reads the same width and height. The width
     * constructor overwrites these together with tiles, cells and occupied, which replaces the
     * grid for all instances at once.
     */
    public static int levelWidth, levelHeight;
    public static TileType[][] tiles;
    public static Tetromino[][] cells;
    public static boolean[][] occupied;
    public static int introColumns = 0;
    public static int finishColumns = 0;
    /**
     * Addition binds tighter than shift, so each flag is 1 << (kind - 1). A kind value of 1 gives
     * the value 1, and a kind value of 3 gives 4. The flags are tested against player.powerFlags.
     */
    public static int flagStanding = 1 << BonusSpawner.BonusKind.kind1-1;
    public static int flagSpeed = 1 << BonusSpawner.BonusKind.speed-1;
    public static int flagHurts = 1 << BonusSpawner.BonusKind.kind3-1;
    public static int flagBreakable = 1 << BonusSpawner.BonusKind.kind4-1;
    public static int flagSlowTime = 1 << BonusSpawner.BonusKind.slowTime-1;
    public static int flagHeart = 1 << BonusSpawner.BonusKind.heart-1;
    public static int flagDoubleJump = 1 << BonusSpawner.BonusKind.doubleJump-1;
    public static int flagStomp = 1 << BonusSpawner.BonusKind.kind8-1;
    public static int flagFire = 1 << BonusSpawner.BonusKind.kind9-1;
    public static int flagFireball = 1 << BonusSpawner.BonusKind.fireball-1;
    public static int flagIceball = 1 << BonusSpawner.BonusKind.iceball-1;
    public static int flagCoins = 1 << BonusSpawner.BonusKind.coins-1;
    public static int flagShell = 1 << BonusSpawner.BonusKind.kind13-1;
    public static int flagLadder = 1 << BonusSpawner.BonusKind.kind14-1;
    /**
     * In collidePlayer, any of these power bits stops an enemy contact from hurting the player and
     * knocks or stomps the enemy instead. It also protects the player from a placeholder-faction
     * actor.
     */
    public static int solidMask = flagSpeed | flagBreakable | flagShell;
    public static int hazardMask = flagDoubleJump | flagIceball | flagFireball;
    public static int bumpMask = flagSpeed | flagBreakable;
    public static int enemyMask = flagSpeed | flagDoubleJump | flagFireball | flagIceball;
    public static int groundMask = flagBreakable;
    public static int topMask = flagBreakable;
    public static int stompMask = flagBreakable | flagIceball;
    public static int fallMask = flagBreakable | flagFireball;
    /**
     * Gates update: while this is false, update returns without moving or colliding anything. The
     * width constructor sets it to false.
     */
    public static boolean running = false;
    public static float contactY = 0.0f;
    public static float contactX = 0.0f;
    public static byte[] lookupTable = new byte[256];
    /**
     * Indexed by TileType ordinal. Value 1 is read by isSolid and value 2 by isBreakable, so an
     * entry of 0 is neither, 1 is solid only and 2 is breakable only.
     */
    public static int[] tileFlags = {
            0,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            1,
            1,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            1,
            0,
            0,
            0,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            2,
            0,
            0,
            0,
            0
    };
    /**
     * Sorts ascending by posX. Equal positions, and any pair involving NaN, compare as 0 because
     * neither strict test passes.
     */
    public static final Comparator<PhysicsEntity> xOrder = new Comparator() {
        @Override
        public final int compare(Object object, Object object2) {
            PhysicsEntity physicsentity = (PhysicsEntity)object;
            PhysicsEntity physicsentity1 = (PhysicsEntity)object2;
            float f = physicsentity.posX - physicsentity1.posX;
            if (f > 0.0F) {
                return 1;
            }
            return f < 0.0F ? -1 : 0;
        }
    };
    public static int lastCellX = -1;
    public static int lastCellY = -1;
    public static int spawnX = -1;
    public static int spawnY = -1;
    /**
     * Per-instance lists. After the no-argument constructor they stay null until applyUpdates or
     * copyAround assigns them.
     */
    public SerializableArray<MovingEntity> enemies;
    /**
     * An optional extra enemy that update steps and collides separately from enemies; null means
     * there is none.
     */
    public WalkingEnemy mount;
    /**
     * Holds keys written by markCell, markTile and markPlayerCell. getTile uses it to hide visited
     * bricks, and isVisited reads it.
     */
    public IntSet visited;
    /**
     * sortPlayers sets these to the indices of the largest and second-largest posX. applyUpdates
     * and copyAround copy only leadIndex from the source.
     */
    public int leadIndex = 0;
    public int secondIndex = 1;
    /**
     * Rises by 0.01 each time a player lands on a dashing rotatable actor in collidePlayer. Both
     * copy methods copy it from the source.
     */
    public float aiScore = 0.0F;
    /**
     * Counts down by the real delta in update and can end slightly below zero on the last slowed
     * step. Both copy methods copy it from the source.
     */
    public float slowTimeLeft = 0.0F;
    public SerializableArray<Player> players;
    public SerializableArray<TileMover> playerShots;
    public SerializableArray<TileMover> enemyShots;
    public SerializableArray<Actor> creatures;

    /**
     * Leaves every instance field at its default, so the lists, visited and mount are null. update
     * and the mark methods need applyUpdates or copyAround to have filled them first.
     */
    public Level() {
    }

    /**
     * The height is fixed at 15 rows. The loops fill every tile with None, every cell with null
     * and every occupancy flag with false, so getTile never sees a null tile from a fresh grid.
     */
    public Level(int width) {
        levelWidth = width;
        levelHeight = 15;
        running = false;
        tiles = new TileType[width][levelHeight];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < levelHeight; y++)
                tiles[x][y] = TileType.None;

        }

        cells = new Tetromino[width][levelHeight];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < levelHeight; y++)
                cells[x][y] = null;

        }

        occupied = new boolean[width][levelHeight];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < levelHeight; y++)
                occupied[x][y] = false;

        }

        players = new SerializableArray();
        enemies = new SerializableArray();
        playerShots = new SerializableArray();
        enemyShots = new SerializableArray();
        creatures = new SerializableArray();
        visited = new IntSet();
    }

    /**
     * Clones each source entity, points the clone's world at this level and records source to
     * clone in cache, which later resolves creatures and attached effects. Every element must be a
     * PhysicsEntity or the cast throws. A clone failure propagates to the caller, whose catch ends
     * the copy early.
     */
    private <T> SerializableArray<T> copyEntities(SerializableArray<T> sources, ObjectMap<Object, Object> cache) throws CloneNotSupportedException {
        SerializableArray<T> copies = new SerializableArray<>(sources.size);
        for (int i = 0; i < sources.size; i++) {
            PhysicsEntity src = (PhysicsEntity) sources.get(i);
            PhysicsEntity dst = (PhysicsEntity) src.clone();
            dst.world = this;

            copies.add((T) dst);
            cache.put(src, dst);
        }
        return copies;
    }

    /**
     * Writes outside the grid are dropped without any error, unlike reads through getCell and
     * isOccupied, which clamp.
     */
    public static void setTile(int x, int y, TileType type) {
        if (x >= 0 && y >= 0 && x < levelWidth && y < levelHeight)
            tiles[x][y] = type;
    }

    public static void setCell(int x, int y, Tetromino cell) {
        if (x >= 0 && y >= 0 && x < levelWidth && y < levelHeight)
            cells[x][y] = cell;
    }

    /**
     * Called when a dashing actor is landed on and from removeEnemy. It changes only creatures,
     * not enemies.
     */
    private void removeCreature(Actor actor) {
        creatures.removeValue(actor, true);
    }

    /**
     * Resolves one player-against-actor contact. The result is false when the contact is skipped
     * or turned into a kick: a dead or cooling-down actor, no overlap, a spin attack, an
     * invulnerable actor on a bottom or side contact, a dying actor set dashing, or a cooling-down
     * player. Otherwise the result is true.
     */
    private boolean collidePlayer(Player player, Actor actor) {
        boolean result = true;
        if (actor.health <= 0)
            result = false;
        else if (actor.cooldown > 0.0F) {
            result = false;
        } else {
            // side is computed with the player as the first box. LEFT therefore means the player's
            // posX is the smaller one, RIGHT the larger, and TOP or BOTTOM come from the vertical
            // offset as collisionSide measures it.
            int side;
            // A saber player spinning in its locked state (state equal to kind.maxLockCount) hits
            // an actor whose box lies within radius 8 of the player's box center. The contact
            // returns false whether or not that circle touched.
            if (player.kind.defaultKind == EntityKind.SABER && player.spin != 0.0F && player.state == player.kind.maxLockCount) {
                if (overlapsTile(player.posX, player.posY - player.height / 2f, 8F, actor))
                    applyHit(actor, HitEvent.SPIN);
                result = false;
            } else if ((side = collisionSide(player, actor)) == Collision.NONE)
                result = false;
            else if (actor.kind.faction == Faction.PLACEHOLDER) {
                // A placeholder-faction actor hurts any unpowered player on contact from any side
                // and is never hit back.
                if ((player.powerFlags & solidMask) == 0)
                    applyHit(player, HitEvent.HURT);
            } else if ((player.powerFlags & solidMask) != 0) {
                // Powered contact knocks the actor away from the side that was hit. The breakable
                // power also sets smashTimer to 0.25 and adds 0.25 to the power timer.
                if ((player.powerFlags & flagBreakable) != 0) {
                    player.smashTimer = 0.25f;
                    player.powerTimer += 0.25f;
                }
                // The knock direction follows the side: a player on the actor's left pushes it
                // right, a player on its right pushes it left, and a TOP or BOTTOM contact stomps
                // it.
                if (side == Collision.LEFT)
                    applyHit(actor, HitEvent.KNOCK_RIGHT);
                else if (side == Collision.RIGHT)
                    applyHit(actor, HitEvent.KNOCK_LEFT);
                else
                    applyHit(actor, HitEvent.STOMP);
            } else if (side == Collision.TOP) {
                // Only a positive vertical velocity counts as a landing. Otherwise the TOP contact
                // does nothing and still returns true.
                if (player.velocityY > 0.0F) {
                    // There are three outcomes for a rotatable actor. A dashing one is halted,
                    // given 0.3 s of invulnerability, dropped from creatures and adds 0.01 to
                    // aiScore. A dying one is set dashing away from the player. Any other one is
                    // asked to die, and the player bounces only if die() returns true.
                    if (actor.kind.canRotate) {
                        if (actor.dashing) {
                            player.jump();
                            if (actor.dashing) {
                                actor.dashing = false;
                                actor.velocity = 0.0F;
                                actor.accel = 0.0F;
                                actor.velocityX = 0.0F;
                                actor.invulnTimer = 0.3f;
                                // Uses actor.world rather than this, so the actor leaves the
                                // creatures list of the level it belongs to.
                                actor.world.removeCreature(actor);
                                actor.world.aiScore += 0.01F;
                            }
                        } else if (actor.dying) {
                            player.jump();
                            // Once invulnTimer has expired, a player with the greater posX sends
                            // the actor in direction -1; otherwise the direction is +1, including
                            // at equal positions.
                            if (actor.invulnTimer <= 0.0F)
                                actor.dash(player.posX > actor.posX ? -1 : 1);
                        } else if (actor.die()) {
                            player.jump();
                        }
                    } else {
                        applyHit(actor, HitEvent.STOMP);
                        player.jump();
                    }
                }
            } else if (side == Collision.BOTTOM) {
                // An invulnerable actor touching the player's bottom side does nothing and returns
                // false. Otherwise the player receives HURT.
                if (actor.invulnTimer > 0.0F)
                    result = false;
                else if (!applyHit(player, HitEvent.HURT))
                    ;
            } else if (side == Collision.LEFT || side == Collision.RIGHT)
                if (actor.invulnTimer > 0.0F)
                    result = false;
                else if (actor.dying && !actor.dashing) {
                    // A dying, non-dashing actor touched from the side is set dashing in the
                    // player's direction. The player gets a 0.3 s hurtTimer unless one is already
                    // running. Otherwise an unguarded side contact gives the player KNOCK_LEFT for
                    // LEFT and KNOCK_RIGHT for RIGHT.
                    if (!(player.hurtTimer > 0.0F))
                        player.hurtTimer = 0.3f;
                    actor.dash(player.dir);
                    result = false;
                } else if (player.cooldown > 0.0F)
                    result = false;
                else if (side == Collision.LEFT)
                    applyHit(player, HitEvent.KNOCK_LEFT);
                else
                    applyHit(player, HitEvent.KNOCK_RIGHT);
        }
        return result;
    }

    /**
     * Always returns false. On overlap the actor receives PROJECTILE and the shot is consumed.
     */
    private boolean collideShot(TileMover shot, Actor actor) {
        // A cooling-down actor lets the shot through untouched, so the shot can still hit later
        // entries in the same loop.
        if (actor.cooldown > 0.0F)
            return false;
        if (collisionSide(shot, actor) == Collision.NONE)
            return false;
        applyHit(actor, HitEvent.PROJECTILE);
        shot.consume();
        return false;
    }

    /**
     * Returns true only when other is dashing and overlapping. Both are then knocked apart by x, and
     * both are hurt if x is equal. A non-dashing other is knocked in actor's direction: dir 1 gives
     * KNOCK_RIGHT.
     */
    private boolean collideCreatures(Actor actor, Actor other) {
        boolean result = false;
        if (actor == other)
            result = false;
        else if (other.cooldown > 0.0F)
            result = false;
        else if (other.health <= 0)
            result = false;
        else if (collisionSide(actor, other) == Collision.NONE)
            result = false;
        else if (other.dashing) {
            if (actor.posX < other.posX) {
                applyHit(actor, HitEvent.KNOCK_LEFT);
                applyHit(other, HitEvent.KNOCK_RIGHT);
            } else if (actor.posX > other.posX) {
                applyHit(actor, HitEvent.KNOCK_RIGHT);
                applyHit(other, HitEvent.KNOCK_LEFT);
            } else {
                applyHit(actor, HitEvent.HURT);
                applyHit(other, HitEvent.HURT);
            }
            result = true;
        } else if (actor.dir == 1)
            applyHit(other, HitEvent.KNOCK_RIGHT);
        else
            applyHit(other, HitEvent.KNOCK_LEFT);
        return result;
    }

    public static void resetStatic() {
    }

    /**
     * Out-of-range coordinates clamp to the nearest edge cell, so with 15 rows (-3, 20) reads
     * cells[0][14]. The grid must already exist, so the width constructor must have run.
     */
    public static Tetromino getCell(int x, int y) {
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        if (y >= levelHeight)
            y = levelHeight - 1;
        if (x >= levelWidth)
            x = levelWidth - 1;
        return cells[x][y];
    }

    /**
     * Uses the same edge clamping as getCell, but reads occupied.
     */
    public static boolean isOccupied(int x, int y) {
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        if (y >= levelHeight)
            y = levelHeight - 1;
        if (x >= levelWidth)
            x = levelWidth - 1;
        return occupied[x][y];
    }

    // Classifies the overlap of two boxes by the diagonals of their combined extent; NONE if they do not overlap.
    public int collisionSide(PhysicsEntity a, PhysicsEntity b) {
        // Boxes are centered at posX and at posY - height/2. reachX and reachY are the summed half
        // extents, so boxes whose edges just touch (|dx| equal to reachX) still count as
        // overlapping.
        int side = 0;
        float reachX = a.halfWidth + b.halfWidth;
        float reachY = (a.height + b.height) / 2.0F;
        float dx = a.posX - b.posX;
        float dy = a.posY - a.height / 2.0F - (b.posY - b.height / 2.0F);
        if (Math.abs(dx) <= reachX && Math.abs(dy) <= reachY) {
            // Cross-multiplying compares dy/reachY with dx/reachX without dividing, so the side
            // depends on which normalized offset dominates. With reachX=8, reachY=16, dx=4, dy=12,
            // scaledDy=96 and scaledDx=64, so the result is BOTTOM. A tie on a diagonal
            // (scaledDy == scaledDx) falls through to RIGHT or TOP.
            float scaledDy = reachX * dy;
            float scaledDx = reachY * dx;
            if (scaledDy > scaledDx) {
                if (scaledDy > -scaledDx)
                    side = Collision.BOTTOM;
                else
                    side = Collision.LEFT;
            } else if (scaledDy > -scaledDx)
                side = Collision.RIGHT;
            else
                side = Collision.TOP;
        } else
            side = Collision.NONE;
        return side;
    }

    /**
     * Unlike getCell, any row at or past levelHeight reads as Center instead of clamping, while
     * columns do clamp. For example, if tiles[3][5] is BrickQuest and markCell(3, 5) was called,
     * getTile(3, 5) returns None, so isSolid and isBreakable read the None entry.
     */
    public TileType getTile(int x, int y) {
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        TileType tile;
        if (y >= levelHeight) {
            tile = TileType.Center;
        } else {
            if (x >= levelWidth)
                x = levelWidth - 1;
            tile = tiles[x][y];
            if ((tile == TileType.BrickNormal
                    || tile == TileType.BrickQuest
                    || tile == TileType.BrickSlide
                    || tile == TileType.BrickIce) && isVisited(x, y))
                tile = TileType.None;
        }
        return tile;
    }

    @Override
    public final void reset() {
    }

    /**
     * The group order matters. Shots move and trade hits before enemies move, creatures test
     * enemies after the enemies and mount have moved, and players move last, so their contact
     * tests see every other group's new positions from the same call.
     */
    public void update(float delta) {
        if (running) {
            // While slowTimeLeft is positive, most updates run at a quarter step while slowTimeLeft
            // counts down by the full delta: a 0.016 delta becomes 0.004.
            float scaledDelta = delta;
            if (slowTimeLeft > 0.0F) {
                slowTimeLeft -= delta;
                scaledDelta = delta / 4F;
            }
            // Live enemy shots update, then trade consume() with overlapping live player shots.
            // AttachedEffect instances never receive consume() from another entry.
            enemyShots.begin();
            for (int i1 = 0; i1 < enemyShots.size; i1++) {
                TileMover tilemover = enemyShots.get(i1);
                // A dead shot that is not an effect goes to updateEnemyShot, which in this class
                // removes it. A dead AttachedEffect is removed directly.
                if (tilemover.health <= 0) {
                    if (tilemover instanceof AttachedEffect)
                        removeEnemyShot(tilemover);
                    else
                        updateEnemyShot(tilemover, scaledDelta);
                } else if (canPass(tilemover)) {
                    removeEnemyShot(tilemover);
                } else {
                    tilemover.update(scaledDelta);
                    // The trade loop keeps going after the enemy shot is consumed. One enemy shot
                    // can therefore consume every live player shot it overlaps in a single step.
                    if (tilemover.health > 0)
                        if (tilemover instanceof AttachedEffect)
                            ;
                        else
                        for (int k1 = 0; k1 < playerShots.size; k1++) {
                            TileMover e = playerShots.get(k1);
                            if (e.health <= 0)
                                continue;
                            if (collisionSide(tilemover, e) == Collision.NONE)
                                continue;
                            tilemover.consume();
                            if (e instanceof AttachedEffect)
                                continue;
                            e.consume();
                        }

                    // Health is checked again after the trade, so the player test runs only while
                    // the shot's health is still positive.
                    if (tilemover.health > 0)
                        for (int l1 = 0; l1 < players.size; l1++) {
                            Player player = players.get(l1);
                            if (player.health <= 0)
                                continue;
                            if (player.cooldown > 0.0F)
                                continue;
                            if (collisionSide(tilemover, player) == Collision.NONE)
                                continue;
                            applyHit(player, HitEvent.HURT);
                            // A plain shot is consumed by the first player it hurts and stops
                            // there. An AttachedEffect keeps going and can hurt every overlapping
                            // player that is not cooling down.
                            if (tilemover instanceof AttachedEffect)
                                continue;
                            tilemover.consume();
                            break;
                        }
                }
            }

            enemyShots.end();
            playerShots.begin();
            for (int j1 = 0; j1 < playerShots.size; j1++) {
                TileMover tilemover1 = playerShots.get(j1);
                if (tilemover1.health <= 0) {
                    if (tilemover1 instanceof AttachedEffect)
                        removePlayerShot(tilemover1);
                    else
                        updatePlayerShot(tilemover1, scaledDelta);
                } else if (canPass(tilemover1)) {
                    removePlayerShot(tilemover1);
                } else {
                    // Player shots step with the unscaled delta, unlike the other groups.
                    tilemover1.update(delta);
                    // Each live player shot is offered to every enemy, then to the mount.
                    // collideShot consumes it on a hit, but the loop does not stop, so later
                    // enemies are still tested against it.
                    for (int i2 = 0; i2 < enemies.size; i2++)
                        collideShot(tilemover1, enemies.get(i2));

                    if (mount != null)
                        collideShot(tilemover1, mount);
                }
            }

            playerShots.end();
            enemies.begin();
            for (int k2 = 0; k2 < enemies.size; k2++) {
                MovingEntity movingentity = enemies.get(k2);
                // canPass is checked before health here, unlike in the shot loops. A dead enemy
                // goes to updateEnemy, which in this class removes it from enemies and creatures
                // and removes its attached effect from enemyShots.
                if (canPass(movingentity)) {
                    removeEnemy(movingentity);
                } else if (movingentity.health <= 0) {
                    updateEnemy(movingentity, scaledDelta);
                } else {
                    movingentity.update(scaledDelta);
                }
            }

            enemies.end();
            // A dead mount goes to updateMount, which in this class only calls the empty setMount,
            // so the dead mount stays assigned.
            if (mount != null) {
                if (mount.health <= 0)
                    updateMount(mount, scaledDelta);
                else
                    mount.update(scaledDelta);
            }
            // An actor stops checking enemies at the first collideCreatures that returns true,
            // which only happens against a dashing enemy.
            creatures.begin();
            for (int i3 = 0; i3 < creatures.size; i3++) {
                Actor actor = creatures.get(i3);
                // Dead creatures skip the contact tests but remain in the list.
                if (actor.health > 0) {
                    enemies.begin();
                    for (int j3 = 0; j3 < enemies.size; j3++)
                        if (collideCreatures(actor, enemies.get(j3)))
                            break;

                    enemies.end();
                    if (mount != null)
                        collideCreatures(actor, mount);
                }
            }

            creatures.end();
            // Players also step with the unscaled delta, then test contact against every enemy
            // and the mount.
            for (int i2 = 0; i2 < players.size; i2++) {
                Player player1 = players.get(i2);
                // Dead players are neither stepped nor collided.
                if (player1.health > 0) {
                    player1.update(delta);
                    for (int k3 = 0; k3 < enemies.size; k3++)
                        collidePlayer(player1, enemies.get(k3));

                    if (mount != null)
                        collidePlayer(player1, mount);
                }
            }

        }
    }

    // Cells are keyed with x in the high 16 bits and y in the low 16 bits.
    public void markPlayerCell(int x, int y, Player cause) {
        // For example, (3, 5) gives 0x00030005. y is masked to 16 bits, so -1 is stored as 0xFFFF,
        // while x keeps its sign in the high half.
        visited.add(x << 16 | 0xffff & y);
    }

    /**
     * Copies each actor's input bits onto the player at actor.playerIndex, which must name an
     * existing player. The OR of flags and extraFlags is narrowed to a byte, keeping the low 8
     * bits, so 0x1F0 becomes 0xF0.
     */
    public final void applyActorFlags(Array<ActorBase> actors) {
        for (int i1 = 0; i1 < actors.size; i1++) {
            ActorBase actor = actors.get(i1);
            players.get(actor.playerIndex).inputBits = (byte) (actor.flags | actor.extraFlags);
        }

    }

    /**
     * The cache maps each source entity to its copy, so creatures and attached effects point at
     * this level's copies rather than source's objects. The four lists must be copied before creatures
     * are resolved.
     */
    public final void applyUpdates(Level source) {
        // Only leadIndex is copied; secondIndex keeps this level's value until sortPlayers runs.
        leadIndex = source.leadIndex;
        try {
            ObjectMap<Object, Object> cache = new ObjectMap<>();
            players = copyEntities(source.players, cache);
            enemies = copyEntities(source.enemies, cache);
            playerShots = copyEntities(source.playerShots, cache);
            enemyShots = copyEntities(source.enemyShots, cache);
            creatures = new SerializableArray(source.creatures.size);
            for (int i1 = 0; i1 < source.creatures.size; i1++) {
                Actor actor = (Actor) cache.get(source.creatures.get(i1));
                // The catch handles only CloneNotSupportedException, so this exception escapes to
                // the caller after players and the other three lists have already been replaced.
                if (actor == null)
                    throw new NullPointerException();
                creatures.add(actor);
            }

            Player player1;
            for (Iterator iterator = players.iterator(); iterator.hasNext(); ) {
                player1 = (Player) iterator.next();
                // An effect found in the cache is shared with the copied shot list. One that is
                // not found gets its own clone on this level. Either way, owner is set to the
                // copied entity, so the effect never points back at a source entity.
                if (player1.attachedEffect != null) {
                    AttachedEffect attachedeffect = (AttachedEffect) cache.get(player1.attachedEffect);
                    if (attachedeffect == null) {
                        player1.attachedEffect = (AttachedEffect) player1.attachedEffect.clone();
                        player1.attachedEffect.world = this;
                    } else {
                        player1.attachedEffect = attachedeffect;
                    }
                    player1.attachedEffect.owner = player1;
                }
            }

            for (Iterator iterator1 = enemies.iterator(); iterator1.hasNext(); ) {
                MovingEntity movingentity = (MovingEntity) iterator1.next();
                if (movingentity.attachedEffect != null) {
                    AttachedEffect attachedeffect1 = (AttachedEffect) cache.get(movingentity.attachedEffect);
                    if (attachedeffect1 == null) {
                        movingentity.attachedEffect = (AttachedEffect) movingentity.attachedEffect.clone();
                        movingentity.attachedEffect.world = this;
                    } else {
                        movingentity.attachedEffect = attachedeffect1;
                    }
                    movingentity.attachedEffect.owner = movingentity;
                }
            }

            // visited is built from the source's set, and aiScore and slowTimeLeft follow the
            // source.
            visited = new IntSet(source.visited);
            aiScore = source.aiScore;
            slowTimeLeft = source.slowTimeLeft;
            // When source has no mount, this level keeps its current mount. A failed clone leaves the
            // fields assigned so far in place.
            if (source.mount != null) {
                mount = (WalkingEnemy) source.mount.clone();
                mount.world = this;
            }
        } catch (CloneNotSupportedException clonenotsupportedexception) {
        }
    }

    // Copies only the chosen player and the entities and marked cells near it.
    public final void copyAround(Level source, int playerIndex) {
        leadIndex = source.leadIndex;
        try {
            ObjectMap<Object, Object> cache = new ObjectMap<>();
            // With a single player, playerIndex is ignored and index 0 is used.
            int index = source.players.size == 1 ? 0 : playerIndex;
            players = new SerializableArray(1);
            // players is already the new empty list here, so if this clone throws, the catch
            // leaves this level with no players.
            Player player = (Player) source.players.get(index).clone();
            player.world = this;
            players.add(player);
            enemies = new SerializableArray(source.enemies.size);
            // For example, with runDirection 1 and the player at posX 100, a non-dashing enemy at
            // 76 or 180 is kept and one at 75 or 181 is dropped. With runDirection -1 the window
            // becomes 20 to 124.
            for (int i1 = 0; i1 < source.enemies.size; i1++) {
                MovingEntity movingentity = source.enemies.get(i1);
                // Dashing enemies skip the distance window and are dropped only when moving left
                // from the player's left. The others must lie within 24 units behind or 80 ahead,
                // after scaling by PathNode.runDirection.
                if (movingentity.dashing) {
                    if (movingentity.dir == -1 && movingentity.posX < player.posX)
                        continue;
                } else if ((player.posX - movingentity.posX) * PathNode.runDirection > 24F || (movingentity.posX - player.posX) * PathNode.runDirection > 80F)
                    continue;
                MovingEntity movingentity1 = (MovingEntity) movingentity.clone();
                movingentity1.world = this;
                enemies.add(movingentity1);
                cache.put(movingentity, movingentity1);
            }

            // Player shots use the same window, with no exception for dashing.
            playerShots = new SerializableArray(source.playerShots.size);
            for (int j1 = 0; j1 < source.playerShots.size; j1++) {
                TileMover tilemover = source.playerShots.get(j1);
                if ((player.posX - tilemover.posX) * PathNode.runDirection > 24F || (tilemover.posX - player.posX) * PathNode.runDirection > 80F)
                    continue;
                // Among AttachedEffect player shots, only the chosen player's own effect is copied.
                if (tilemover instanceof AttachedEffect && tilemover != player.attachedEffect)
                    continue;
                TileMover tilemover1 = (TileMover) tilemover.clone();
                tilemover1.world = this;
                playerShots.add(tilemover1);
                // Only AttachedEffect copies enter the cache here, so creatures can resolve only
                // to copied enemies or effects.
                if (tilemover1 instanceof AttachedEffect)
                    cache.put(tilemover, tilemover1);
            }

            // Enemy shots are filtered only by the window. Only AttachedEffect copies are cached,
            // as with player shots.
            enemyShots = new SerializableArray(source.enemyShots.size);
            for (int k1 = 0; k1 < source.enemyShots.size; k1++) {
                TileMover tilemover2 = source.enemyShots.get(k1);
                if ((player.posX - tilemover2.posX) * PathNode.runDirection > 24F || (tilemover2.posX - player.posX) * PathNode.runDirection > 80F)
                    continue;
                TileMover tilemover3 = (TileMover) tilemover2.clone();
                tilemover3.world = this;
                enemyShots.add(tilemover3);
                if (tilemover3 instanceof AttachedEffect)
                    cache.put(tilemover2, tilemover3);
            }

            creatures = new SerializableArray(source.creatures.size);
            // The cache check runs first, so a creature whose entity fell outside the window is
            // dropped. A cached creature moving left from the chosen player's left is dropped too.
            for (int l1 = 0; l1 < source.creatures.size; l1++) {
                Actor actor = source.creatures.get(l1);
                Object copy = cache.get(actor);
                if (copy == null)
                    continue;
                if (actor.dir == -1 && actor.posX < player.posX)
                    continue;
                creatures.add((Actor) copy);
            }

            Player player2;
            // Unlike in applyUpdates, an effect can be missing from the cache because the window
            // filtered it out. Its fresh clone is then attached to the owner but appears in
            // neither shot list.
            for (Iterator iterator = players.iterator(); iterator.hasNext(); ) {
                player2 = (Player) iterator.next();
                if (player2.attachedEffect != null) {
                    AttachedEffect attachedeffect = (AttachedEffect) cache.get(player2.attachedEffect);
                    if (attachedeffect == null) {
                        player2.attachedEffect = (AttachedEffect) player2.attachedEffect.clone();
                        player2.attachedEffect.world = this;
                    } else {
                        player2.attachedEffect = attachedeffect;
                    }
                    player2.attachedEffect.owner = player2;
                }
            }

            for (Iterator iterator1 = enemies.iterator(); iterator1.hasNext(); ) {
                MovingEntity movingentity1 = (MovingEntity) iterator1.next();
                if (movingentity1.attachedEffect != null) {
                    AttachedEffect attachedeffect1 = (AttachedEffect) cache.get(movingentity1.attachedEffect);
                    if (attachedeffect1 == null) {
                        movingentity1.attachedEffect = (AttachedEffect) movingentity1.attachedEffect.clone();
                        movingentity1.attachedEffect.world = this;
                    } else {
                        movingentity1.attachedEffect = attachedeffect1;
                    }
                    movingentity1.attachedEffect.owner = movingentity1;
                }
            }

            // posX 100 gives column 12, so only keys strictly between 8 and 20 are kept.
            int column = (int) (player.posX / 8f);
            // Steps the iterator by hand. Each pass reads the key at nextIndex (0 when nextIndex
            // is -1), records that index as currentIndex, then advances with findNextIndex. The
            // column is key >> 16, and the sign-extending shift keeps negative columns negative.
            IntSet.IntSetIterator iterator = new IntSet.IntSetIterator(source.visited);
            int minColumn = column - 4;
            int maxColumn = column + 8;
            IntSet kept = new IntSet();
            while (iterator.hasNext) {
                if (!iterator.hasNext)
                    throw new NoSuchElementException();
                if (!iterator.valid)
                    throw new GdxRuntimeException("#iterator() cannot be used nested.");
                int key;
                if (iterator.nextIndex == -1)
                    key = 0;
                else
                    key = iterator.set.keyTable[iterator.nextIndex];
                iterator.currentIndex = iterator.nextIndex;
                iterator.findNextIndex();
                if ((key >> 16) > minColumn && (key >> 16) < maxColumn)
                    kept.add(key);
            }

            visited = kept;
            aiScore = source.aiScore;
            slowTimeLeft = source.slowTimeLeft;
            // As in applyUpdates, a source without a mount leaves this level's current mount in
            // place.
            if (source.mount != null) {
                mount = (WalkingEnemy) source.mount.clone();
                mount.world = this;
            }
        } catch (CloneNotSupportedException clonenotsupportedexception) {
        }
    }

    /**
     * Empty in this class, so updateMount changes nothing for a dead mount.
     */
    public void setMount(WalkingEnemy mount) {
    }

    public void updateMount(WalkingEnemy mount, float delta) {
        setMount(mount);
    }

    /**
     * Adds only to enemies. In this class, creatures are filled only by the two copy methods.
     */
    public void addEnemy(MovingEntity enemy) {
        enemies.add(enemy);
    }

    /**
     * update calls this for each dead enemy, so the enemy leaves every list in the same step.
     */
    public void updateEnemy(MovingEntity enemy, float delta) {
        removeEnemy(enemy);
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    /**
     * update calls this for a dead AttachedEffect player shot, and updatePlayerShot calls it for
     * other dead player shots.
     */
    public void removePlayerShot(TileMover shot) {
        playerShots.removeValue(shot, true);
    }

    /**
     * update calls this for each dead enemy shot that is not an AttachedEffect.
     */
    public void updateEnemyShot(TileMover shot, float delta) {
        removeEnemyShot(shot);
    }

    /**
     * Locked entries go to enemyShots and the others to playerShots. shooter is not used.
     */
    public void queueShot(Actor shooter, TileMover shot) {
        // locked decides the list, so a shot that is not locked is treated as a player shot
        // whoever fired it.
        if (shot.locked)
            enemyShots.add(shot);
        else
            playerShots.add(shot);
    }

    /**
     * Circle-versus-box test: a circle of the given radius at (x, y) against entity's box. It rejects
     * beyond box extent plus radius on either axis, accepts inside either axis strip, and
     * otherwise measures to the corner. With half-width 4, half-height 8, radius 8 and offsets 10
     * and 14, the corner distances are 6 and 6, and 72 > 64 gives false.
     */
    public boolean overlapsTile(float x, float y, float radius, PhysicsEntity entity) {
        boolean result = false;
        float centerX = entity.posX;
        float centerY = entity.posY - entity.height / 2.0F;
        float halfWidth = entity.halfWidth;
        float halfHeight = entity.height / 2.0F;
        float dx = Math.abs(x - centerX);
        float dy = Math.abs(y - centerY);
        if (dx > halfWidth + radius)
            result = false;
        else if (dy > halfHeight + radius)
            result = false;
        else if (dx <= halfWidth)
            result = true;
        else if (dy <= halfHeight) {
            result = true;
        } else {
            float cornerX = dx - halfWidth;
            float cornerY = dy - halfHeight;
            if (cornerX * cornerX + cornerY * cornerY <= radius * radius)
                result = true;
            else
                result = false;
        }
        return result;
    }

    /**
     * Returns false in this class, so the removal branches that update guards with canPass are
     * never taken here.
     */
    public boolean canPass(PhysicsEntity entity) {
        return false;
    }

    /**
     * The event code is not used in this class; the result is actor.takeHit().
     */
    public boolean applyHit(Actor actor, int event) {
        return actor.takeHit();
    }

    @Override
    public void dispose() {
    }

    /**
     * Builds the same packed key as markPlayerCell, markTile and isVisited, so any of the three
     * mark methods hides a brick from getTile.
     */
    public void markCell(int x, int y) {
        visited.add(x << 16 | 0xffff & y);
    }

    /**
     * Also drops the enemy from creatures and drops its attached effect from enemyShots.
     */
    public void removeEnemy(MovingEntity enemy) {
        enemies.removeValue(enemy, true);
        removeCreature(enemy);
        enemyShots.removeValue(enemy.attachedEffect, true);
    }

    public void removeEnemyShot(TileMover shot) {
        enemyShots.removeValue(shot, true);
    }

    public void updatePlayerShot(TileMover shot, float delta) {
        removePlayerShot(shot);
    }

    /**
     * Same packed key as markCell.
     */
    public void markTile(int x, int y) {
        visited.add(x << 16 | 0xffff & y);
    }

    /**
     * leadIndex ends on the largest posX and secondIndex on the second largest. Equal first two
     * positions make index 1 the lead. Positions [5, 9, 7] give lead 1 and second 2. With fewer
     * than two players, both are 0.
     */
    public final void sortPlayers() {
        int count = players.size;
        if (count < 2) {
            leadIndex = 0;
            secondIndex = 0;
        } else {
            float leadX = players.get(0).posX;
            float secondX = players.get(1).posX;
            if (leadX > secondX) {
                leadIndex = 0;
                secondIndex = 1;
            } else {
                leadIndex = 1;
                secondIndex = 0;
                float swap = leadX;
                leadX = secondX;
                secondX = swap;
            }
            // In every branch x ends as the new second-largest value: the old lead, the new entry
            // or the unchanged second. The shared store below therefore keeps secondX current.
            // With [5, 9, 7], the setup gives lead 9 and second 5, and j = 2 replaces the second
            // with 7.
            for (int j = 2; j < count; j++) {
                float x = players.get(j).posX;
                if (leadX < x) {
                    secondIndex = leadIndex;
                    leadIndex = j;
                    float swap = leadX;
                    leadX = x;
                    x = swap;
                } else if (secondX < x) {
                    secondIndex = j;
                } else {
                    x = secondX;
                }
                secondX = x;
            }

        }
    }

    public final boolean isVisited(int x, int y) {
        // Matches keys built with the same masking, so (3, -1) and (3, 65535) give the same key.
        return visited.contains(x << 16 | 0xffff & y);
    }

    public void flushBullets() {
    }

    public void clearBullets() {
    }

    public void flushEnemies() {
    }

    /**
     * A tile whose ordinal lies past the end of tileFlags throws ArrayIndexOutOfBoundsException. A
     * visited brick reads as None here.
     */
    public final boolean isBreakable(int x, int y) {
        TileType tile = getTile(x, y);
        return tile != null && (tileFlags[tile.ordinal()] & 2) > 0;
    }

    public void flushCreatures() {
    }

    /**
     * Same lookup as isBreakable, but tests value 1 of the entry instead of value 2.
     */
    public final boolean isSolid(int x, int y) {
        TileType tile = getTile(x, y);
        return tile != null && (tileFlags[tile.ordinal()] & 1) > 0;
    }

    /**
     * Side codes start at 1, so callers compare against NONE rather than zero. collisionSide
     * returns one of these five values.
     */
    public static final class Collision {
        public static final int NONE = 1;
        public static final int BOTTOM = 2;
        public static final int TOP = 3;
        public static final int LEFT = 4;
        public static final int RIGHT = 5;
        private static final int VALUES[] = {1, 2, 3, 4, 5};

        protected Collision() {
        }
    }
}
