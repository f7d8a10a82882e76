package com.nordalia.amt.entity2;

import com.nordalia.game.EffectManager;
import com.nordalia.game.MathTables;
import com.nordalia.game.RandomUtil;
import com.nordalia.amt.actors.MessagePopup;
import com.nordalia.amt.battle.Level;
import com.nordalia.amt.battle.MatchStage;
import com.nordalia.amt.collections.Format;
import com.nordalia.amt.display.EffectAtlas;
import com.nordalia.amt.display.GameAtlas;

/**
 * A bonus pickup. It rises, then either drifts or flies to its owner in 1 second and applies its
 * effect on arrival.
 */
public final class BonusSpawner extends PhysicsEntity
{
	public static final class BonusKind {
		public static final int kind1 = 1;
		public static final int speed = 2;
		public static final int kind3 = 3;
		public static final int kind4 = 4;
		public static final int slowTime = 5;
		public static final int heart = 6;
		public static final int doubleJump = 7;
		public static final int kind8 = 8;
		public static final int kind9 = 9;
		public static final int fireball = 10;
		public static final int iceball = 11;
		public static final int coins = 12;
		public static final int kind13 = 13;
		public static final int kind14 = 14;
	}
	/** Horizontal drift speed (px/sec) after the initial rise. */
	public float driftSpeed = 50;

	/** Upward speed (px/sec) during the initial rise. */
	public float riseSpeed = 50;

	/** Vertical amplitude (px) of the wave while drifting. */
	public float wobbleAmplitude = 12;

	public float elapsed = 0;

	/** Start position; startY also moves during the initial rise. */
	public float startX = 0;
	public float startY = 0;

	/** Time since {@link #setStart(float, float)}. */
	public float phase = 0;

	/** Countdown (seconds) before the flight to the owner starts. */
	public float delayTimer = 0;
	
	public void setStart(float x, float y) {
		this.startX = x;
		this.startY = y;
		posX = startX;
		posY = startY;
		phase = 0;
	}

