/*
 * Orders Pair entries by key, then by value.
 */
package ui;

final class ItemComparator implements Comparator {

    public final int compare(Object obj1, Object obj2) {
        Pair entry1 = (Pair)obj1;
        Pair entry2 = (Pair)obj2;
        int cmp = entry1.getKey().compareTo(entry2.getKey());
        // When keys tie, values decide the order, so entries with equal keys still sort
        // consistently.
        if (cmp == 0) {
            return entry1.getValue().compareTo(entry2.getValue());
        }
        return cmp;
    }
}
