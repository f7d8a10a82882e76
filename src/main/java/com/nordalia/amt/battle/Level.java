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

public class Level implements Disposable, Pool.Poolable, Cloneable {
    public static int levelWidth, levelHeight;
    public static TileType[][] tiles;
    public static Tetromino[][] cells;
    public static boolean[][] occupied;
    public static int score = 0;
    public static int coins = 0;
    /**
     * Subtraction binds tighter than the shift, so a kind value of 1 maps to bit 0.
     */
    public static int flagStanding = 1 << BonusSpawner.BonusKind.kind1-1;
    public static int flagSolid = 1 << BonusSpawner.BonusKind.kind2-1;
    public static int flagHurts = 1 << BonusSpawner.BonusKind.kind3-1;
    public static int flagBreakable = 1 << BonusSpawner.BonusKind.kind4-1;
    public static int flagBounce = 1 << BonusSpawner.BonusKind.kind5-1;
    public static int flagPowerup = 1 << BonusSpawner.BonusKind.kind6-1;
    public static int flagCoin = 1 << BonusSpawner.BonusKind.kind7-1;
    public static int flagStomp = 1 << BonusSpawner.BonusKind.kind8-1;
    public static int flagFire = 1 << BonusSpawner.BonusKind.kind9-1;
    public static int flagGoal = 1 << BonusSpawner.BonusKind.kind10-1;
    public static int flagWater = 1 << BonusSpawner.BonusKind.kind11-1;
    public static int flagClimb = 1 << BonusSpawner.BonusKind.kind12-1;
    public static int flagShell = 1 << BonusSpawner.BonusKind.kind13-1;
    public static int flagLadder = 1 << BonusSpawner.BonusKind.kind14-1;
    /**
     * The masks are computed once at class initialization. Reassigning a flag later does not
     * update them.
     */
    public static int solidMask = flagSolid | flagBreakable | flagShell;
    public static int hazardMask = flagCoin | flagWater | flagGoal;
    public static int bumpMask = flagSolid | flagBreakable;
    public static int enemyMask = flagSolid | flagCoin | flagGoal | flagWater;
    public static int groundMask = flagBreakable;
    public static int topMask = flagBreakable;
    public static int stompMask = flagBreakable | flagWater;
    public static int fallMask = flagBreakable | flagGoal;
    public static boolean running = false;
    public static float gravity = 0.0f;
    public static float friction = 0.0f;
    public static byte[] lookupTable = new byte[256];
    /**
     * Indexed by TileType.ordinal(), so it needs an entry per constant in declaration order.
     * isSolid tests bit value 1 and isBreakable bit value 2.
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
     * Orders by ascending posX. NaN differences compare as equal.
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
    public SerializableArray<MovingEntity> bullets;
    public WalkingEnemy mount;
    public IntSet visited;
    public int leftIndex = 0;
    public int rightIndex = 1;
    public float bounceBoost = 0.0F;
    public float elapsed = 0.0F;
    public SerializableArray<Player> players;
    public SerializableArray<TileMover> enemies;
    public SerializableArray<TileMover> deadEnemies;
    public SerializableArray<Actor> creatures;

    /**
     * Lists and visited stay null until applyUpdates or copyAround assigns them.
     */
    public Level() {
    }

    /**
     * The terrain fields are static, so this replaces the terrain seen by every Level, including
     * copies. The height is fixed at 15.
     */
    public Level(int width) {
        levelWidth = width;
        levelHeight = 15;
        running = false;
        tiles = new TileType[width][levelHeight];
        // Enum arrays start null, so every tile is set to None explicitly.
        for (int j1 = 0; j1 < width; j1++) {
            for (int k1 = 0; k1 < levelHeight; k1++)
                tiles[j1][k1] = TileType.None;

        }

        cells = new Tetromino[width][levelHeight];
        for (int l1 = 0; l1 < width; l1++) {
            for (int l2 = 0; l2 < levelHeight; l2++)
                cells[l1][l2] = null;

        }

        occupied = new boolean[width][levelHeight];
        for (int i2 = 0; i2 < width; i2++) {
            for (int i3 = 0; i3 < levelHeight; i3++)
                occupied[i2][i3] = false;

        }

        players = new SerializableArray();
        bullets = new SerializableArray();
        enemies = new SerializableArray();
        deadEnemies = new SerializableArray();
        creatures = new SerializableArray();
        visited = new IntSet();
    }

