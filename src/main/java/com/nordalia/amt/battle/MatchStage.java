/*
 * Runs a versus match on a scrolling tile level by extending Level: stateMap pairs each physics
 * entity with the view that draws it, and the match rules sit on top of the base simulation.
 * update handles intro alignment, finish detection, the first-blood countdown and the penalty for
 * units left behind the camera around super.update, then spawns enemies and debris for columns
 * that come into range ahead of the leader. The add overrides create and store a view for each
 * entity they add, and the remove overrides pass the entity to removeEntity, which frees the
 * view's particles and disposes it. render draws every view each frame, using a quarter-speed dt
 * for the world while slowTimeLeft is positive. The per-player arrays hitPoints, scores, removed
 * and killCounts get one entry each in addPlayer and must stay the same length as players.
 */
package com.nordalia.amt.battle;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BooleanArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.IntMap;
import com.nordalia.game.EffectManager;
import com.nordalia.game.PaletteManager;
import com.nordalia.game.RandomUtil;
import com.nordalia.game.RenderUtils;
import com.nordalia.game.SerializableArray;
import com.nordalia.game.Settings;
import com.nordalia.game.Sounds;
import com.nordalia.amt.collections.IntPair;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.GameAtlas;
import com.nordalia.amt.entity.ActorAnimator;
import com.nordalia.amt.entity.ActorState;
import com.nordalia.amt.entity.AnimatedActor;
import com.nordalia.amt.entity.AnimatedSprite;
import com.nordalia.amt.entity.RotatingEffect;
import com.nordalia.amt.entity.BounceShotEffect;
import com.nordalia.amt.entity.SpinEffect;
import com.nordalia.amt.entity.EntityView;
import com.nordalia.amt.entity.Faction;
import com.nordalia.amt.entity.SwingEffect;
import com.nordalia.amt.entity.HopperView;
import com.nordalia.amt.entity.PulseEffect;
import com.nordalia.amt.entity.MuzzleFlash;
import com.nordalia.amt.entity.Particle;
import com.nordalia.amt.entity.ParticleField;
import com.nordalia.amt.entity.PixelSprite;
import com.nordalia.amt.entity.Effect;
import com.nordalia.amt.entity.SlideShotEffect;
import com.nordalia.amt.entity.SparkEffect;
import com.nordalia.amt.entity.Tetromino;
import com.nordalia.amt.entity2.Actor;
import com.nordalia.amt.entity2.AttachedEffect;
import com.nordalia.amt.entity2.Beetle;
import com.nordalia.amt.entity2.BonusSpawner;
import com.nordalia.amt.entity2.BounceShot;
import com.nordalia.amt.entity2.Bumper;
import com.nordalia.amt.entity2.Fireball;
import com.nordalia.amt.entity2.Goomba;
import com.nordalia.amt.entity2.Hopper;
import com.nordalia.amt.entity2.Koopa;
import com.nordalia.amt.entity2.WalkingEnemy;
import com.nordalia.amt.entity2.MovingEntity;
import com.nordalia.amt.entity2.PhysicsEntity;
import com.nordalia.amt.entity2.PlatformMover;
import com.nordalia.amt.entity2.Player;
import com.nordalia.amt.entity2.Projectile;
import com.nordalia.amt.entity2.RisingItem;
import com.nordalia.amt.entity2.SlideShot;
import com.nordalia.amt.entity2.TileMover;
import com.nordalia.amt.actors.MessagePopup;
import com.nordalia.amt.actors.VersusPanel;
import com.nordalia.amt.actors.BitmapText;

public class MatchStage extends Level {

	/**
	 * Indexed by a unit's kill count in update, so count 1 gives "First Blood"; any count of 11 or
	 * more uses the last entry.
	 */
	public static String[] KILL_STREAK_NAMES = new String[] {
		"None", "First Blood", "Second Blood", "Killing Spree", 
		"Dominating", "Mega Kill", "Unstoppable", "Wicked Sick", 
		"Monster Kill", "Godlike", "Holy Shit"
	};
	/**
	 * Set to true whenever a unit is killed in update or render; nothing in this class sets it
	 * back to false.
	 */
	public static boolean unitKilled = false;
	/**
	 * Power bit of a unit that has fallen behind the camera. Bonus kinds use bits 0 to 13, so bit 14
	 * is free.
	 */
	public static int flagBehind = 1 << 14;
	public boolean paused = false;
	/**
	 * Tile art per cell, indexed [column][row], with the row count fixed at 15 by the constructor;
	 * written through setTile and read through getTileTexture.
	 */
	public TextureRegion[][] tileTextures;
	public TextureRegion[][] overlayTiles;
	public int[][] tileHeights;
	/**
	 * Keyed by packed cell coordinates (x << 16 | y); markCell, markTile and markPlayerCell set
	 * the weight to 1.0 for each cell they mark.
	 */
	public IntFloatMap tileWeights;
	/**
	 * Per-cell copies of the particle group for the cell's tile texture, under the same packed key
	 * as tileWeights.
	 */
	public IntMap<Array<Particle>> tileSprites;
	public SerializableArray<BonusSpawner> bonuses;
	public SerializableArray<RisingItem> debris;
	public boolean introPending;
	public boolean endReached;
	public boolean firstBloodDone;
	public int offsetTiles;
	public ParticleField titleBanner;
	/**
	 * Owns one view per live entity; an entity without an entry is treated by the update overrides
	 * as finished and is removed.
	 */
	public ObjectMap<PhysicsEntity, EntityView> stateMap;
	public VersusPanel statsView;
	public MessagePopup announcer;
	public Array<IntPair> deadBodies;
	public Array<IntPair> deadBodiesSecondary;
	public Array<BitmapText> leftSprites;
	public Array<BitmapText> rightSprites;
	public float tintAlpha;
	/**
	 * The player credited with the latest marked cell; markTile clears it so a bonus from a plain
	 * tile has no owner.
	 */
	public Player spawnSource = null;
	/**
	 * Index of the unit that finished aligning first, or -1 until one does; once it is set,
	 * alignUnit freezes every other unit.
	 */
	public int firstBloodId = -1;
	/**
	 * Set to 5 after markPlayerCell spawns a bonus; while it is positive the leading player's
	 * marks spawn no bonus.
	 */
	public float spawnCooldown = 0.0f;
	/**
	 * -100 means not started; alignUnit sets 0.1 and update counts it down, then starts the
	 * first-blood unit's motion.
	 */
	float firstBloodTimer;
	public int pendingCount;
	/**
	 * Highest column whose cells have already been turned into enemies and debris; update only
	 * loads columns beyond it.
	 */
	public int loadedColumn = 0;
	public int loadedRow = 0;
	/**
	 * hitPoints, scores and killCounts hold one entry per player in addPlayer order, and removed
	 * marks players taken out of play; loops skip those players.
	 */
	public com.badlogic.gdx.utils.IntArray hitPoints;
	public com.badlogic.gdx.utils.IntArray scores;
	public BooleanArray removed;
	public com.badlogic.gdx.utils.IntArray killCounts;

