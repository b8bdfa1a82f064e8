/*
 * Computes the next scroll offset of a page-sized window over a range, clamped to the range and
 * optionally wrapping between its two ends.
 */
package ui;

public final class ScrollUtil {

    /**
     * For example, with wrap on, offset=80, pageSize=20 and range=100, delta=5 wraps to 0. Without
     * wrap the result is 85, clamped back to 80, and any range shorter than a page gives 0.
     */
    public static int computeScrollOffset(boolean wrap, int offset, int delta, int pageSize, int scrollRange) {
        int newOffset;
        if (delta > 0) {
            //forward navigation
            if (offset == scrollRange - pageSize && wrap) {
                return 0;
            } else {
                newOffset = offset + delta;
            }
        } else if (delta < 0) {
            //backward navigation
            if (offset == 0 && wrap) {
                newOffset = scrollRange - pageSize;
            } else {
                newOffset = offset + delta;
            }
        } else {
            return offset;
        }

        if (newOffset + pageSize < scrollRange) {
            //scrollable len > page size, do nothing
        } else {
            newOffset = scrollRange - pageSize;
        }
        if (newOffset < 0) {
            //scroll range < page size
            newOffset = 0;
        }

        return newOffset;
    }
}