    /**
     * Every element must be a PhysicsEntity. Each source-to-copy pair is recorded so later
     * references can be redirected to the copy.
     */
    private <T> SerializableArray<T> copyEntities(SerializableArray<T> src_arr, ObjectMap<Object, Object> cach) throws CloneNotSupportedException {
        SerializableArray<T> dst_arr = new SerializableArray<>(src_arr.size);
        for (int i = 0; i < src_arr.size; i++) {
            PhysicsEntity src = (PhysicsEntity) src_arr.get(i);
            PhysicsEntity dst = (PhysicsEntity) src.clone();
            dst.world = this;

            dst_arr.add((T) dst);
            cach.put(src, dst);
        }
        return dst_arr;
    }

    /**
     * Out-of-range writes are silently ignored.
     */
    public static void setTile(int p1, int p2, TileType p3) {
        if (p1 >= 0 && p2 >= 0 && p1 < levelWidth && p2 < levelHeight)
            tiles[p1][p2] = p3;
    }

    public static void setCell(int p1, int p2, Tetromino p3) {
        if (p1 >= 0 && p2 >= 0 && p1 < levelWidth && p2 < levelHeight)
            cells[p1][p2] = p3;
    }

    private void removeCreature(Actor p1) {
        creatures.removeValue(p1, true);
    }

    /**
     * Returns false for dead or cooling-down actors, for no overlap, and for contacts that were
     * handled without a hit. It returns true for other contacts.
     */
    private boolean collidePlayer(Player p1, Actor p2) {
        boolean flag1 = true;
        if (p2.health <= 0)
            flag1 = false;
        else if (p2.cooldown > 0.0F) {
            flag1 = false;
        } else {
            int i1;
            // In the spin state the player tests a circle of radius 8 at its centre rather than
            // the box sides. This branch always returns false, hit or not.
            if (p1.kind.defaultKind == EntityKind.SABER && p1.spin != 0.0F && p1.state == p1.kind.maxLockCount) {
                if (overlapsTile(p1.posX, p1.posY - p1.height / 2f, 8F, p2))
                    isGrounded(p2, HitEvent.SPIN);
                flag1 = false;
            } else if ((i1 = collisionSide(p1, p2)) == Collision.NONE)
                flag1 = false;
            else if (p2.kind.faction == Faction.PLACEHOLDER) {
                if ((p1.powerFlags & solidMask) == 0)
                    isGrounded(p1, HitEvent.HURT);
            } else if ((p1.powerFlags & solidMask) != 0) {
                // Powered contact knocks the actor away from the side that was hit. The breakable
                // power also adds 0.25 to stun and to the power timer.
                if ((p1.powerFlags & flagBreakable) != 0) {
                    p1.stunTimer2 = 0.25f;
                    p1.powerTimer += 0.25f;
                }
                if (i1 == Collision.LEFT)
                    isGrounded(p2, HitEvent.KNOCK_RIGHT);
                else if (i1 == Collision.RIGHT)
                    isGrounded(p2, HitEvent.KNOCK_LEFT);
                else
                    isGrounded(p2, HitEvent.STOMP);
            } else if (i1 == Collision.TOP) {
                // A top contact only acts while velocityY is positive. Otherwise it still returns
                // true with no effect.
                if (p1.velocityY > 0.0F) {
                    if (p2.kind.canRotate) {
                        if (p2.dashing) {
                            p1.jump();
                            if (p2.dashing) {
                                p2.dashing = false;
                                p2.velocity = 0.0F;
                                p2.accel = 0.0F;
                                p2.velocityX = 0.0F;
                                p2.invulnTimer = 0.3f;
                                p2.world.removeCreature(p2);
                                p2.world.bounceBoost += 0.01F;
                            }
                        } else if (p2.dying) {
                            // A dying actor is kicked away from the player, to the left when the
                            // player stands to its right, unless its invulnTimer is still running.
                            p1.jump();
                            if (p2.invulnTimer <= 0.0F)
                                p2.dash(p1.posX > p2.posX ? -1 : 1);
                        } else if (p2.die()) {
                            p1.jump();
                        }
                    } else {
                        isGrounded(p2, HitEvent.STOMP);
                        p1.jump();
                    }
                }
            } else if (i1 == Collision.BOTTOM) {
                // Bottom contact is ignored while the actor's invulnTimer runs.
                if (p2.invulnTimer > 0.0F)
                    flag1 = false;
                else if (!isGrounded(p1, HitEvent.HURT))
                    ;
            } else if (i1 == Collision.LEFT || i1 == Collision.RIGHT)
                if (p2.invulnTimer > 0.0F)
                    flag1 = false;
                else if (p2.dying && !p2.dashing) {
                    // A kick gives the player a 0.3 hurt grace only if none is running, so an
                    // existing longer timer is kept.
                    if (!(p1.hurtTimer > 0.0F))
                        p1.hurtTimer = 0.3f;
                    p2.dash(p1.dir);
                    flag1 = false;
                } else if (p1.cooldown > 0.0F)
                    flag1 = false;
                else if (i1 == Collision.LEFT)
                    isGrounded(p1, HitEvent.KNOCK_LEFT);
                else
                    isGrounded(p1, HitEvent.KNOCK_RIGHT);
        }
        return flag1;
    }

