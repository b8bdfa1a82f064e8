/*
 * Sorts an object array in place by a supplied Comparator.
 */
package ui;

public final class ArrayUtil {
	// insertion sort, stable
	public static void sort(Object[] a, Comparator c) {
		for (int i = 1; i < a.length; i++) {
			Object o = a[i];
			int j = i - 1;
			// Shifts only while the comparator returns more than zero, so equal elements keep
			// their order.
			for (; j >= 0 && c.compare(a[j], o) > 0; j--)
				a[j + 1] = a[j];
			a[j + 1] = o;
		}
	}
}
