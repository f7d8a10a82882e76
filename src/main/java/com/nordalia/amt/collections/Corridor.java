package com.nordalia.amt.collections;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;

/**
 * A corridor is made of one or more lines of cells, grouped by the cell's y coordinate:
 * columns[y]&lt;cell&gt;
 * @see IntTriple
 */

public final class Corridor {
	/**
	 * Shared result of the last extractCorridors call. That call clears it and may replace it with
	 * a new array, and paintInto reads it.
	 */
	public static Array<Corridor> corridors = new Array<Corridor>();
	public int maxWidth;
	public int depth;
	int startX;
	int endX;
	public boolean linear = false;
	public Array<Array<IntTriple>> columns;
	{
		columns = new Array<Array<IntTriple>>();
	}

	/**
	 * Offset of line c's ends from the given ends when both ends moved by the same amount, else 0.
	 */
	private int edgeDelta(int startVal, int endVal, int c) {
		Array<IntTriple> col = columns.get(c);
		int dStart = col.get(0).first - startVal;
		int dEnd = col.get(col.size - 1).first - endVal;
		return dStart == dEnd ? dStart : 0;
	}

	/**
	 * A crude routine for finding the top-left corner of corridor clusters that is
	 * independent of the source Pixmap data
	 */
	public static IntPair computeBounds(Array<Corridor> clusters) {
		// Starting at 7 caps both results at 7, and an empty input returns (7, 7).
		int left = 7, top = 7;
		for (int i = 0; i < clusters.size; i++) {
			Corridor corridor = clusters.get(i);
			for (int c = 0; c < corridor.columns.size; c++) {
				Array<IntTriple> col = corridor.columns.get(c);
				for (int r = 0; r < col.size; r++) {
					IntTriple cell = col.get(r);
					if (cell.first < left) left = cell.first;
					if (cell.second < top) top = cell.second;
				}
			}
		}
		return new IntPair(left, top);
	}

	public static void paintInto(Pixmap pixmap) {
		pixmap.setBlending(Pixmap.Blending.None);
		for (int i = 0; i < corridors.size; i++) {
			Corridor corridor = corridors.get(i);
			for (int c = 0; c < corridor.columns.size; c++) {
				Array<IntTriple> col = corridor.columns.get(c);
				for (int r = 0; r < col.size; r++) {
					IntTriple cell = col.get(r);
					// Cells off the pixmap are skipped, so drawPixel only gets in-range
					// coordinates.
					if (cell.first < 0 || cell.first >= pixmap.getWidth()
					 || cell.second < 0 || cell.second >= pixmap.getHeight()) continue;
					pixmap.drawPixel(cell.first, cell.second, 0);
				}
			}
		}
	}

	/**
	 * Finds the outermost non-blank pixels of the given line within [lowX, highX],
	 * keeps them in startX/endX and tells whether no blank pixel lies between them.
	 */
	private boolean canExtend(Pixmap pixmap, int lowX, int highX, int row) {
		// Side effect: startX and endX are left holding the ends found, and callers compare
		// them with the requested span right after. For a line off the pixmap or wholly blank they
		// hold no usable span, and the result is false.
		int width;
		if (row < 0 || row >= pixmap.getHeight()) {
			width = -1;
		} else {
			boolean found = false;
			for (startX = lowX; startX <= highX; startX++) {
				// The requested range may reach past either side of the pixmap; those positions
				// are skipped.
				if (startX < 0 || startX >= pixmap.getWidth()) continue;
				if (!PacmanFrames.isBlank(pixmap.getPixel(startX, row))) {
					found = true;
					break;
				}
			}
			if (!found) width = 0;
			else {
				found = false;
				for (endX = highX; endX > startX; endX--) {
					if (endX < 0 || endX >= pixmap.getWidth()) continue;
					if (!PacmanFrames.isBlank(pixmap.getPixel(endX, row))) {
						found = true;
						break;
					}
				}
				// There is only one non-blank pixel, so the loop stopped with endX equal to
				// startX.
				if (!found) width = 1;
				else width = endX - startX + 1;
			}
		}
		if (width > 0) {
			for (int r = startX; r <= endX; r++) {
				if (PacmanFrames.isBlank(pixmap.getPixel(r, row))) return false;
			}
			return true;
		}
		return false;
	}