	/**
	 * Builds a stage of width columns by 15 rows; introPending starts true, so the first update
	 * calls walk units into their start positions.
	 */
	public MatchStage(int width) {
		super(width);
		stateMap = new ObjectMap<>();
		tileTextures = new TextureRegion[width][15];
		overlayTiles = new TextureRegion[width][15];
		tileHeights = new int[width][15];
		tileWeights = new IntFloatMap();
		tileSprites = new IntMap<Array<Particle>>();
		bonuses = new SerializableArray<BonusSpawner>();
		debris = new SerializableArray<RisingItem>();
		introPending = true;
		endReached = false;
		firstBloodDone = false;
		firstBloodTimer = -100;
		this.titleBanner = new ParticleField();
		final ParticleField banner = this.titleBanner;
		final int color1 = PaletteManager.colorAt(0, 1);
		final int color2 = PaletteManager.colorAt(1, 1);
		// The banner's tint object is shared: it is colored and given alpha 0.7 for wideGradient, then
		// recolored with alpha 0.5 for narrowGradient. Each setup call must come right after its own
		// color.
		com.badlogic.gdx.graphics.Color.rgba8888ToColor(banner.tint, color1);
		banner.tint.a = 0.7f;
		banner.wideGradient.setColors(banner.tint, PaletteManager.fadeGlow);
		com.badlogic.gdx.graphics.Color.rgba8888ToColor(banner.tint, color2);
		banner.tint.a = 0.5f;
		banner.narrowGradient.setColors(banner.tint, PaletteManager.fadeGlow);
		hitPoints = new com.badlogic.gdx.utils.IntArray();
		scores = new com.badlogic.gdx.utils.IntArray();
		removed = new BooleanArray();
		killCounts = new com.badlogic.gdx.utils.IntArray();
	}

	/**
	 * Stores the bonus and its view; a bonus whose view cannot be created stays in the list
	 * without a view.
	 */
	private void addBonus(BonusSpawner power) {
		bonuses.add(power);
		EntityView renderer = EntityView.create(power);
		if (renderer != null) {
			stateMap.put(power, renderer);
		}
	}

	/**
	 * Detaches the view of an entity and gives its particles back before disposal: a HopperView
	 * releases both particle lists and drops them, an Effect returns its particles and an
	 * AnimatedSprite is reinitialized. Entities without a view are ignored.
	 */
	private void removeEntity(PhysicsEntity entity) {
		final EntityView renderer = stateMap.remove(entity);
		if(renderer!=null){
			if(renderer instanceof HopperView){
				HopperView r = (HopperView) renderer;
				if(r.sparks!=null){
					Particle.freeAll(r.sparks);
					r.sparks.clear();
					r.sparks=null;
				}
				if(r.bursts!=null){
					Particle.returnAll(r.bursts);
					r.bursts.clear();
					r.bursts=null;
				}
			}else if(renderer instanceof Effect){
				Effect r = (Effect) renderer;
				if(r.particles!=null){
					Particle.returnAll(r.particles);
				}
			}else if(renderer instanceof AnimatedSprite){
				((AnimatedSprite)renderer).initialize();
			}
			renderer.dispose();
		}
	}

