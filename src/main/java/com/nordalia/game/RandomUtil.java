/*
 * Every helper draws from the one shared random field, so replacing it, for example with a seeded
 * instance, changes all results at once.
 */
package com.nordalia.game;

import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.util.Random;

/** Simple random number functions, wrapping Random class. */
public final class RandomUtil {
	public static Random random = new RandomXS128();

	/** [0 .. max) */
	public static float randomFloat(float max) {
		return random.nextFloat() * max;
	}

	/** [min .. max) */
	public static float randomFloatRange(float min, float max) {
		return min + (random.nextFloat() * (max - min));
	}

	/** [0 .. n] */
	public static int randomInt(int n) {
		return random.nextInt(n + 1);
	}

	/** [min .. max + 1) */
	public static int randomIntRange(int min, int max) {
		return random.nextInt((max - min) + 1) + min;
	}

	/**
	 * Walks cumulative weights for results min to 4, reading weights[i - min], and returns 5 if f
	 * is not below the running total. Unless it returns early, weights needs 5 - min entries. E.g.
	 * min 2 with weights 0.5, 0.3, 0.1: f 0.6 gives 3 and f 0.9 gives 5.
	 */
	public static int randomWeighted(int min, FloatArray weights) {
		float f = random.nextFloat();

		float total = 0;
		for (int i = min; i < 5; i++) {
			total += weights.get(i - min);
			if (f < total) {
				return i;
			}
		}

		return 5;
	}

	/**
	 * The first weight is f, and each later one is f times what remains; e.g. n 3 and f 0.5 give
	 * 0.5, 0.25 and 0.125. It throws for n <= 0 or f >= 1.
	 */
	public static FloatArray geometricWeights(int n, float f) {
		if (n <= 0) {
			throw new IllegalArgumentException();
		}
		if (f >= 1) {
			throw new IllegalArgumentException();
		}

		FloatArray weights = new FloatArray(n);
		float inc = 1.0f - f;
		weights.add(f);
		for (int i = 0; i < n - 1; i++) {
			float value = f * inc;
			inc -= value;
			weights.add(value);
		}

		return weights;
	}

	/**
	 * Fisher-Yates in place: each slot, from the end backward, swaps with a random slot at or
	 * before it.
	 */
	public static <T> void shuffle(Array<T> array) {
		int n = array.size;
		Random random = RandomUtil.random;
		int k;
		for (int i = n - 1; i > 0; i--) {
			k = random.nextInt(i + 1);
			T t = array.get(i);
			array.set(i, array.get(k));
			array.set(k, t);
		}
	}

	public static void shuffleInts(IntArray array) {
		int n = array.size;
		Random random = RandomUtil.random;
		int k;
		for (int i = n - 1; i > 0; i--) {
			k = random.nextInt(i + 1);
			int t = array.get(i);
			array.set(i, array.get(k));
			array.set(k, t);
		}
	}

	public static boolean randomBoolean() {
		return random.nextBoolean();
	}

	public static float randomUnit() {
		return random.nextFloat();
	}

	public static int randomSign() {
		// Shifting the sign bit right gives 0 or -1, and OR 1 turns these into 1 or -1.
		return (random.nextInt() >> 31) | 1;
	}
}