    /**
     * Always returns false. On overlap the bullet receives PROJECTILE and the enemy is consumed.
     */
    private boolean collideEnemy(TileMover p1, Actor p2) {
        if (p2.cooldown > 0.0F)
            return false;
        if (collisionSide(p1, p2) == Collision.NONE)
            return false;
        isGrounded(p2, HitEvent.PROJECTILE);
        p1.consume();
        return false;
    }

    /**
     * Returns true only when p2 is dashing and overlapping. Both are then knocked apart by x, and
     * both are hurt if x is equal. A non-dashing p2 is knocked in p1's direction: dir 1 gives
     * KNOCK_RIGHT.
     */
    private boolean collideCreatures(Actor p1, Actor p2) {
        boolean flag1 = false;
        if (p1 == p2)
            flag1 = false;
        else if (p2.cooldown > 0.0F)
            flag1 = false;
        else if (p2.health <= 0)
            flag1 = false;
        else if (collisionSide(p1, p2) == Collision.NONE)
            flag1 = false;
        else if (p2.dashing) {
            if (p1.posX < p2.posX) {
                isGrounded(p1, HitEvent.KNOCK_LEFT);
                isGrounded(p2, HitEvent.KNOCK_RIGHT);
            } else if (p1.posX > p2.posX) {
                isGrounded(p1, HitEvent.KNOCK_RIGHT);
                isGrounded(p2, HitEvent.KNOCK_LEFT);
            } else {
                isGrounded(p1, HitEvent.HURT);
                isGrounded(p2, HitEvent.HURT);
            }
            flag1 = true;
        } else if (p1.dir == 1)
            isGrounded(p2, HitEvent.KNOCK_RIGHT);
        else
            isGrounded(p2, HitEvent.KNOCK_LEFT);
        return flag1;
    }

    public static void resetStatic() {
    }

    /**
     * Out-of-range coordinates return the nearest edge cell. This needs the static arrays
     * allocated with a positive width and height.
     */
    public static Tetromino getCell(int p1, int p2) {
        if (p1 < 0)
            p1 = 0;
        if (p2 < 0)
            p2 = 0;
        if (p2 >= levelHeight)
            p2 = levelHeight - 1;
        if (p1 >= levelWidth)
            p1 = levelWidth - 1;
        return cells[p1][p2];
    }

    public static boolean isOccupied(int p1, int p2) {
        if (p1 < 0)
            p1 = 0;
        if (p2 < 0)
            p2 = 0;
        if (p2 >= levelHeight)
            p2 = levelHeight - 1;
        if (p1 >= levelWidth)
            p1 = levelWidth - 1;
        return occupied[p1][p2];
    }