	/**
	 * Walks one unit toward its slot at offsetTiles * 8 plus 3 (facing dir 1) or 5 (other facing).
	 * Example: offsetTiles 2 and dir 1 give target 19; posX 25 is 6 away, so inputBits 1 steers
	 * left, and at posX 20.5 the unit snaps to 19 and stops.
	 */
	private void alignUnit(Player item) {
		final boolean doneAlign;
		final float targetX;
		// Once a first-blood id is recorded, every other unit is held still.
		if (firstBloodId >= 0 && firstBloodId != item.playerIndex) {
			item.inputBits = 0;
			item.accel = 0.0f;
			item.velocity = item.velocityX = 0.0f;
			return;
		}
		// Units in the air are frozen unless the end has been reached, so they keep falling and
		// land before they are steered.
		if(!item.landed){
			if(!endReached){
				item.inputBits = 0;
				item.accel = 0.0f;
				item.velocity = item.velocityX = 0.0f;
			}
			return ;
		}
		targetX = offsetTiles * 8 + (item.dir == 1 ? 3 : 5);
		// Within 2 px the unit snaps onto the target. Farther away, inputBits steers it: 1 moves
		// left, 2 moves right, 0 stops.
		doneAlign = Math.abs(item.posX - targetX) <= 2;
		if (!doneAlign) {
			if (item.posX - targetX > 0) {
				// too right
				item.inputBits = 1;
			} else {
				// too left
				item.inputBits = 2;
			}
		} else {
			item.inputBits = 0;
			item.posX = targetX;
			item.accel = 0.0f;
			item.velocity = item.velocityX = 0.0f;
			// Only the first unit to snap while the timer is unset claims first blood, because the
			// timer leaves -100 after that.
			if (!firstBloodDone && firstBloodTimer == -100.0f) {
				firstBloodTimer = 0.1f;
				firstBloodId = item.playerIndex;
			}
		}
	}

	/**
	 * Hits every live actor in enemies once; update calls it when a unit crosses the finish.
	 */
	private void refreshQueued() {
		if (enemies == null || enemies.size <= 0) {
			return;
		}

		Actor item;
		for (int i = 0; i < enemies.size; ++i) {
			item = enemies.get(i);
			if (item.health > 0) {
				item.takeHit();
			}
		}
	}

	@Override	//Override
	public final int collisionSide(PhysicsEntity a, PhysicsEntity b) {
		final int side = super.collisionSide(a,b);
		// When there is no collision, contactX and contactY keep their earlier values.
		if(side!= Level.Collision.NONE){
			final float al0 = a.posX- a.halfWidth , bl0 = b.posX- b.halfWidth;//l-left
			final float al1 = a.posX + a.halfWidth , bl1 = b.posX+ b.halfWidth;//l-right
			final float at0 =  a.posY - a.height , bt0 = b.posY - b.height;//t-bottom
			final float at1 = a.posY, bt1 = b.posY;//t-top
			// contactX and contactY carry the center of the overlap rectangle.
			// Example: a spans 0..10 and b spans 6..16, giving x = 8. y is the top and y - height
			// is the bottom.
			contactX = (Math.max(al0,bl0) + Math.min(al1,bl1))/2;
			contactY = (Math.max(at0,bt0) + Math.min(at1,bt1))/2;
		}
		return side;
	}

	@Override	//Override
	public final void update(float dt) {
		if(paused){
			return;
		}
		Player p;
		int i;
		// Units inside the intro zone get hit set to true, and units past it get false.
		if (introPending) {
			boolean noneInit = true;
			for(i=0;i<players.size;i++){
				p=players.get(i);
				// Units still behind introColumns * 8 are walked into place. The intro ends on the first
				// frame where no unit is behind that mark.
				if (p.posX <= introColumns * 8) {
					alignUnit(p);
					p.hit = true;
					noneInit = false;
				}else{
					p.hit = false;
				}
			}
			if (noneInit) {
				introPending = false;
			}
		}
		if(!endReached){
			for (int j = 0; j < players.size; j++) {
				if(removed.get(j)){continue;}
				p=players.get(j);
				// The first unit past the finish column ends the match: endReached is set, slowTimeLeft
				// resets, and queued actors take a hit once. Units that arrive later are handled
				// in the branch below.
				if (p.posX >= (levelWidth - finishColumns) * 8) {
					p.hit = true;
					p.powerFlags = 0;
					p.smashTimer = 0.0f;
					endReached = true;
					slowTimeLeft = 0.0f;
					refreshQueued();
					break;
				}
			}
		}else{
			for (int j = 0; j < players.size; j++) {
				if(removed.get(j)){continue;}
				p=players.get(j);
				if (p.hit) {
					alignUnit(p);
				} else if (p.posX >= (levelWidth - finishColumns) * 8) {
					p.hit = true;
					p.powerFlags = 0;
					p.smashTimer = 0.0f;
					refreshQueued();
				}
			}
		}
		// The countdown runs while the timer is positive. On the first frame it reaches zero or
		// below, firstBloodDone is set and the matching unit's animator starts moving, with the
		// portal sound if sound is on; the -100 check stops this branch from running before a unit
		// has aligned.
		if(firstBloodTimer>0){
			firstBloodTimer-=dt;
		}else if(firstBloodTimer>-100.0f&&!firstBloodDone){
			firstBloodDone = true;
			for (int j = 0; j < players.size; j++) {
				if(removed.get(j)){continue;}
				p=players.get(j);
				if (p.playerIndex == firstBloodId && p.hit && stateMap.get(p) instanceof ActorAnimator) {
					((ActorAnimator) stateMap.get(p)).startMotion(true);
					if(Settings.isSoundEnabled()){
						Sounds.portalSound.play(1.0f);
					}
					break;
				}
			}
		}
		super.update(dt);
		// Once the end is reached, the standings are only sorted; the behind-camera penalty runs
		// only during play with two or more units.
		if(endReached){
			sortPlayers();
		}
		else if(players.size>1){
			sortPlayers();
			for(i=0;i<players.size;i++){
				if(removed.get(i)){continue;}
				p=players.get(i);
				// The leader loses the behind flag and gets 0.5 s of invulnerability, so a unit
				// that was behind and takes the lead is not hit again at once.
				if(i==leadIndex){
					if ((p.powerFlags & flagBehind) != 0) {
						p.powerFlags &= ~flagBehind;
						p.invulnTimer=0.5f;
					}
				}else if(p.posX <= RenderUtils.cameraX + 6.0f && (p.powerFlags & flagBehind) == 0){
					if (p.takeHit() && p.health > 0) {
						unitKilled = true;
						EffectManager.addExplosionBurst(p);
						p.velocityX = p.kind.fastSpeed;
						int k = killCounts.get(p.playerIndex) + 1;
						killCounts.set(p.playerIndex, k);
						if (announcer.shown) {
							announcer.hide();
						}
						announcer.show(
								p.health == 1 ? "Match Point" :
									k<KILL_STREAK_NAMES.length ? KILL_STREAK_NAMES[k]
											:KILL_STREAK_NAMES[KILL_STREAK_NAMES.length-1]
								);
						announcer.place();
					}
					p.powerFlags |= flagBehind;
				}
			}
		}
		// Column loading follows the leader, so nothing spawns while the leader is marked removed.
		if (paused||removed.get(leadIndex)) {
			return;
		}
		int
		colFrom = (int) (players.get(leadIndex).posX / 8) + 13;
		int j;
		MovingEntity enemy;
		Tetromino enemyData;
		if (colFrom > loadedColumn) {
			for (j = loadedColumn + 1; j <= colFrom; ++j) {
				for (i = 0; i < levelHeight; ++i) {
					enemyData = getCell(j, i);
					if(enemyData==null){continue;}
					enemy = enemyData.createEntity(this);
					if(enemy==null){continue;}
					// Enemies are placed at x = column * 8 + 5 with their y on the cell's lower
					// edge; a PlatformMover also records that y as its baseY.
					enemy.posX = j*8+5;
					enemy.posY = i*8+8;
					if (enemy instanceof PlatformMover) {
						((PlatformMover)enemy).baseY = i * 8+8;
					}
					addEnemy(enemy);
				}
				// Each occupied cell gets a RisingItem at (j*8+4, i*8+6.5), with its column as
				// spawnDelay and its row as speedScale.
				for (i = 0; i < levelHeight; ++i) {
					if(isOccupied(j,i)){
						final RisingItem entity = new RisingItem(this);
						entity.posX = j*8+2.5f + 6.0f/4.0f;
						entity.posY = i*8+8.0f - 6.0f/4.0f;
						entity.startX = entity.posX;
						entity.startY = entity.posY;
						entity.spawnDelay = j;
						entity.speedScale = i;
						addDebris(entity);
					}
				}
			}
			loadedColumn = colFrom;
		}
	}

