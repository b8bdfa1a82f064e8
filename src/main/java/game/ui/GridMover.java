/*
 * Keeps a movable rectangle on a cell map and measures how far it can slide before touching cells
 * whose terrain matches a mask. The area is the base bounds adjusted by the spacing and shifted to
 * the cursor; setters only mark it dirty, and getCurrentArea rebuilds it lazily. Neighbor strips
 * taken from that area go to the static slideX or slideY, which sweep the cells the move would
 * cover, nearest first, and cut the distance at the first hit through clampX or clampY. The static
 * helpers share static scratch rectangles, so their calls must not interleave.
 */
package game.ui;

import app.geom.Rect;
import game.PathMapView;

public final class GridMover {

    /**
     * baseArea holds the bounds as set; cachedArea is derived from it and is current only while
     * dirty is false. Before any setter runs, dirty is false and the cached area stays as
     * constructed.
     */
    private Rect baseArea = new Rect();
    private Rect cachedArea = new Rect();
    private boolean dirty;

    private int cursorX, cursorY, spacing;

    private Rect scratchA = new Rect();
    private Rect scratchB = new Rect();
    private Rect spareA = new Rect();
    private Rect spareB = new Rect();

    /**
     * Per-instance results for the neighbor getters; each call overwrites the same object.
     */
    private Rect leftNeighbor = new Rect();
    private Rect rightNeighbor = new Rect();
    private Rect topNeighbor = new Rect();
    private Rect bottomNeighbor = new Rect();
    private Rect currentArea = new Rect();

    /**
     * Shared by every instance and every static helper: tempRect holds the swept area, workRect
     * the intersection, and hitCell the edge of the matching cell.
     */
    private static Rect tempRect = new Rect();
    private static Rect workRect = new Rect();
    private static Rect hitCell = new Rect();

    public void setCursorX(int cursorX) {
        // The cache is invalidated only when the value really changes, whereas setSpacing and
        // setBounds always invalidate it.
        if (this.cursorX != cursorX) {
            this.cursorX = cursorX;
            this.markDirty();
        }
    }

    public void setCursorY(int cursorY) {
        if (this.cursorY != cursorY) {
            this.cursorY = cursorY;
            this.markDirty();
        }
    }

    public void setCursor(int x, int y) {
        this.setCursorX(x);
        this.setCursorY(y);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        this.markDirty();
    }

    public void setBounds(int x, int y, int width, int height) {
        this.baseArea.setBounds(x, y, width, height);
        this.markDirty();
    }