    // Classifies the overlap of two boxes by the diagonals of their combined extent; NONE if they do not overlap.
    public int collisionSide(PhysicsEntity p1, PhysicsEntity p2) {
        int i1 = 0;
        float f1 = p1.halfWidth + p2.halfWidth;
        float f2 = (p1.height + p2.height) / 2.0F;
        float f3 = p1.posX - p2.posX;
        // posY minus half the height is used as each box's vertical centre, the same convention
        // overlapsTile uses.
        float f5 = p1.posY - p1.height / 2.0F - (p2.posY - p2.height / 2.0F);
        // The test is inclusive, so boxes that only touch edges still count as a collision.
        if (Math.abs(f3) <= f1 && Math.abs(f5) <= f2) {
            // Cross-multiplying compares f5/f2 with f3/f1 without dividing, so the side depends on
            // which normalized offset dominates. With f1=8, f2=16, f3=4, f5=12, f6=96 and f7=64,
            // so the result is BOTTOM. A tie on a diagonal (f6 == f7) falls through to RIGHT or
            // TOP.
            float f6 = f1 * f5;
            float f7 = f2 * f3;
            if (f6 > f7) {
                if (f6 > -f7)
                    i1 = Collision.BOTTOM;
                else
                    i1 = Collision.LEFT;
            } else if (f6 > -f7)
                i1 = Collision.RIGHT;
            else
                i1 = Collision.TOP;
        } else
            i1 = Collision.NONE;
        return i1;
    }

    /**
     * Negative coordinates clamp to 0, and x past the width clamps to the last column. Any y at or
     * past the height reads as Center.
     */
    public TileType getTile(int p1, int p2) {
        if (p1 < 0)
            p1 = 0;
        if (p2 < 0)
            p2 = 0;
        TileType tiletype;
        if (p2 >= levelHeight) {
            tiletype = TileType.Center;
        } else {
            if (p1 >= levelWidth)
                p1 = levelWidth - 1;
            tiletype = tiles[p1][p2];
            // Brick tiles in visited cells read as None.
            if ((tiletype == TileType.BrickNormal
                    || tiletype == TileType.BrickQuest
                    || tiletype == TileType.BrickSlide
                    || tiletype == TileType.BrickIce) && isVisited(p1, p2))
                tiletype = TileType.None;
        }
        return tiletype;
    }

    @Override
    public final void reset() {
    }