	/**
	 * Sends player i's stored score to the HUD; this does nothing when no panel is attached.
	 */
	public final void updateHud(int i) {
		if(statsView==null){return;}
		statsView.setScore(i, scores.get(i));
	}

	/**
	 * Writes outside the grid are ignored.
	 */
	public final void setTile(int x, int y, TextureRegion t) {
		if (x >= 0 && y >= 0 && x < levelWidth && y < levelHeight) {
			tileTextures[x][y] = t;
		}
	}

	@Override	//Override
	public final void markPlayerCell(int x, int y, Player cause) {
		super.markPlayerCell(x, y, cause);
		spawnSource = cause;
		// tile coordinates packed into one key
		final int idx = (x << 16)|(y&0xFFFF);
		tileWeights.put(idx, 1.0f);
		final TextureRegion sprite = getTileTexture(x, y);
		final Array<Particle> fx = 
				Particle.copyAll(GameAtlas.groupsByTexture.get(sprite));
		tileSprites.put(idx, fx);
		// No bonus is spawned when there is no cause, when the cause holds the slow-time bit, or when the
		// cause's playerIndex equals leadIndex while the cooldown runs.
		if (cause==null||
				(cause.powerFlags&Level.flagSlowTime)!=0||
				cause.playerIndex==leadIndex&&spawnCooldown>0.0f) {
			return;
		}
		if (bonuses.size < 2) {
			if (RandomUtil.randomUnit() < 0.7f) {
				final int type = BonusSpawner.pickBonusKind(spawnSource);
				if (type != 0) {
					final BonusSpawner power = new BonusSpawner(spawnSource,type);
					power.world = this;
					// Example: cell (3, 5) starts the bonus at (28, 38), in the middle of the
					// column and a quarter cell above the row.
					power.setStart(
							(x+0.5f)*8,//center
							(y-0.25f) * 8
							);
					addBonus(power);
					// A positive slowTimeLeft makes render run the world at quarter speed.
					if(slowTimeLeft<0.01f){
						slowTimeLeft = 0.01f;
					}
					spawnCooldown = 5;
				}
			}
		}
	}

	@Override	//Override
	public final void setMount(WalkingEnemy mount) {
		super.setMount(mount);
		removeEntity(mount);
	}

	@Override	//Override
	public final void updateMount(WalkingEnemy mount, float dt) {
		// A mount with no view, or with a view that is not animated, is released at once.
		// Otherwise the first call starts the sprite timer, and the mount is released when
		// countDown reports the timer has run out.
		EntityView renderer = stateMap.get(mount);
		if (renderer == null) {
			setMount(mount);
		} else {
			if (renderer instanceof AnimatedSprite) {
				final AnimatedSprite s = (AnimatedSprite) renderer;
				if (s.timer <= 0) {
					s.resetTimer();
				} else if(!s.countDown(dt)){
					setMount(mount);
				}
			} else {
				setMount(mount);
			}
		}
	}