	@Override
	public final void update(float delta)
	{
		if (delta > 0.500000f) return;
		// health 0 means the bonus was already applied, so it stays inert.
		if (health <= 0) return;

		if (delayTimer > 0) {
			delayTimer -= delta;
			if (delayTimer <= 0) {
				startFlight();
			}
		} else if (flightTimer > 0) {
			// Fly along the curve to the owner
			flightTimer -= delta;
			// t is flight progress from 0 to 1. For example, flightTimer 0.25 gives t 0.75.
			float t = (1.0f - flightTimer) / 1.0f;
			if (t < 0) t = 0;
			if (t > 1f) t = 1f;
			MathTables.Branch branch = this.curve;
			final com.badlogic.gdx.math.Vector2 pos = path;
			// The flight is split into equal slices. Each slice sweeps 90° of arc of radius
			// segmentLengths[i] around points[i], starting at segmentAngles[i]. With 4 points and
			// t 0.6, slice 2 is 40% through, which is 36° past its start angle. At t 1 no slice
			// matches and pos keeps its previous value.
			final float invGridSize = 1.0f / branch.points.length;
			for (int i = 0; i < branch.points.length; i++) {
				if (t < invGridSize * (i + 1)) {
					final com.badlogic.gdx.math.Vector2 point = branch.points[i];
					final float angle = (float) Math.toRadians((t - i * invGridSize) / invGridSize * 90 + branch.segmentAngles[i]);
					final float len = branch.segmentLengths[i];
					float x = (float) (len * Math.cos(angle) + point.x);
					float y = (float) (Math.sin(angle) * len + point.y);
					pos.x = x;
					pos.y = y;
					break;
				}
			}
			posX = path.x;
			posY = path.y;
			if (flightTimer <= 0) {
				// Arrived: apply the bonus to the owner
				health = 0;
				MatchStage stage = (MatchStage) world;
				// The owner must be a BlockBumper and the world a MatchStage here, or the casts
				// throw.
				BlockBumper target = (BlockBumper) owner;
				target.invulnTimer = 0.5f;
				// bonusFlags holds a single bit, so only one branch applies.
				if ((bonusFlags & Level.flagBreakable) != 0) {
					if ((target.powerFlags & Level.enemyMask) != 0) {
						target.powerFlags &= ~(Level.enemyMask);
					}
					// The appearance is saved before the swap. Player.update restores it when the
					// 15 s timer ends.
					target.carried = target.kind;
					target.kind = GameAtlas.cursor;
					if (target.world instanceof MatchStage) {
						((MatchStage) target.world).replaceView(target);
					}
					target.powerTimer = 15f;
					target.powerFlags |= Level.flagBreakable;
				} else if ((bonusFlags & Level.flagSpeed) != 0) {
					// Conflicting bits of the same group are dropped first. An enemyMask power is
					// released before that, so its saved appearance comes back.
					if ((target.powerFlags & Level.groundMask) != 0) {
						if ((target.powerFlags & Level.enemyMask) != 0) {
							target.release();
						}
						target.powerFlags &= ~(Level.groundMask);
					}
					target.powerTimer = 5f;
					target.powerFlags |= Level.flagSpeed;
					
					MessagePopup p = stage.announcer;
					// Any message still showing is hidden before the new one.
					if (p.shown) {
						p.hide();
					}
					p.show("Fast & Furious");
					p.place();
				} else if ((bonusFlags & Level.flagSlowTime) != 0) {
					// Slow timer
					stage.slowTimeLeft = 15f;
					MessagePopup p = stage.announcer;
					if (p.shown) {
						p.hide();
					}
					p.show("Time Slow!");
					p.place();
				} else if ((bonusFlags & Level.flagHeart) != 0) { // Add a heart
					target.health++;
					// Hearts are capped at 9.
					if (target.health > 9) {
						target.health = 9;
					}
					final int idx = target.playerIndex;
					stage.hitPoints.set(idx, target.health);
					stage.updateHudValue(idx);
					MessagePopup p = stage.announcer;
					if (p.shown) {
						p.hide();
					}
					p.show("Add Heart * ");
					// The '*' in the text is drawn as the heart glyph.
					p.message.addGlyph('*', EffectAtlas.heartRegion);
					p.place();
				} else if ((bonusFlags & Level.flagDoubleJump) != 0) {
					if ((target.powerFlags & Level.topMask) != 0) {
						if ((target.powerFlags & Level.enemyMask) != 0) {
							target.release();
						}
						target.powerFlags &= ~(Level.topMask);
					}
					target.gravityCurve = fireballStyle;
					target.powerFlags |= Level.flagDoubleJump;
					MessagePopup p = stage.announcer;
					if (p.shown) {
						p.hide();
					}
					p.show("Double Jump!");
					p.place();
				} else if ((bonusFlags & Level.flagFireball) != 0) {
					if ((target.powerFlags & Level.stompMask) != 0) {
						if ((target.powerFlags & Level.enemyMask) != 0) {
							target.release();
						}
						target.powerFlags &= ~(Level.stompMask);
					}
					target.powerFlags |= Level.flagFireball;
					MessagePopup p = stage.announcer;
					if (p.shown) {
						p.hide();
					}
					p.show("Fireball!");
					p.place();
				} else if ((bonusFlags & Level.flagIceball) != 0) {
					if ((target.powerFlags & Level.fallMask) != 0) {
						if ((target.powerFlags & Level.enemyMask) != 0) {
							target.release();
						}
						target.powerFlags &= ~(Level.fallMask);
					}
					target.powerFlags |= Level.flagIceball;
				} else if ((bonusFlags & Level.flagCoins) != 0) { // Coins
					final int idx = target.playerIndex;
					int score = stage.scores.get(idx);
					int added = RandomUtil.randomIntRange(5, 10); 
					stage.scores.set(idx, score + added);
					stage.updateHud(idx);
					MessagePopup p = stage.announcer;
					if (p.shown) {
						p.hide();
					}
					// The count is padded to 2 characters.
					p.show("Add coins * " + Format.pad(String.valueOf(added), 2));
					p.message.addGlyph('*', EffectAtlas.coinRegion);
					p.place();
				}
				EffectManager.addSparkBurst(owner);
			}
			return;
		} else {
			// Rise straight up, then either fly to the owner or drift along a wave
			phase += delta;
			// During the first 0.5 s the bonus rises at riseSpeed px/s. At 50 px/s that is 25 px.
			if (phase < 0.5f) {
				posX = startX;
				startY -= (riseSpeed * delta);
				posY = startY;
			} else {
				if (owner != null) {
					startFlight();
				} else {
					// Example: phase 1.5 with driftSpeed 50 gives move 50 and angle 250.
					final float move = (phase - 0.5f) * driftSpeed;
					posX = startX + move;
					final float angle = move * 5.0f % 360f;
					posY = startY - com.badlogic.gdx.math.MathUtils.sinDeg(angle) * wobbleAmplitude;
				}
			}
		}
	}
	private void startFlight() {
		// No flight starts during the delay, after the effect is applied, or while a flight is
		// already running.
		if ((delayTimer > 0) || (health <= 0) || (flightTimer > 0)) {
			return;
		}
		if (owner == null) {
			Player chosen = null;
			// Of the living players within a Manhattan distance of 9999, the last one in list
			// order wins.
			for (int i = 0; i < world.players.size; i++) {
				Player p = world.players.get(i);
				if (p.health > 0) {
					float dist = Math.abs(posX - p.posX) + Math.abs(posY - p.posY);
					if (dist < 9999) {
						chosen = p;
					}
				}
			}
			owner = chosen;
			if (owner == null) {
				return;
			}
		}
		flightTimer = 1.0f;
		curve =	new MathTables.Branch(
			new com.badlogic.gdx.math.Vector2(owner.posX, owner.posY),
			new com.badlogic.gdx.math.Vector2(posX, posY)
		);
		path = new com.badlogic.gdx.math.Vector2();
	}
	/**
	 * No gravity, tile checks or movement. The position is set only in update.
	 */
	@Override
	final void applyGravity(float delta) { }