    public void setBoundsFrom(Rect rect) {
        this.setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    private void markDirty() {
        this.dirty = true;
    }

    // The cached area is the base area adjusted by the spacing and moved to the cursor.
    private void rebuildCache() {
        this.cachedArea.setRect(this.baseArea);
        this.cachedArea.transform(this.spacing);
        this.cachedArea.translate(this.cursorX, this.cursorY);
    }

    public int getCenterX() {
        Rect area = this.getCurrentArea();
        // Shifting right by one halves the width, rounding down for positive widths: x 10 and
        // width 7 give 13.
        return area.x + (area.width >> 1);
    }

    public int getCenterY() {
        Rect area = this.getCurrentArea();
        return area.y + (area.height >> 1);
    }

    /**
     * Returns the cached Rect itself, not a copy; a caller that changes it alters the area until
     * the next rebuild.
     */
    public Rect getCurrentArea() {
        if (this.dirty) {
            this.rebuildCache();
            this.dirty = false;
        }
        return this.cachedArea;
    }

    public Rect getLeftNeighbor() {
        this.getCurrentArea().copyLeftOf(this.leftNeighbor);
        return this.leftNeighbor;
    }

    public Rect getRightNeighbor() {
        this.getCurrentArea().copyRightOf(this.rightNeighbor);
        return this.rightNeighbor;
    }

    public Rect getTopNeighbor() {
        this.getCurrentArea().copyAboveLine(this.topNeighbor);
        return this.topNeighbor;
    }

    public Rect getBottomNeighbor() {
        this.getCurrentArea().copyBelowLine(this.bottomNeighbor);
        return this.bottomNeighbor;
    }

    public int moveLeft(int distance, PathMapView map, int mask) {
        // The direction comes from the sign of distance; forward only picks which side of a hit
        // cell is taken as the line to clamp against.
        return slideX(this.getLeftNeighbor(), distance, map, mask, false);
    }

    public int moveRight(int distance, PathMapView map, int mask) {
        return slideX(this.getRightNeighbor(), distance, map, mask, true);
    }

    public int moveUp(int distance, PathMapView map, int mask) {
        return slideY(this.getTopNeighbor(), distance, map, mask, false);
    }

    public int moveDown(int distance, PathMapView map, int mask) {
        return slideY(this.getBottomNeighbor(), distance, map, mask, true);
    }

    public int findCurrentTileValue(PathMapView map, int mask) {
        return findTileValue(this.getCurrentArea(), map, mask);
    }

    public boolean overlaps(GridMover other) {
        return this.getCurrentArea().intersects(other.getCurrentArea());
    }

    // Returns the horizontal distance the area can travel before it reaches the first matching cell.
    public static int slideX(Rect area, int distance, PathMapView map, int mask, boolean forward) {
        int firstCol;
        int firstRow;
        int lastCol;
        int lastRow;
        int col;
        // For a rightward move the sweep extends the area's right side by distance, and columns
        // are scanned left to right so the nearest matching column is found first. The sweep
        // includes the cells under the area itself.
        if (distance > 0) {
            tempRect.setBounds(area.x, area.y, area.width + distance, area.height);
            firstCol = map.toCellX(tempRect.x);
            firstRow = map.toCellY(tempRect.y);
            lastCol = map.toCellX(tempRect.x + tempRect.width);
            lastRow = map.toCellY(tempRect.y + tempRect.height);

            for (col = firstCol; col <= lastCol; ++col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    if (map.matchTerrain(col, row, mask) != 0) {
                        if (forward) {
                            map.copyLeftLine(col, row, hitCell);
                        } else {
                            map.copyRightLine(col, row, hitCell);
                        }

                        // Only the first match is used; later columns are not checked.
                        return clampX(area, distance, hitCell);
                    }
                }
            }
        } else if (distance < 0) {
            // For a leftward move the sweep extends left by the size of distance with the right
            // edge fixed, and columns are scanned right to left, again nearest first.
            tempRect.setBounds(area.x + distance, area.y, area.width - distance, area.height);
            firstCol = map.toCellX(tempRect.x);
            firstRow = map.toCellY(tempRect.y);
            lastCol = map.toCellX(tempRect.x + tempRect.width);
            lastRow = map.toCellY(tempRect.y + tempRect.height);

            for (col = lastCol; col >= firstCol; --col) {
                for (int row = firstRow; row <= lastRow; ++row) {
                    if (map.matchTerrain(col, row, mask) != 0) {
                        if (forward) {
                            map.copyLeftLine(col, row, hitCell);
                        } else {
                            map.copyRightLine(col, row, hitCell);
                        }

                        return clampX(area, distance, hitCell);
                    }
                }
            }
        }

        // With zero distance or no matching cell in the sweep, distance is returned unchanged.
        return distance;
    }