	/**
	 * Debris joins the list and gets a view when one can be created; render draws every debris
	 * view with the slowed dt.
	 */
	public final void addDebris(final RisingItem entity) {
		debris.add(entity);
		EntityView renderer = EntityView.create(entity);
		if (renderer != null) {
			stateMap.put(entity, renderer);
		}
	}

	@Override	//Override
	public final void addEnemy(final MovingEntity entity) {
		super.addEnemy(entity);
		final EntityView renderer = EntityView.create(entity);
		if (renderer != null) {
			stateMap.put(entity, renderer);
		}
	}

	@Override	//Override
	public final void updateEnemy(MovingEntity entity, float dt) {
		EntityView renderer = stateMap.get(entity);
		if (renderer == null) {
			removeEnemy(entity);
		} else {
			if (renderer instanceof AnimatedSprite) {
				final AnimatedSprite s = (AnimatedSprite) renderer;
				// Same timing rule as updateMount: the first call starts the timer, and the enemy
				// is removed when it ends. Entities with no view or a non-animated view are
				// removed at once.
				if (s.timer <= 0) {
					s.resetTimer();
				} else if(!s.countDown(dt)){
					removeEnemy(entity);
				}
			} else {
				removeEnemy(entity);
			}
		}
	}

	@Override	//Override
	public final void addPlayer(Player player) {
		super.addPlayer(player);
		EntityView renderer = EntityView.create(player);
		if (renderer != null) {
			stateMap.put(player, renderer);
		}
		hitPoints.add(player.health);
		scores.add(0);
		final BooleanArray flags = this.removed;
		boolean[] items = flags.items;
		// grow the flag storage when it is full
		if (flags.size == items.length) {
			items = new boolean[Math.max(8, (int) (flags.size * 1.75f))];
			System.arraycopy(flags.items, 0, items, 0, Math.min(flags.size, items.length));
			flags.items = items;
		}
		items[flags.size++] = false;
		killCounts.add(0);
	}

	/**
	 * Removes by identity, then frees the view.
	 */
	public final void removeBonus(final BonusSpawner item) {
		bonuses.removeValue(item, true);
		removeEntity(item);
	}

	@Override	//Override
	public final void removeEnemyShot(final TileMover entity) {
		super.removeEnemyShot(entity);
		removeEntity(entity);
	}

	@Override	//Override
	public final void updatePlayerShot(TileMover shot,float dt){	
		// queueShot never creates a view for AttachedEffect, so it is dropped right away.
		if(shot instanceof AttachedEffect){
			super.removePlayerShot(shot);
			return;
		}
		EntityView renderer = stateMap.get(shot);
		if (renderer == null) {
			super.removePlayerShot(shot);
		} else {
			if (renderer instanceof Effect) {
				final Effect s = ((Effect)renderer);
				// Same timing rule: the first call finishes the view, and the shot is removed
				// when the countdown ends.
				if (s.timeLeft <= 0) {
					s.reset();
				} else if(!s.countDown(dt)){
					super.removePlayerShot(shot);
				}
			}else{
				super.removePlayerShot(shot);
			}
		}
	}

	@Override	//Override
	public final void queueShot(Actor shooter, TileMover entity){
		super.queueShot(shooter, entity);
		final int faction = shooter.kind.faction;
		Effect renderer;
		if (faction == Faction.DEFAULT || faction == Faction.HELPER) {
			// Shooters of the default and helper factions carry PixelSprite art, and each view
			// also gets the particle group stored for the sprite region it draws.
			final PixelSprite sprites = (PixelSprite)shooter.kind;
			final ObjectMap<TextureRegion,Array<Particle>> partMap = sprites.partsByRegion;	
			if(entity instanceof Goomba){
				renderer = new SwingEffect(
						entity,
						sprites.proj,
						sprites.shadowProj,
						sprites.projTail,
						partMap.get(sprites.proj)
				);
			}else if(entity instanceof Projectile){
				renderer = new RotatingEffect(
						entity,
						sprites.proj,
						sprites.shadowProj,
						sprites.projTail,
						partMap.get(sprites.proj)
				);
			}else if(entity instanceof SlideShot){
				renderer = new SlideShotEffect(
						entity,
						sprites.weapon,
						sprites.shadowWeapon,
						partMap.get(sprites.weapon),
						sprites.firstRow,
						sprites.lastRow
				);
			}else if(entity instanceof BounceShot){
				renderer = new BounceShotEffect(
						entity,
						sprites.weaponAnim,
						sprites.shadowWeaponAnim,
						partMap.get(sprites.weaponAnim)
				);
			}else if(entity instanceof AttachedEffect){
				renderer = null;
			}else if(entity instanceof Fireball){
				renderer = new MuzzleFlash(entity);
			}else if(entity instanceof Beetle){
				final TextureRegion u = EffectAtlas.iceballRegion;
				renderer = new SparkEffect(entity, EffectAtlas.skillAnimationMap.get(u));
			}else{
				renderer = null;
			}
		} else if (faction == Faction.HERO || faction == Faction.ENEMY) {
			// Hero and enemy shooters carry AnimatedActor data, and their shots use the first
			// frame of the Proj animation.
			final AnimatedActor animData = (AnimatedActor) shooter.kind;
			if(entity instanceof Hopper){
				final TextureRegion f = ((AnimatedActor.Frame) animData.getAnimation(ActorState.Proj).get(0)).region;
				renderer = new HopperView(entity, f,animData);
			}else if(entity instanceof Bumper){
				final TextureRegion f = ((AnimatedActor.Frame) animData.getAnimation(ActorState.Proj).get(0)).region;
				renderer = new SpinEffect(entity, f);
			}else if(entity instanceof Koopa){
				final TextureRegion f = ((AnimatedActor.Frame) animData.getAnimation(ActorState.Proj).get(0)).region;
				renderer = new PulseEffect(entity, f);
			}else{
				renderer = null;
			}
		} else {
			renderer = null;
		}
		if(renderer != null){
			stateMap.put(entity, renderer);
		}
	}