    public void update(float p1) {
        if (running) {
            // While elapsed is positive, most updates run at a quarter step while elapsed counts
            // down by the full delta: a 0.016 delta becomes 0.004.
            float f1 = p1;
            if (elapsed > 0.0F) {
                elapsed -= p1;
                f1 = p1 / 4F;
            }
            // Live entries update, then trade consume() with overlapping live enemies.
            // AttachedEffect instances never receive consume() from another entry.
            deadEnemies.begin();
            for (int i1 = 0; i1 < deadEnemies.size; i1++) {
                TileMover tilemover = deadEnemies.get(i1);
                if (tilemover.health <= 0) {
                    if (tilemover instanceof AttachedEffect)
                        removeEnemy(tilemover);
                    else
                        updateEnemy(tilemover, f1);
                } else if (canPass(tilemover)) {
                    removeEnemy(tilemover);
                } else {
                    tilemover.update(f1);
                    if (tilemover.health > 0)
                        if (tilemover instanceof AttachedEffect)
                            ;
                        else
                        for (int k1 = 0; k1 < enemies.size; k1++) {
                            TileMover e = (TileMover) enemies.get(k1);
                            if (e.health <= 0)
                                continue;
                            if (collisionSide(tilemover, e) == Collision.NONE)
                                continue;
                            tilemover.consume();
                            if (e instanceof AttachedEffect)
                                continue;
                            e.consume();
                        }

                    // A non-effect entry hurts at most one player and is consumed; an
                    // AttachedEffect can hurt every overlapping player in the same pass.
                    if (tilemover.health > 0)
                        for (int l1 = 0; l1 < players.size; l1++) {
                            Player player = (Player) players.get(l1);
                            if (player.health <= 0)
                                continue;
                            if (player.cooldown > 0.0F)
                                continue;
                            if (collisionSide(tilemover, player) == Collision.NONE)
                                continue;
                            isGrounded(player, HitEvent.HURT);
                            if (tilemover instanceof AttachedEffect)
                                continue;
                            tilemover.consume();
                            break;
                        }
                }
            }

            deadEnemies.end();
            // canPass is false in this class, so only health decides whether an entry leaves this
            // list.
            enemies.begin();
            for (int j1 = 0; j1 < enemies.size; j1++) {
                TileMover tilemover1 = (TileMover) enemies.get(j1);
                if (tilemover1.health <= 0) {
                    if (tilemover1 instanceof AttachedEffect)
                        addEnemy(tilemover1);
                    else
                        updateDeadEnemy(tilemover1, f1);
                } else if (canPass(tilemover1)) {
                    addEnemy(tilemover1);
                } else {
                    // Enemies step with the unscaled delta, unlike the other groups.
                    tilemover1.update(p1);
                    for (int i2 = 0; i2 < bullets.size; i2++)
                        collideEnemy(tilemover1, bullets.get(i2));

                    if (mount != null)
                        collideEnemy(tilemover1, mount);
                }
            }

            enemies.end();
            bullets.begin();
            for (int k2 = 0; k2 < bullets.size; k2++) {
                MovingEntity movingentity = (MovingEntity) bullets.get(k2);
                if (canPass(movingentity)) {
                    removeBullet(movingentity);
                } else if (movingentity.health <= 0) {
                    updateBullet(movingentity, f1);
                } else {
                    movingentity.update(f1);
                }
            }

            bullets.end();
            if (mount != null) {
                if (mount.health <= 0)
                    updateMount(mount, f1);
                else
                    mount.update(f1);
            }
            // An actor stops checking bullets at the first collideCreatures that returns true,
            // which only happens against a dashing bullet.
            creatures.begin();
            for (int i3 = 0; i3 < creatures.size; i3++) {
                Actor actor = (Actor) creatures.get(i3);
                if (actor.health > 0) {
                    bullets.begin();
                    for (int j3 = 0; j3 < bullets.size; j3++)
                        if (collideCreatures(actor, bullets.get(j3)))
                            break;

                    bullets.end();
                    if (mount != null)
                        collideCreatures(actor, mount);
                }
            }

            creatures.end();
            // Players also step with the unscaled delta, then test contact against every bullet
            // and the mount.
            for (int i2 = 0; i2 < players.size; i2++) {
                Player player1 = (Player) players.get(i2);
                if (player1.health > 0) {
                    player1.update(p1);
                    for (int k3 = 0; k3 < bullets.size; k3++)
                        collidePlayer(player1, bullets.get(k3));

                    if (mount != null)
                        collidePlayer(player1, mount);
                }
            }

        }
    }

    // Cells are keyed with x in the high 16 bits and y in the low 16 bits.
    public void markPlayerCell(int p1, int p2, Player p3) {
        // The same packing is used by markCell, markTile and isVisited and must stay identical.
        // (3, 5) becomes 0x30005. A negative y keeps only its low 16 bits.
        visited.add(p1 << 16 | 0xffff & p2);
    }

    /**
     * Only the low 8 bits of the combined flags survive the byte cast. playerIndex must be a valid
     * player index.
     */
    public final void applyActorFlags(Array<ActorBase> p1) {
        for (int i1 = 0; i1 < p1.size; i1++) {
            ActorBase actorbase = p1.get(i1);
            ((Player) players.get(actorbase.size)).hitCount = (byte) (actorbase.flags | actorbase.extraFlags);
        }

    }