	@Override
	final void resolveTiles() { }

	@Override
	public final void move(float delta) { }

	@Override
	final void onStep() { }

	/** Bonus kinds that can be picked; same order as bonusWeights. */
	public static int[] bonusKinds = {
		BonusKind.speed,
		BonusKind.slowTime,
		BonusKind.heart,
		BonusKind.doubleJump,
		BonusKind.fireball,
		BonusKind.coins
	};
	/** Relative pick weight per bonus kind (same order as bonusKinds). */
	public static final float[] bonusWeights = {
		1,
		1,
		1,
		0.5f,
		0.25f,
		1
	};

	/** Normalized running sum of bonusWeights. */
	public static float[] cumulativeWeights = new float[6];

	static {
		float totalWeight = 0;
		for (int i = 0; i < bonusWeights.length; i++) {
			totalWeight += bonusWeights[i];
		}
		// Example: the weights total 4.75, so entry 0 is about 0.21 and the last entry is about 1.
		for (int i = 0; i < cumulativeWeights.length; i++) {
			cumulativeWeights[i] = bonusWeights[i] / totalWeight;
			if (i > 0) {
				cumulativeWeights[i] += cumulativeWeights[i - 1];
			}
		}
	}

	/** Picks a weighted random bonus kind; 0 if none was picked or the owner already has that hazard-masked power. */
	public static int pickBonusKind(Player owner) {
		float r = RandomUtil.randomUnit();
		int i = 0;
		for ( ; i < cumulativeWeights.length; i++) {
			if (r <= cumulativeWeights[i]) {
				break;
			}
		}
		// If rounding leaves the last entry below r, no bonus is picked.
		if (i >= cumulativeWeights.length)
		{
			return 0;
		}
		int bonusType = bonusKinds[i];
		if (owner != null) {
			// Kind k maps to bit k-1, so slowTime (5) is 0x10. Hazard bits the owner already holds are
			// not given again.
			int bit = (1 << (bonusType - 1));
			if ((Level.hazardMask & bit) != 0) {
				if ((bit & owner.powerFlags) != 0) {
					return 0;
				}
			}
		}
		return bonusType;
	}

	public BonusSpawner(Player owner, int bonusType) {
		halfWidth = 8;
		height = 8;

		elapsed = 0;
		phase = 0;
		wobbleAmplitude = RandomUtil.randomFloatRange(10, 14);
		driftSpeed = RandomUtil.randomFloatRange(40, 60);
		this.bonusType = bonusType;
		bonusFlags = 1 << (bonusType - 1);
		this.owner = owner;
		if (this.owner != null) {
			// Set whenever an owner is given.
			MatchStage.unitKilled = true;
		}
	}
	/** Bonus kind (a BonusKind value). */
	public int bonusType = BonusKind.kind1;
	/** Flag bit of the bonus kind. */
	public int bonusFlags = 0;

	/** Curve of the flight to the owner. */
	public MathTables.Branch curve = null;
	/** Time left of the flight to the owner; the flight lasts 1 second. */
	public float flightTimer = 0;

	/** Current point on the curve. */
	public com.badlogic.gdx.math.Vector2 path;
	/** Player who receives the bonus. */
	public Player owner;

	@Override
	final void onBlockHit(boolean hitY, boolean hitX, boolean atTarget) { }
	@Override
	final void onLanding(float delta) {}
}
