/*
 * Static helpers for rectangle overlap, anchor alignment, digit splitting, random numbers, row
 * sorting, vectors of Integer and single-record persistence in the record store. The only state is
 * the one shared Random.
 */
package app.util;

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Measure {
	private static Random random = new Random();

	private Measure() {
	}

	public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Edges are half-open: rectangles that only touch, such as x 0..10 and x 10..20, do not
		// intersect.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	// left x of a block w wide drawn at x with the given anchor
	public static int alignX(int x, int w, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// HCENTER is tested before RIGHT, so a combined anchor counts as centred; w >> 1
			// rounds down, so w 7 gives x - 3.
			return x - (w >> 1);
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			return x - w;
		}
		return x;
	}

	// top y of a block h high drawn at y with the given anchor
	public static int alignY(int y, int h, int anchor, Font font) {
		if ((anchor & Graphics.VCENTER) != 0) {
			return y - (h >> 1);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			return y - h;
		}
		if ((anchor & Graphics.BASELINE) != 0) {
			// font is read only for BASELINE, so it may be null for every other anchor.
			return y - font.getBaselinePosition();
		}
		return y;
	}

	// decimal digits, least significant first
	public static int[] toDigits(int value) {
		return toDigits(value, 1);
	}

	public static int[] toDigits(int value, int minDigits) {
		int n = 0;
		// Zero and negatives count no digits, so toDigits(0) gives a single zero and a negative
		// value gives minDigits zeros.
		for (int v = value; v > 0; v /= 10) {
			n++;
		}
		// Example: 305 with minDigits 5 gives {5, 0, 3, 0, 0}; padding zeros sit at the high end.
		int[] digits = new int[n > minDigits ? n : minDigits];
		for (int i = 0; i < n; i++) {
			digits[i] = value % 10;
			value /= 10;
		}
		return digits;
	}

	public static void clearArray(Object[] array, Object value) {
		for (int i = 0; i < array.length; i++) {
			array[i] = value;
		}
	}

	public static int randomBelow(int n) {
		return random.nextInt(n);
	}

	public static int randomRange(int lo, int hi) {
		// hi is exclusive and must exceed lo, since nextInt throws on a non-positive bound.
		return lo + random.nextInt(hi - lo);
	}

	// stable insertion sort of rows by rows[i][col]
	public static void sort(int[][] rows, int col, boolean ascending) {
		for (int i = 1; i < rows.length; i++) {
			int[] row = rows[i];
			int j = i - 1;
			// The strict comparison stops at equal keys, so rows with equal keys keep their order.
			while (j >= 0 && (ascending ? rows[j][col] > row[col] : rows[j][col] < row[col])) {
				rows[j + 1] = rows[j];
				j--;
			}
			rows[j + 1] = row;
		}
	}

	public static void addUnique(Vector list, int value) {
		Integer v = new Integer(value);
		// contains compares Integer values with equals, so a value already present is not added
		// again.
		if (!list.contains(v)) {
			list.addElement(v);
		}
	}

	public static int[] toIntArray(Vector list) {
		int[] values = new int[list.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((Integer) list.elementAt(i)).intValue();
		}
		return values;
	}

	// length of count items of the given size with pad between them
	public static int extentOf(int size, int pad, int count) {
		// Example: 3 items 10 wide with pad 2 span 34; count 0 gives -pad.
		return count * size + (count - 1) * pad;
	}

	// record 1 of the record store, or null if there is none
	public static byte[] load(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			// Only record 1 is read, the record that save writes.
			return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
		} catch (RecordStoreException e) {
			// A missing store also lands here, since opening with create false throws when the
			// store does not exist.
			return null;
		} finally {
			close(rs);
		}
	}

	public static void save(String name, byte[] data) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			// The first save adds the record, which takes id 1 in a new store; later saves
			// overwrite that record.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null) {
				// Errors while closing are ignored.
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
	}
}