    /**
     * The cache maps each source entity to its copy, so creatures and attached effects point at
     * this level's copies rather than p1's objects. The four lists must be copied before creatures
     * are resolved.
     */
    public final void applyUpdates(Level p1) {
        leftIndex = p1.leftIndex;
        try {
            ObjectMap<Object, Object> cach = new ObjectMap<>();
            players = copyEntities(p1.players, cach);
            bullets = copyEntities(p1.bullets, cach);
            enemies = copyEntities(p1.enemies, cach);
            deadEnemies = copyEntities(p1.deadEnemies, cach);
            // Every creature must also appear in one of the four copied lists, or the lookup
            // misses and the loop throws.
            creatures = new SerializableArray(p1.creatures.size);
            for (int i1 = 0; i1 < p1.creatures.size; i1++) {
                Actor actor = (Actor) cach.get((Actor) p1.creatures.get(i1));
                if (actor == null)
                    throw new NullPointerException();
                creatures.add(actor);
            }

            Player player1;
            for (Iterator iterator = players.iterator(); iterator.hasNext(); ) {
                player1 = (Player) iterator.next();
                // An effect not found among the copies is cloned on its own. Its owner is always
                // reset to the new holder.
                if (player1.attachedEffect != null) {
                    AttachedEffect attachedeffect = (AttachedEffect) cach.get(player1.attachedEffect);
                    if (attachedeffect == null) {
                        player1.attachedEffect = (AttachedEffect) player1.attachedEffect.clone();
                        player1.attachedEffect.world = this;
                    } else {
                        player1.attachedEffect = attachedeffect;
                    }
                    player1.attachedEffect.owner = player1;
                }
            }

            for (Iterator iterator1 = bullets.iterator(); iterator1.hasNext(); ) {
                MovingEntity movingentity = (MovingEntity) iterator1.next();
                if (movingentity.attachedEffect != null) {
                    AttachedEffect attachedeffect1 = (AttachedEffect) cach.get(movingentity.attachedEffect);
                    if (attachedeffect1 == null) {
                        movingentity.attachedEffect = (AttachedEffect) movingentity.attachedEffect.clone();
                        movingentity.attachedEffect.world = this;
                    } else {
                        movingentity.attachedEffect = attachedeffect1;
                    }
                    movingentity.attachedEffect.owner = movingentity;
                }
            }

            visited = new IntSet(p1.visited);
            bounceBoost = p1.bounceBoost;
            elapsed = p1.elapsed;
            // When p1 has no mount, this level keeps its current mount. A failed clone leaves the
            // fields assigned so far in place.
            if (p1.mount != null) {
                mount = (WalkingEnemy) p1.mount.clone();
                mount.world = this;
            }
        } catch (CloneNotSupportedException clonenotsupportedexception) {
        }
    }