	@Override	//Override
	public final boolean overlapsTile(final float x, final float y, final float radius,final PhysicsEntity entity) {
		// Example: entity at x 10 with halfWidth 4 and point x 20 gives left 10 and right 14, so
		// contactX is 12.
		final boolean overlap = super.overlapsTile(x, y, radius, entity);
		if(overlap){
			// The overlap is clamped to the entity box: from the entity's center toward the point,
			// and from its mid-height toward the point. contactX and contactY receive the centers
			// of that overlap.
			final float midY = entity.posY - entity.height / 2.0f;
			final float left = Math.max(entity.posX - entity.halfWidth, Math.min(entity.posX, x));
			final float right = Math.min(entity.posX + entity.halfWidth, Math.max(entity.posX, x));
			final float bottom = Math.max(entity.posY - entity.height, Math.min(midY, y));
			final float top = Math.min(entity.posY, Math.max(midY, y));
			contactX = (right + left)/2;
			contactY = (bottom + top)/2;
		}
		return overlap;
	}

	@Override	//Override
	public final boolean canPass(PhysicsEntity item) {
		if(paused){
			return false;
		}
		float closest1 = RenderUtils.quarterWidth,closest2 = RenderUtils.quarterHeight;
		final float limit1= RenderUtils.quarterWidth/4+RenderUtils.quarterWidth/2;
		final float limit2= RenderUtils.quarterHeight/4+RenderUtils.quarterHeight;
		int j;
		float dist = 0.0f;
		for(j=0;j<players.size;j++){
			if(removed.get(j)){
				continue;
			}
			dist = Math.abs(players.get(j).posX-item.posX);
			if(dist<closest1){
				if(dist<limit1){
					break;
				}
				closest1 = dist;
			}
		}
		// no player within the limit: the nearest distance decides
		if(j>=players.size){
			dist = closest1;
		}
		if(dist>=limit1){
			return true;
		}	
		for(j=0;j<players.size;j++){
			if(removed.get(j)){
				continue;
			}
			dist = Math.abs(players.get(j).posY-item.posY);
			if(dist<closest2){
				if(dist<limit2){
					break;
				}
				closest2= dist;
			}
		}
		if(j>=players.size){
			dist = closest2;
		}
		if(dist>=limit2){
			return true;
		}
		return false;
	}

	@Override
	public final boolean applyHit(Actor actor, final int state) {
		final boolean hitTaken  = super.applyHit(actor, state);
		EntityView renderer = stateMap.get(actor);
		if (renderer == null) {
			throw new NullPointerException("state renderer = null!,state=" + actor);
		}
		renderer.state = state;
		return hitTaken;
	}

	@Override	//Override
	public final void dispose() {
		super.dispose();
		if(leftSprites!=null){
			for(int i = 0;i<leftSprites.size;i++){
				leftSprites.get(i).dispose();
			}
			leftSprites.clear();
			leftSprites = null;
		}
		if(rightSprites!=null){
			for(int i = 0;i<rightSprites.size;i++){
				rightSprites.get(i).dispose();
			}
			rightSprites.clear();
			rightSprites = null;
		}
		if(deadBodies!=null){
			deadBodies.clear();
			deadBodies = null;
		}
		if(deadBodiesSecondary!=null){
			deadBodiesSecondary.clear();
			deadBodiesSecondary = null;
		}
		if(removed!=null){
			removed.size = 0;
			removed= null;
		}
		if(killCounts!=null){
			killCounts.size=0;
			killCounts = null;
		}
	}