    // Returns the vertical distance the area can travel before it reaches the first matching cell.
    public static int slideY(Rect area, int distance, PathMapView map, int mask, boolean forward) {
        int firstCol;
        int firstRow;
        int lastCol;
        int lastRow;
        int row;
        if (distance > 0) {
            tempRect.setBounds(area.x, area.y, area.width, area.height + distance);
            firstCol = map.toCellX(tempRect.x);
            firstRow = map.toCellY(tempRect.y);
            lastCol = map.toCellX(tempRect.x + tempRect.width);
            lastRow = map.toCellY(tempRect.y + tempRect.height);

            // Rows are the outer loop here, so the nearest row is found first, whatever column it
            // is in.
            for (row = firstRow; row <= lastRow; ++row) {
                for (int col = firstCol; col <= lastCol; ++col) {
                    if (map.matchTerrain(col, row, mask) != 0) {
                        if (forward) {
                            map.copyTopLine(col, row, hitCell);
                        } else {
                            map.copyBottomLine(col, row, hitCell);
                        }

                        return clampY(area, distance, hitCell);
                    }
                }
            }
        } else if (distance < 0) {
            tempRect.setBounds(area.x, area.y + distance, area.width, area.height - distance);
            firstCol = map.toCellX(tempRect.x);
            firstRow = map.toCellY(tempRect.y);
            lastCol = map.toCellX(tempRect.x + tempRect.width);
            lastRow = map.toCellY(tempRect.y + tempRect.height);

            // Upward moves scan rows from the bottom of the sweep to the top.
            for (row = lastRow; row >= firstRow; --row) {
                for (int col = firstCol; col <= lastCol; ++col) {
                    if (map.matchTerrain(col, row, mask) != 0) {
                        if (forward) {
                            map.copyTopLine(col, row, hitCell);
                        } else {
                            map.copyBottomLine(col, row, hitCell);
                        }

                        return clampY(area, distance, hitCell);
                    }
                }
            }
        }

        return distance;
    }

    /**
     * Scans every cell the area touches, column by column, and returns the first nonzero terrain
     * match, or 0 when none match.
     */
    public static int findTileValue(Rect area, PathMapView map, int mask) {
        int firstCol = map.toCellX(area.x);
        int firstRow = map.toCellY(area.y);
        int lastCol = map.toCellX(area.x + area.width);
        int lastRow = map.toCellY(area.y + area.height);

        for (int col = firstCol; col <= lastCol; ++col) {
            for (int row = firstRow; row <= lastRow; ++row) {
                int value = map.matchTerrain(col, row, mask);
                if (value != 0) {
                    return value;
                }
            }
        }

        return 0;
    }

    /**
     * Turns the hit rectangle into the largest allowed distance, the gap from the area's leading
     * edge to where the hit meets the sweep. Example: area x 10, width 8 and distance 10 sweep 10
     * to 28; a hit at x 24 gives 24 - 18 = 6. If the hit lies outside the sweep, the full distance
     * stays.
     */
    private static int clampX(Rect area, int distance, Rect hit) {
        int result = distance;
        if (distance > 0) {
            tempRect.setBounds(area.x, area.y, area.width + distance, area.height);
            tempRect.intersection(hit, workRect);
            if (!workRect.isInvalid()) {
                result = workRect.x - (tempRect.x + area.width);
            }
        } else if (distance < 0) {
            tempRect.setBounds(area.x + distance, area.y, area.width - distance, area.height);
            tempRect.intersection(hit, workRect);
            if (!workRect.isInvalid()) {
                // The result is negative: an overlap ending at 34 with area x 40 gives 34 - 40 =
                // -6.
                result = workRect.x + workRect.width - area.x;
            }
        }

        return result;
    }

    /**
     * Same as clampX on the vertical axis, measuring from the bottom edge when moving down and
     * from the top edge when moving up.
     */
    private static int clampY(Rect area, int distance, Rect hit) {
        int result = distance;
        if (distance > 0) {
            tempRect.setBounds(area.x, area.y, area.width, area.height + distance);
            tempRect.intersection(hit, workRect);
            if (!workRect.isInvalid()) {
                result = workRect.y - (tempRect.y + area.height);
            }
        } else if (distance < 0) {
            tempRect.setBounds(area.x, area.y + distance, area.width, area.height - distance);
            tempRect.intersection(hit, workRect);
            if (!workRect.isInvalid()) {
                result = workRect.y + workRect.height - area.y;
            }
        }

        return result;
    }
}