    // Copies only the chosen player and the entities and marked cells near it.
    public final void copyAround(Level p1, int p2) {
        leftIndex = p1.leftIndex;
        try {
            ObjectMap<Object, Object> cach = new ObjectMap<>();
            // With a single player, p2 is ignored and index 0 is used.
            int p = p1.players.size == 1 ? 0 : p2;
            players = new SerializableArray(1);
            Player player1 = (Player) p1.players.get(p).clone();
            player1.world = this;
            players.add(player1);
            bullets = new SerializableArray(p1.bullets.size);
            for (int i1 = 0; i1 < p1.bullets.size; i1++) {
                MovingEntity movingentity = (MovingEntity) p1.bullets.get(i1);
                // Dashing bullets skip the distance window and are dropped only when moving left
                // from the player's left. The others must lie within 24 units behind or 80 ahead,
                // after scaling by PathNode.gravityScale.
                if (movingentity.dashing) {
                    if (movingentity.dir == -1 && movingentity.posX < player1.posX)
                        continue;
                } else if ((player1.posX - movingentity.posX) * PathNode.gravityScale > 24F || (movingentity.posX - player1.posX) * PathNode.gravityScale > 80F)
                    continue;
                MovingEntity movingentity1 = (MovingEntity) movingentity.clone();
                movingentity1.world = this;
                bullets.add(movingentity1);
                cach.put(movingentity, movingentity1);
            }

            enemies = new SerializableArray(p1.enemies.size);
            for (int j1 = 0; j1 < p1.enemies.size; j1++) {
                TileMover tilemover = p1.enemies.get(j1);
                if ((player1.posX - tilemover.posX) * PathNode.gravityScale > 24F || (tilemover.posX - player1.posX) * PathNode.gravityScale > 80F)
                    continue;
                // Among AttachedEffect enemies, only the chosen player's own effect is copied.
                if (tilemover instanceof AttachedEffect && tilemover != player1.attachedEffect)
                    continue;
                TileMover tilemover1 = (TileMover) tilemover.clone();
                tilemover1.world = this;
                enemies.add(tilemover1);
                // Only AttachedEffect copies enter the cache here, so creatures can resolve only
                // to copied bullets or effects.
                if (tilemover1 instanceof AttachedEffect)
                    cach.put(tilemover, tilemover1);
            }

            deadEnemies = new SerializableArray(p1.deadEnemies.size);
            for (int k1 = 0; k1 < p1.deadEnemies.size; k1++) {
                TileMover tilemover2 = p1.deadEnemies.get(k1);
                if ((player1.posX - tilemover2.posX) * PathNode.gravityScale > 24F || (tilemover2.posX - player1.posX) * PathNode.gravityScale > 80F)
                    continue;
                TileMover tilemover3 = (TileMover) tilemover2.clone();
                tilemover3.world = this;
                deadEnemies.add(tilemover3);
                if (tilemover3 instanceof AttachedEffect)
                    cach.put(tilemover2, tilemover3);
            }

            creatures = new SerializableArray(p1.creatures.size);
            for (int l1 = 0; l1 < p1.creatures.size; l1++) {
                Actor actor = (Actor) p1.creatures.get(l1);
                // Creatures without a copied counterpart are dropped, as are those heading left
                // from the player's left.
                Object obj = cach.get(actor);
                if (obj == null)
                    continue;
                if (actor.dir == -1 && actor.posX < player1.posX)
                    continue;
                creatures.add((Actor) obj);
            }

            Player player2;
            for (Iterator iterator = players.iterator(); iterator.hasNext(); ) {
                player2 = (Player) iterator.next();
                if (player2.attachedEffect != null) {
                    AttachedEffect attachedeffect = (AttachedEffect) cach.get(player2.attachedEffect);
                    if (attachedeffect == null) {
                        player2.attachedEffect = (AttachedEffect) player2.attachedEffect.clone();
                        player2.attachedEffect.world = this;
                    } else {
                        player2.attachedEffect = attachedeffect;
                    }
                    player2.attachedEffect.owner = player2;
                }
            }

            for (Iterator iterator1 = bullets.iterator(); iterator1.hasNext(); ) {
                MovingEntity movingentity1 = (MovingEntity) iterator1.next();
                if (movingentity1.attachedEffect != null) {
                    AttachedEffect attachedeffect1 = (AttachedEffect) cach.get(movingentity1.attachedEffect);
                    if (attachedeffect1 == null) {
                        movingentity1.attachedEffect = (AttachedEffect) movingentity1.attachedEffect.clone();
                        movingentity1.attachedEffect.world = this;
                    } else {
                        movingentity1.attachedEffect = attachedeffect1;
                    }
                    movingentity1.attachedEffect.owner = movingentity1;
                }
            }

            // posX 100 gives i2 12, so only keys strictly between 8 and 20 are kept.
            int i2 = (int) (player1.posX / 8f);
            IntSet.IntSetIterator iterator = new IntSet.IntSetIterator(p1.visited);
            int j2 = i2 - 4;
            int k2 = i2 + 8;
            IntSet intset = new IntSet();
            while (iterator.hasNext) {
                if (!iterator.hasNext)
                    throw new NoSuchElementException();
                if (!iterator.valid)
                    throw new GdxRuntimeException("#iterator() cannot be used nested.");
                int key;
                // An index of -1 yields key 0. currentIndex is set before findNextIndex, as in the
                // iterator's own step.
                if (iterator.nextIndex == -1)
                    key = 0;
                else
                    key = iterator.set.keyTable[iterator.nextIndex];
                iterator.currentIndex = iterator.nextIndex;
                iterator.findNextIndex();
                if ((key >> 16) > j2 && (key >> 16) < k2)
                    intset.add(key);
            }

            visited = intset;
            bounceBoost = p1.bounceBoost;
            elapsed = p1.elapsed;
            if (p1.mount != null) {
                mount = (WalkingEnemy) p1.mount.clone();
                mount.world = this;
            }
        } catch (CloneNotSupportedException clonenotsupportedexception) {
        }
    }

    public void setMount(WalkingEnemy p1) {
    }

    public void updateMount(WalkingEnemy p1, float p2) {
        setMount(p1);
    }

    public void addBullet(MovingEntity p1) {
        bullets.add(p1);
    }

    public void updateBullet(MovingEntity p1, float p2) {
        removeBullet(p1);
    }

    public void addPlayer(Player p1) {
        players.add(p1);
    }

    public void addEnemy(TileMover p1) {
        enemies.removeValue(p1, true);
    }

    public void updateEnemy(TileMover p1, float p2) {
        removeEnemy(p1);
    }