	public static Pixmap render(Array<Corridor> clusters) {
		// Fixed 8x8 canvas. Clusters are drawn last to first, so an earlier cluster's color wins
		// where cells overlap.
		Pixmap pixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
		pixmap.setBlending(Pixmap.Blending.None);
		for (int i = clusters.size - 1; i >= 0; i--) {
			Corridor corridor = clusters.get(i);
			for (int c = 0; c < corridor.columns.size; c++) {
				Array<IntTriple> col = corridor.columns.get(c);
				for (int r = 0; r < col.size; r++) {
					IntTriple cell = col.get(r);
					pixmap.drawPixel(cell.first, cell.second, cell.third);
				}
			}
		}
		return pixmap;
	}

	/**
	 * Groups the non-blank pixels of the first line into corridors and grows them line by line.
	 * The result is also kept in {@link #corridors}.
	 */
	public static Array<Corridor> extractCorridors(Pixmap pixmap) {
		corridors.clear();
		for (int h = 0; h < pixmap.getWidth(); h++) {
			if (PacmanFrames.isBlank(pixmap.getPixel(h, 0))) continue;
			IntTriple cell = new IntTriple(h, 0, pixmap.getPixel(h, 0));
			if (corridors.size <= 0) {
				Corridor corridor = new Corridor();
				corridor.addCell(cell);
				corridors.add(corridor);
			} else {
				Corridor corridor = corridors.get(corridors.size - 1);
				boolean adjacent = false;
				if (cell.second >= 0 && cell.second <= corridor.columns.size - 1) {
					Array<IntTriple> col = corridor.columns.get(cell.second);
					for (int i = 0; i < col.size; i++) {
						if (Math.abs(col.get(i).first - cell.first) == 1.0f) {
							adjacent = true;
							break;
						}
					}
				}
				if (adjacent) {
					corridor.addCell(cell);
				} else {
					Corridor corridor2 = new Corridor();
					corridor2.addCell(cell);
					corridors.add(corridor2);
				}
			}
		}
		// Snapshot of the single-line seeds, restored below if the widening pass gives no usable
		// result.
		Array<Corridor> copy = new Array<Corridor>();
		for (int i = 0; i < corridors.size; i++) {
			copy.add(corridors.get(i).copy());
		}
		for (int i = 0; i < corridors.size; i++) {
			Corridor corridor = corridors.get(i);
			corridor.updateStats();
			// Widening pass. Each next line must be one cell wider, extended left (tried first) or
			// right. It must be fully non-blank, bounded by blank pixels or the pixmap edge, and
			// not owned by any corridor. Growth stops at the first line that fails.
			for (int ch = 1; ch < pixmap.getHeight(); ch++) {
				boolean evolved = false;
				if (ch - 1 < corridor.columns.size) {
					Array<IntTriple> column = corridor.columns.get(ch - 1);
					int[] evolution = new int[0];
					IntTriple start = column.get(0);
					IntTriple end = column.get(column.size - 1);
					// A side already touching the pixmap edge is never extended.
					if (start.first > 0 && end.first < pixmap.getWidth() - 1) {
						evolution = new int[]{-1, 0};
					} else if (start.first > 0) {
						evolution = new int[]{-1};
					} else if (end.first < pixmap.getWidth() - 1) {
						evolution = new int[]{0};
					}
					for (int j = 0; j < evolution.length; ++j) {
						int shift = evolution[j];
						int startX = start.first + shift;
						int endX = end.first + shift + 1;
						if (isClearSpan(pixmap, startX, endX, ch) && corridor.canExtend(pixmap, startX, endX, ch)
							&& corridor.startX == startX && corridor.endX == endX) {
							Array<IntTriple> fresh = new Array<IntTriple>();
							boolean blocked = false;
							for (int rw = corridor.startX; rw <= corridor.endX; rw++) {
								IntTriple candidate = new IntTriple(rw, ch, pixmap.getPixel(rw, ch));
								for (int i2 = 0; i2 < corridors.size; i2++) {
									if (corridors.get(i2).containsCell(candidate)) {
										blocked = true;
										break;
									}
								}
								if (blocked) break;
								fresh.add(candidate);
							}
							if (!blocked) {
								for (int k = 0; k < fresh.size; k++) {
									corridor.addCell(fresh.get(k));
								}
								evolved = true;
								break;
							}
						}
					}
				}
				if (!evolved) break;
				// Set only after at least one line was added. The shift method moves such
				// corridors as a whole.
				corridor.linear = true;
			}
			corridor.updateStats();
		}
		// The widening result is kept only if every corridor reached the same depth and that depth
		// exceeds 1. With no corridors, h stays 0 and the fallback runs on the empty snapshot.
		boolean heightsMatch = true;
		int h = 0;
		for (int i = 0; i < corridors.size; i++) {
			Corridor corridor = corridors.get(i);
			if (h == 0) h = corridor.depth;
			else if (corridor.depth != h) {
				heightsMatch = false;
				break;
			}
		}
		if (!heightsMatch || h <= 1) {
			corridors = copy;
			for (int i = 0; i < corridors.size; i++) {
				Corridor corridor = corridors.get(i);
				corridor.updateStats();
				// Fallback pass: same-width spans shifted by 0 or one step. A line is added only
				// when exactly one distinct span fits, so ambiguous or dead-end lines stop growth.
				// linear keeps its snapshot value.
				for (int ch = 1; ch < pixmap.getHeight(); ch++) {
					boolean evolved = false;
					if (ch - 1 < corridor.columns.size) {
						Array<IntTriple> column = corridor.columns.get(ch - 1);
						Array<Array<IntTriple>> options = new Array<Array<IntTriple>>();
						IntTriple start = column.get(0);
						IntTriple end = column.get(column.size - 1);
						int[] evolution = new int[]{0, 1, -1};
						// The order of tries depends on which half the line starts in. Within two
						// cells of the near edge, the shift toward that edge is not tried.
						if (start.first < pixmap.getWidth() / 2) {
							if (start.first <= 1) {
								evolution = new int[]{0, 1};
							} else evolution = new int[]{0, 1, -1};
						} else if (end.first >= pixmap.getWidth() / 2) {
							if (end.first <= pixmap.getWidth() - 3) {
								evolution = new int[]{0, -1, 1};
							} else {
								evolution = new int[]{0, -1};
							}
						}
						for (int j = 0; j < evolution.length; j++) {
							int shift = evolution[j];
							int startX = column.get(0).first + shift;
							int endX = column.get(column.size - 1).first + shift;
							if (isClearSpan(pixmap, startX, endX, ch) && corridor.canExtend(pixmap, startX, endX, ch)) {
								Array<IntTriple> fresh = new Array<IntTriple>();
								boolean blocked = false;
								for (int rw = corridor.startX; rw <= corridor.endX; rw++) {
									IntTriple candidate = new IntTriple(rw, ch, pixmap.getPixel(rw, ch));
									for (int i2 = 0; i2 < corridors.size; i2++) {
										if (corridors.get(i2).containsCell(candidate)) {
											blocked = true;
											break;
										}
									}
									if (blocked) break;
									fresh.add(candidate);
								}
								if (!blocked) {
									// Different shifts can trim to the same ends in canExtend;
									// those count as one option.
									for (int m = 0; m < options.size; m++) {
										Array<IntTriple> option = options.get(m);
										if (option.get(0).first == corridor.startX
											&& option.get(option.size - 1).first == corridor.endX) {
											blocked = true;
											break;
										}
									}
									if (!blocked) {
										options.add(fresh);
									}
								}
							}
						}
						if (options.size == 1) {
							Array<IntTriple> chosen = options.get(0);
							for (int j = 0; j < chosen.size; j++) {
								corridor.addCell(chosen.get(j));
							}
							evolved = true;
						}
					}
					if (!evolved) break;
				}
				corridor.updateStats();
			}
		}
		// With exactly two corridors, both are cut to the smaller depth. Example: depths 3 and 5
		// leave both with 3 lines.
		if (corridors.size == 2) {
			corridors.get(0).updateStats();
			int maxHeight = corridors.get(0).depth;
			for (int i = 1; i < corridors.size; i++) {
				Corridor corridor = corridors.get(i);
				corridor.updateStats();
				if (corridor.depth < maxHeight) maxHeight = corridor.depth;
			}
			for (int i = 0; i < corridors.size; i++) {
				Corridor corridor = corridors.get(i);
				if (corridor.columns.size > maxHeight) {
					Array<Array<IntTriple>> newCols = new Array<Array<IntTriple>>();
					for (int c = 0; c < maxHeight; c++) {
						newCols.add(corridor.columns.get(c));
					}
					corridor.columns.clear();
					corridor.columns = newCols;
				}
				corridor.updateStats();
			}
		}
		return corridors;
	}

