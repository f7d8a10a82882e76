/*
 * Static string helpers for fixed-width labels: pad fills a string out to a column count on either
 * side, and wrap breaks text into lines of at most WRAP_WIDTH characters where the words allow.
 * Both work on plain strings and keep no state.
 */
package com.nordalia.amt.collections;

/**
 * Text helpers for the fixed-cell labels: padding to a column count and word wrap.
 */
public final class Format {
	/**
	 * Characters per line for wrap. The HowToPlay highlight ranges count on one break before
	 * "don't panic" and one before "enjoy watching", which holds for 26 to 39 columns.
	 */
	public static final int WRAP_WIDTH = 34;

	/**
	 * Right-pads with spaces; for example ("7", 3) gives "7  ". Longer text comes back unchanged.
	 */
	public static String pad(String text, int length) {
		return pad(text, length, false, ' ');
	}

	/**
	 * Pads with fill up to length, on the left when left is set; for example ("7", 2, true, '0')
	 * gives "07".
	 */
	public static String pad(String text, int length, boolean left, char fill) {
		StringBuilder padding = new StringBuilder();
		// Appends length minus text.length fill characters; for zero, negative or too small
		// lengths the loop never runs and text is returned as is.
		for (int n = text.length(); n < length; n++) padding.append(fill);
		return left ? padding + text : text + padding;
	}

	/**
	 * Greedy word wrap at WRAP_WIDTH: the space where a line breaks becomes the newline, so the
	 * wrapped text has the same number of glyphs minus one per break.
	 */
	public static String wrap(String text) {
		// The -1 limit keeps empty strings, so runs of spaces and a trailing space survive as
		// empty words joined back by single spaces; empty text gives one empty word and comes back
		// empty.
		String[] words = text.split(" ", -1);
		StringBuilder out = new StringBuilder();
		int lineLength = 0;
		for (int n = 0; n < words.length; n++) {
			String word = words[n];
			// The first word is placed without a break even when it is longer than WRAP_WIDTH.
			if (n == 0) {
				out.append(word);
				lineLength = word.length();
			} else if (lineLength + 1 + word.length() <= WRAP_WIDTH) {
				out.append(' ').append(word);
				lineLength += 1 + word.length();
			} else {
				// A word longer than the width is never split; it starts its own line and
				// overflows it.
				out.append('\n').append(word);
				lineLength = word.length();
			}
		}
		return out.toString();
	}
}