    /**
     * Locked entries go to deadEnemies and the others to enemies. p1 is not used.
     */
    public void queueEnemy(Actor p1, TileMover p2) {
        if (p2.locked)
            deadEnemies.add(p2);
        else
            enemies.add(p2);
    }

    /**
     * Circle-versus-box test: a circle at (p1, p2) with radius p3 against p4's box. It rejects
     * beyond box extent plus radius on either axis, accepts inside either axis strip, and
     * otherwise measures to the corner. With half-width 4, half-height 8, radius 8 and offsets 10
     * and 14, the corner distances are 6 and 6, and 72 > 64 gives false.
     */
    public boolean overlapsTile(float p1, float p2, float p3, PhysicsEntity p4) {
        boolean result = false;
        float f = p4.posX;
        float f1 = p4.posY - p4.height / 2.0F;
        float f2 = p4.halfWidth;
        float f3 = p4.height / 2.0F;
        float f4 = Math.abs(p1 - f);
        float f5 = Math.abs(p2 - f1);
        if (f4 > f2 + p3)
            result = false;
        else if (f5 > f3 + p3)
            result = false;
        else if (f4 <= f2)
            result = true;
        else if (f5 <= f3) {
            result = true;
        } else {
            float f6 = f4 - f2;
            float f7 = f5 - f3;
            if (f6 * f6 + f7 * f7 <= p3 * p3)
                result = true;
            else
                result = false;
        }
        return result;
    }

    public boolean canPass(PhysicsEntity p1) {
        return false;
    }

    /**
     * The event code is not used in this class; the result is p1.tryShoot().
     */
    public boolean isGrounded(Actor p1, int p2) {
        return p1.tryShoot();
    }

    @Override
    public void dispose() {
    }

    public void markCell(int p1, int p2) {
        visited.add(p1 << 16 | 0xffff & p2);
    }

    /**
     * Also drops the bullet from creatures and drops its attached effect from deadEnemies.
     */
    public void removeBullet(MovingEntity p1) {
        bullets.removeValue(p1, true);
        removeCreature(p1);
        deadEnemies.removeValue(p1.attachedEffect, true);
    }

    public void removeEnemy(TileMover p1) {
        deadEnemies.removeValue(p1, true);
    }

    public void updateDeadEnemy(TileMover p1, float p2) {
        addEnemy(p1);
    }

    public void markTile(int p1, int p2) {
        visited.add(p1 << 16 | 0xffff & p2);
    }

    /**
     * leftIndex ends on the largest posX and rightIndex on the second largest. Equal first two
     * positions make index 1 the left one. Positions [5, 9, 7] give left 1 and right 2. With fewer
     * than two players, both are 0.
     */
    public final void sortPlayers() {
        int i = players.size;
        if (i < 2) {
            leftIndex = 0;
            rightIndex = 0;
        } else {
            float f1 = players.get(0).posX;
            float f2 = players.get(1).posX;
            if (f1 > f2) {
                leftIndex = 0;
                rightIndex = 1;
            } else {
                leftIndex = 1;
                rightIndex = 0;
                float f = f1;
                f1 = f2;
                f2 = f;
            }
            for (int j = 2; j < i; j++) {
                float f3 = players.get(j).posX;
                if (f1 < f3) {
                    rightIndex = leftIndex;
                    leftIndex = j;
                    float f = f1;
                    f1 = f3;
                    f3 = f;
                } else if (f2 < f3) {
                    rightIndex = j;
                } else {
                    f3 = f2;
                }
                f2 = f3;
            }

        }
    }

    public final boolean isVisited(int p1, int p2) {
        return visited.contains(p1 << 16 | 0xffff & p2);
    }

    public void flushBullets() {
    }

    public void clearBullets() {
    }

    public void flushEnemies() {
    }

    public final boolean isBreakable(int p1, int p2) {
        TileType tiletype = getTile(p1, p2);
        return tiletype != null && (tileFlags[tiletype.ordinal()] & 2) > 0;
    }

    public void flushCreatures() {
    }

    public final boolean isSolid(int p1, int p2) {
        TileType tiletype = getTile(p1, p2);
        return tiletype != null && (tileFlags[tiletype.ordinal()] & 1) > 0;
    }

    /**
     * Values start at 1, so a default int 0 is not a valid side.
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