	private void addCell(IntTriple cell) {
		// Cells must arrive in line order. A cell beyond the last line opens a new line at the end
		// whatever its second, so skipping a line would misplace it.
		if (cell.second > columns.size - 1) {
			Array<IntTriple> col = new Array<IntTriple>();
			col.add(cell);
			columns.add(col);
		} else {
			columns.get(cell.second).add(cell);
		}
	}

	/**
	 * True when the pixels just outside the span are blank or off the pixmap
	 * and the span holds at least one non-blank pixel.
	 */
	private static boolean isClearSpan(Pixmap pixmap, int startX, int endX, int row) {
		// Example: span 2..4 fails when x = 1 on that line is non-blank. Positions outside the
		// pixmap count as blank.
		if (startX - 1 >= 0 && !PacmanFrames.isBlank(pixmap.getPixel(startX - 1, row))
			|| endX + 1 < pixmap.getWidth() && !PacmanFrames.isBlank(pixmap.getPixel(endX + 1, row))) {
			return false;
		}
		boolean hasPixels = false;
		for (int r = startX; r <= endX; r++) {
			if (r < 0 || r >= pixmap.getWidth()) continue;
			if (!PacmanFrames.isBlank(pixmap.getPixel(r, row))) {
				hasPixels = true;
				break;
			}
		}
		return hasPixels;
	}

