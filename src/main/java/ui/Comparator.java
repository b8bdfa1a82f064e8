/*
 * Ordering used by ArrayUtil.sort, where a positive result places a after b.
 */
package ui;

public interface Comparator {
	int compare(Object a, Object b);
}