	/**
	 * Players, player shots, bonuses and the pause overlay use the real dt; enemies, the mount,
	 * enemy shots, debris and effects use the slowed one.
	 */
	public final void render(final float dt) {
		// While slowTimeLeft is positive, the world and effects run at quarter speed. Players always
		// use the real dt.
		final float modDt = (slowTimeLeft>0)?dt/4f:dt;
		if(endReached&&!paused){
			// After the finish, the banner swings offsetX between -1 and 1 at 2 units per second
			// of slowed time. The wide gradient's height follows it, from 56 at offsetX 1 to 64 at
			// offsetX -1.
			titleBanner.offsetX += titleBanner.swingDir * modDt * 2f;
			titleBanner.offsetY += titleBanner.swingDir * modDt * 2f;
			if (titleBanner.offsetX > 1f) {
				titleBanner.offsetX = 1f;
				titleBanner.swingDir = -1;
			} else if (titleBanner.offsetX < -1f) {
				titleBanner.offsetX = -1f;
				titleBanner.swingDir = 1;
			}
			titleBanner.moveBy(titleBanner.position.x, titleBanner.position.y);
			titleBanner.wideGradient.setSize(48, (15-titleBanner.offsetX)*4);
			titleBanner.narrowGradient.setSize(32, (19-titleBanner.offsetY)*4);
			if(!titleBanner.flipped){
				final Array<Particle> spriteList = titleBanner.particles;
				for(int i = 0;i<spriteList.size;i++){
					final Particle s = spriteList.get(i);
					// Particles whose life has run out restart with a slide-out effect, a random
					// lifetime of 1 to 2 s and y reset to 0, so the banner keeps emitting while it
					// is not flipped.
					if(s.lifeRemaining<=0){
						s.lifeTime = RandomUtil.randomFloatRange(1,2);
						s.setEffect(i,Particle.Effect.SLIDE_OUT);
						s.originY = 0;
						s.posY = s.originY;
					}else{
						s.update(modDt);
					}
				}
				Particle.drawOffset(spriteList, titleBanner.position.x/4.0f+2.0f, titleBanner.position.y/4.0f+14.0f);
			}
			titleBanner.wideGradient.draw(RenderUtils.spriteBatch);
			titleBanner.narrowGradient.draw(RenderUtils.spriteBatch);
		}
		for(PhysicsEntity object : enemies){
			final EntityView renderer = stateMap.get(object);
			if(renderer!=null){
				renderer.draw(modDt);
			}
		}
		if(mount!=null){
			final EntityView renderer = stateMap.get(mount);
			if(renderer!=null){
				renderer.draw(modDt);
			}
		}
		if(running){
			Player p;
			for(int i = 0;i<players.size;i++){
				if(removed.get(i)){
					continue;
				}
				p = players.get(i);
				// Animated heroes (the sandbox's) have a plain view: drawn as usual.
				if(!(stateMap.get(p) instanceof ActorAnimator)){stateMap.get(p).draw(dt);continue;}
				final ActorAnimator animator = (ActorAnimator) stateMap.get(p);
				if(animator==null){continue;}
				// After first blood, the first-blood unit is drawn only while its animator is
				// moving, and every other unit is drawn normally.
				if(firstBloodDone){
					if(p.playerIndex==firstBloodId){
						if(animator.inMotion){
							animator.draw(dt);
						}
					}else{
						animator.draw(dt);
					}
				}else{
					// A dead unit whose animator timer has run out is announced as "Terminated!"
					// with an explosion in the same frame that marks it removed, so the
					// announcement plays once.
					if (p.health <= 0 && animator.timer <= 0) {
						unitKilled = true;
						EffectManager.addExplosionBurst(p);
						if (announcer.shown) {
							announcer.hide();
						}
						announcer.show("Terminated!");
						announcer.place();
					}
					animator.draw(dt);
					if (p.health <= 0 && animator.timer <= 0)  {
						final BooleanArray flags = this.removed;
						final int index = p.playerIndex;
						// Flags are written by playerIndex but read by list index, so a player's
						// playerIndex must equal its position in players.
						if (index >= flags.size) {
							throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + flags.size);
						}
						flags.items[index] = true;
					}
				}
			}
		}else{
			// Before the match runs, every unit's view is drawn, and running turns on in the first
			// frame in which no animator is still moving.
			ActorAnimator animator;
			boolean allFinished = true;
			for(int i = 0;i<players.size;i++){
				if(!(stateMap.get(players.get(i)) instanceof ActorAnimator)){stateMap.get(players.get(i)).draw(dt);continue;}
				animator = (ActorAnimator) stateMap.get(players.get(i));
				if(animator==null){continue;}
				animator.draw(dt);
				if(animator.inMotion){
					allFinished = false;
				}
			}
			if(allFinished){
				running = true;
			}
		}
		for(TileMover object2 : playerShots){
			final EntityView renderer = stateMap.get(object2);
			if(renderer==null){continue;}
			renderer.draw(dt);
		}
		for (TileMover object2 : enemyShots) {
			final EntityView renderer = stateMap.get(object2);
			if(renderer==null){continue;}
			renderer.draw(modDt);
		}
		// Each bonus and debris item is expected to have a view here, since these loops call draw
		// without a null check.
		for(int i = 0;i<bonuses.size;i++){
			final BonusSpawner power = bonuses.get(i);
			stateMap.get(power).draw(dt);
		}
		for(int i = 0;i<debris.size;i++){
			final RisingItem object2 = debris.get(i);
			stateMap.get(object2).draw(modDt);
		}
		if(EffectManager.effectsActive){
			EffectManager.updateEffects(modDt);
		}
		// While paused, each HUD text item gets an 8 px wide strip centered on its x, drawn with
		// the packed tintAlpha color; the batch color is then restored before the text updates.
		if(paused){
			for(int i = 0;i<leftSprites.size;i++){
				final BitmapText item = leftSprites.get(i);
				RenderUtils.spriteBatch.setPackedColor(tintAlpha);
				RenderUtils.drawRegionAt(EffectAtlas.pixelRegion,
						item.getX()-4, 0,
						8, RenderUtils.quarterHeight
				);
				RenderUtils.spriteBatch.setPackedColor(PaletteManager.tertiaryGlowBits);
				item.update(dt);
			}
			for(int i = 0;i<rightSprites.size;i++){
				final BitmapText item = rightSprites.get(i);
				RenderUtils.spriteBatch.setPackedColor(tintAlpha);
				RenderUtils.drawRegionAt(EffectAtlas.pixelRegion,
						item.getX()-4, 0,
						8, RenderUtils.quarterHeight
				);
				RenderUtils.spriteBatch.setPackedColor(PaletteManager.tertiaryGlowBits);
				item.update(dt);
			}
		}
	}

	/**
	 * Sends player i's stored health to the HUD with the flag set to true, where refreshHud passes
	 * false.
	 */
	public final void updateHudValue(int i) {
		if(statsView==null){return;}
		statsView.setHealth(i, hitPoints.get(i),true);
	}

	@Override	//Override
	public final void markCell(int x, int y) {
		super.markCell(x, y);
		final int idx = (x << 16)|(y&0xFFFF);
		tileWeights.put(idx, 1.0f);
		final TextureRegion sprite = getTileTexture(x, y);
		final Array<Particle> fx = Particle.copyAll(GameAtlas.groupsByTexture.get(sprite));
		tileSprites.put(idx, fx);
	}

	public final void removeDebris(final RisingItem entity) {
		debris.removeValue(entity, true);
		removeEntity(entity);	
	}
	
	@Override	//Override
	public final void removeEnemy(MovingEntity entity) {
		super.removeEnemy(entity);
		removeEntity(entity);
	}

	public final void replaceView(Player player) {
		EntityView renderer = stateMap.get(player);
		if (renderer != null) {
			renderer.dispose();
		}
		renderer = EntityView.create(player);
		stateMap.put(player, renderer);
	}

	@Override	//Override
	public final void removePlayerShot(final TileMover entity) {
		super.removePlayerShot(entity);
		removeEntity(entity);	
	}

	@Override	//Override
	public final void updateEnemyShot(TileMover shot,float dt){	
		if(shot instanceof AttachedEffect){
			super.removeEnemyShot(shot);
			return;
		}
		EntityView renderer = stateMap.get(shot);
		if (renderer == null) {
			super.removeEnemyShot(shot);
		} else {
			if (renderer instanceof Effect) {
				final Effect s = ((Effect)renderer);
				if (s.timeLeft <= 0) {
					s.reset();
				} else if(!s.countDown(dt)){
					super.removeEnemyShot(shot);
				}
			}else{
				super.removeEnemyShot(shot);
			}
		}
	}

	@Override	//Override
	public final void markTile(int x, int y) {
		super.markTile(x, y);
		spawnSource = null;
		final int idx = (x << 16)|(y&0xFFFF);
		tileWeights.put(idx, 1.0f);
		final TextureRegion sprite = getTileTexture(x, y);
		final Array<Particle> fx = Particle.copyAll(GameAtlas.groupsByTexture.get(sprite));
		tileSprites.put(idx, fx);
		if (bonuses.size < 2) {
			if (RandomUtil.randomUnit() < 0.7f) {
				final int mod = BonusSpawner.pickBonusKind(spawnSource);
				if (mod != 0) {
					final BonusSpawner power = new BonusSpawner(spawnSource,mod);
					power.world = this;
					power.setStart(
							(x+0.5f)*8,//center
							(y-0.25f) * 8
							);
					addBonus(power);
				}
			}
		}
	}

	/**
	 * These four overrides do nothing, so in this stage the base class's bullet, enemy and
	 * creature flush and clear calls have no effect.
	 */
	@Override
	public final void flushBullets() {
		//do nothing
	}

	@Override
	public final void clearBullets() {
		//do nothing
	}

	@Override
	public final void flushEnemies() {
		//do nothing
	}
	
	@Override
	public final void flushCreatures(){
		//do nothing
	}

	/**
	 * Returns null for any cell outside the grid.
	 */
	public TextureRegion getTileTexture(int i, int j) {
		if (i < 0 || j < 0 || i >= levelWidth || j >= levelHeight) {
			return null;
		}
		return tileTextures[i][j];
	}

	/**
	 * Pushes score and health for every player still in play to the HUD, by list index.
	 */
	public final void refreshHud() {
		if(statsView==null){return;}
		for(int i = 0;i<players.size;i++){
			if(removed.get(i)){continue;}
			statsView.setScore(i, scores.get(i));
			statsView.setHealth(i, hitPoints.get(i),false);
		}
	}

	public TextureRegion getOverlayTile(int i, int j) {
		if (i < 0 || j < 0 || i >= levelWidth || j >= levelHeight) {
			return null;
		}
		return overlayTiles[i][j];
	}

	/**
	 * Clamps out-of-range coordinates to the nearest edge rather than failing. Example: (-3, 20)
	 * on a 15-row level reads cell (0, 14).
	 */
	public int getTileHeight(int i, int j) {
		if (i < 0) {
			i = 0;
		} else if (i >= levelWidth) {
			i = levelWidth - 1;
		}
		if (j < 0) {
			j = 0;
		} else if (j >= levelHeight) {
			j = levelHeight - 1;
		}
		return tileHeights[i][j];
	}

	/**
	 * True for a cell inside the grid whose tile is None.
	 */
	public static boolean isOpenCell(int x, int y) {
		// Reads the static grid fields, so no stage instance is needed.
		return x >= 0 && y >= 0 && x < levelWidth && y < levelHeight && tiles[x][y] == TileType.None;
	}

	/**
	 * Spawns the entity for one cell right away, with the same placement as column loading in
	 * update. Example: cell (4, 2) puts the enemy at (37, 24).
	 */
	public final void spawnTileEntity(int x, int y) {
		Tetromino enemyData;
		enemyData = getCell(x, y);
		if(enemyData==null){return;}
		MovingEntity enemy = enemyData.createEntity(this);
		if(enemy==null){return;}
		enemy.posX = x*8+5;
		enemy.posY = y*8+8;
		if (enemy instanceof PlatformMover) {
			((PlatformMover)enemy).baseY = y * 8+8;
		}
		addEnemy(enemy);
	}
}