	private void updateStats() {
		// depth and maxWidth go stale after addCell until this runs again.
		depth = columns.size;
		maxWidth = 0;
		for (int i = 0; i < depth; ++i) {
			Array<IntTriple> col = columns.get(i);
			if (maxWidth < col.size) maxWidth = col.size;
		}
	}

	public final Corridor copy() {
		// startX and endX are scratch values and are not carried over; null lines stay null.
		Corridor copy = new Corridor();
		copy.maxWidth = maxWidth;
		copy.depth = depth;
		copy.linear = linear;
		copy.columns = new Array<Array<IntTriple>>();
		for (int i = 0; i < columns.size; i++) {
			Array<IntTriple> col = columns.get(i);
			if (col == null) copy.columns.add((Array<IntTriple>)null);
			else {
				Array<IntTriple> c = new Array<IntTriple>();
				for (int j = 0; j < col.size; ++j) {
					IntTriple cell = col.get(j);
					c.add(new IntTriple(cell));
				}
				copy.columns.add(c);
			}
		}
		return copy;
	}

	/**
	 * Shifts the cells horizontally. A linear corridor moves as a whole; otherwise the
	 * leading lines move and the remaining ones follow unless they line up with the shifted edges,
	 * so a line one step off never ends up two steps away.
	 */
	public final void shift(int shift) {
		if (linear) {
			for (int c = 0; c < columns.size; c++) {
				Array<IntTriple> col = columns.get(c);
				for (int r = 0; r < col.size; ++r) {
					col.get(r).first += shift;
				}
			}
		} else {
			Array<IntTriple> col = columns.get(0);
			int startVal = col.get(0).first;
			int endVal = col.get(col.size - 1).first;
			int startEdge = 0;
			while (startEdge < columns.size && edgeDelta(startVal, endVal, startEdge) == 0)
				startEdge++;
			startEdge--;
			for (int c = 0; c <= startEdge; c++) {
				col = columns.get(c);
				for (int r = 0; r < col.size; ++r) {
					col.get(r).first += shift;
				}
			}
			int otherEdge = startEdge + 1;
			if (otherEdge < columns.size && edgeDelta(startVal + shift, endVal + shift, otherEdge) != 0)
				for (int c = otherEdge; c < columns.size; ++c) {
					col = columns.get(c);
					for (int r = 0; r < col.size; ++r) {
						col.get(r).first += shift;
					}
				}
		}
	}

	public final boolean containsCell(IntTriple cell) {
		// Matches on first and second only; third is ignored. Only the line at index second is searched.
		if (cell.second >= 0 && cell.second <= columns.size - 1) {
			Array<IntTriple> col = columns.get(cell.second);
			for (int r = 0; r < col.size; ++r) {
				IntTriple c = col.get(r);
				if (c.first == cell.first && c.second == cell.second) return true;
			}
		}
		return false;
	}

	/**
	 * True only when every line holds exactly one cell. Null or empty columns give false.
	 */
	public final boolean isFlat() {
		if (columns == null || columns.size <= 0)
			return false;
		for (int i = 0; i < columns.size; i++) {
			Array<IntTriple> col = columns.get(i);
			if (col == null || col.size != 1)
				return false;
		}
		return true;
	}

	public final IntTriple firstCell() {
		IntTriple cell = null;
		if (columns != null && columns.size > 0) {
			Array<IntTriple> col = columns.get(0);
			if (col != null && col.size > 0)
				cell = col.get(0);
		}
		return cell;
	}

	/**
	 * Non-null only for a single line holding a single cell.
	 */
	public final IntTriple soleCell() {
		IntTriple cell = null;
		if (columns != null && columns.size == 1) {
			Array<IntTriple> col = columns.get(0);
			if (col != null && col.size == 1) {
				cell = col.get(0);
			}
		}
		return cell;
	}

	@Override
	public final Object clone() {
		return copy();
	}
}
