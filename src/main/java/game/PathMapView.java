/*
 * Extends the tile map with two jobs: painting the viewport in three horizontal bands, and finding
 * routes between cells with an A*-style search. When a background is set, paint draws the rows
 * above and below a clip range as ordinary cells and lets the background fill the range between
 * them. findPath expands the cheapest open node using PathMapView's own isPassable and
 * matchTerrain, then walks parent links back to build the route. setTileData fills a walkable
 * grid, and paintMap uses it to draw only those cells.
 */
package game;

import app.draw.DrawUtil;
import app.map.TileMap;
import app.map.TiledBackground;
import game.path.PathNode;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class PathMapView extends TileMap {

    private TiledBackground background;
    /**
     * Pixel rows set by setClipRange: clipTop is the first row of the middle band and clipBottom
     * the first row below it.
     */
    private int clipTop, clipBottom;

    /**
     * Each flag gates one paint band; the constructor sets all three to true.
     */
    public boolean drawTop, drawMiddle, drawBottom;

    /**
     * Filled only by setTileData, and read by drawRegion, so setTileData must run before paintMap.
     */
    private boolean[][] walkable;

    public PathMapView(int width, int height) {
        super(width, height);
        enableAllLayers();
    }

    public void setBackground(TiledBackground background) {
        this.background = background;
    }

    /**
     * The bottom row is inclusive. With tileHeight 16, setClipRange(2, 4) gives clipTop 32 and
     * clipBottom 80.
     */
    public void setClipRange(int top, int bottom) {
        clipTop = top * tileHeight;
        clipBottom = (bottom + 1) * tileHeight;
    }

    private void enableAllLayers() {
        drawTop = true;
        drawMiddle = true;
        drawBottom = true;
    }

    public void fireChanged() {
        if (background != null) {
            background.invalidate();
        }
    }

    /**
     * Without a background, the whole viewport is drawn as cells; with one, it is split at clipTop
     * and clipBottom into three bands stacked from the target point.
     */
    public void paint(Graphics g) {
        int vx, vy, vw, vh, scx, scy;

        vx = viewport.getX();
        vy = viewport.getY();
        vw = viewport.getWidth();
        vh = viewport.getHeight();
        scx = viewport.getTargetX();
        scy = viewport.getTargetY();

        if (background != null) {
            int topSrcX, topSrcY, topWidth, topHeight, topDestX, topDestY;
            int midSrcX, midSrcY, midWidth, midHeight, midDestX, midDestY;

            topSrcX = vx;
            topSrcY = vy;
            topWidth = vw;
            // Pixels between the viewport top and clipTop. With vy 10 and clipTop 32 this is 22.
            // When the viewport starts at or below clipTop it is zero or less, and the top band is
            // skipped.
            topHeight = clipTop - topSrcY;
            topDestX = scx;
            topDestY = scy;

            if (drawTop && topHeight > 0) {
                paintCells(g, topSrcX, topSrcY, topWidth, topHeight, topDestX, topDestY);
            }

            midSrcX = vx;
            midSrcY = Math.max(vy, clipTop);
            midWidth = vw;
            // Uses the full band height whatever the viewport covers. With the example above, the
            // middle band is drawn at scy + 22 with height 48.
            midHeight = clipBottom - clipTop;
            midDestX = scx;
            midDestY = scy + topHeight;

            if (drawMiddle) {
                // Pushing and popping around clipRect restores the caller's clip, so the
                // background cannot draw outside the band and the band's clip does not leak into
                // later drawing.
                DrawUtil.pushClip(g);

                g.clipRect(midDestX, midDestY, midWidth, midHeight);
                background.paint(g, this, midSrcX, midSrcY);

                DrawUtil.popClip(g);
            }

            int bottomSrcX, bottomSrcY, bottomWidth, bottomHeight, bottomDestX, bottomDestY;

            bottomSrcX = vx;
            // The distance from the viewport top to clipBottom. With vy 10 and clipBottom 80 this
            // is 70, so with vh 100 the bottom band copies map rows 80 to 109 to scy + 70 and is
            // 30 pixels high.
            int bottomOffset = clipBottom - vy;
            bottomSrcY = vy + bottomOffset;
            bottomWidth = vw;
            bottomHeight = vh - bottomOffset;
            bottomDestX = scx;
            bottomDestY = scy + bottomOffset;

            if (drawBottom && bottomHeight > 0) {
                paintCells(g, bottomSrcX, bottomSrcY, bottomWidth, bottomHeight, bottomDestX, bottomDestY);
            }
        } else {
            paintCells(g, vx, vy, vw, vh, scx, scy);
        }
    }

    public void release() {
        super.release();
        // Dropping the background makes later paint calls take the plain cell-drawing branch.
        background = null;
    }

    /**
     * Only a tile index of 1 blocks movement; every other index counts as passable.
     */
    public boolean isPassable(int col, int row) {
        int match = this.matchTerrain(col, row, TILEHIT);

        if (match == TILEHIT) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Flag bits for the mask in matchTerrain, each paired there with one tile index.
     */
    private static final int TILEDIR = 1, TILEHIT = 2, TILEINDIR = 0x10, TILEOUTDIR = 8, TILENULL = 0x100;

    /**
     * Tests the flags in a fixed order and returns the first one that is both set in the mask and
     * matches the tile index, or 0 if none does. For example, a mask of TILEDIR | TILEHIT on tile
     * index 1 fails the TILEDIR test and returns TILEHIT (2).
     */
    public int matchTerrain(int col, int row, int mask) {
        int cellType = getTileIndex(col, row);

        if ((mask & TILEDIR) != 0 && cellType == 0) {
            return TILEDIR;
        }

        if ((mask & TILENULL) != 0 && cellType == 8) {
            return TILENULL;
        }

        if ((mask & TILEHIT) != 0 && cellType == 1) {
            return TILEHIT;
        }

        if ((mask & TILEINDIR) != 0 && cellType == 4) {
            return TILEINDIR;
        }

        if ((mask & TILEOUTDIR) != 0 && cellType == 3) {
            return TILEOUTDIR;
        }

        return 0;
    }

    /**
     * Returns an empty Vector when either cell is off the map, the destination is blocked, the two
     * cells are equal, or no route exists. The passability of the source is not checked. With
     * inPixels set, coordinates are first converted to cells.
     */
    public Vector findPath(int srcCol, int srcRow, int dstCol, int dstRow, boolean allowDiagonal, boolean inPixels) {
        Vector open = new Vector();
        Vector closed = new Vector();
        Vector path = new Vector();

        if (inPixels) {
            srcCol = toCellX(srcCol);
            srcRow = toCellY(srcRow);
            dstCol = toCellX(dstCol);
            dstRow = toCellY(dstRow);
        }

        if (!isValidCell(srcCol, srcRow) || !isValidCell(dstCol, dstRow)) {
            return path;
        }

        if (!isPassable(dstCol, dstRow)) {
            return path;
        }

        if ((srcCol == dstCol) && (srcRow == dstRow)) {
            return path;
        }

        // Parent, cost, heuristic and total are set in that order, the same order used for newly
        // queued neighbours, so the total is computed from the current cost and heuristic.
        PathNode first = new PathNode(srcCol, srcRow);
        first.computeIndex(mapWidth);
        first.parent = null;
        first.computeCost();
        first.computeHeuristic(dstCol, dstRow);
        first.computeTotal();
        open.addElement(first);

        PathNode goal = new PathNode(dstCol, dstRow);
        goal.computeIndex(mapWidth);

        // The goal is recognised by index alone, so later lookups compare against this value
        // instead of building a new node.
        int goalIndex = goal.index;
        boolean foundWay = false;

        // The loop condition keeps open non-empty, which cheapestNode needs because it reads
        // element 0.
        while (open.size() > 0) {
            PathNode current = cheapestNode(open);
            open.removeElement(current);
            closed.addElement(current);

            for (int currentRow = current.row - 1; currentRow <= current.row + 1; currentRow++) {
                for (int currentCol = current.column - 1; currentCol <= current.column + 1; currentCol++) {
                    // Without diagonals, the four corner offsets are skipped. That leaves the four
                    // orthogonal neighbours and the current cell, which is rejected below because
                    // it is already closed.
                    if (!allowDiagonal) {
                        if (currentCol == current.column - 1) {
                            if (currentRow == current.row - 1 || currentRow == current.row + 1) {
                                continue;
                            }
                        } else if (currentCol == current.column + 1) {
                            if (currentRow == current.row - 1 || currentRow == current.row + 1) {
                                continue;
                            }
                        }
                    }

                    if (!isValidCell(currentCol, currentRow) || !isPassable(currentCol, currentRow)) {
                        continue;
                    }

                    PathNode neighbour = new PathNode(currentCol, currentRow);
                    neighbour.computeIndex(mapWidth);

                    // Closed cells are never reopened, so the first expansion of a cell is final.
                    if (findNodeInSet(closed, neighbour.index) == null) {
                        boolean canMove = true;

                        // A diagonal step is allowed only when both orthogonal cells next to that
                        // corner are passable. For example, moving from (5,5) to (4,4) needs (4,5)
                        // and (5,4) open, so the route never cuts a blocked corner.
                        if (currentCol == current.column - 1) {
                            if (currentRow == current.row - 1) {
                                if (!isPassable(current.column - 1, current.row) || !isPassable(current.column, current.row - 1)) {
                                    canMove = false;
                                }
                            } else if (currentRow == current.row + 1) {
                                if (!isPassable(current.column - 1, current.row) || !isPassable(current.column, current.row + 1)) {
                                    canMove = false;
                                }
                            }
                        } else if (currentCol == current.column + 1) {
                            if (currentRow == current.row - 1) {
                                if (!isPassable(current.column + 1, current.row) || !isPassable(current.column, current.row - 1)) {
                                    canMove = false;
                                }
                            } else if (currentRow == current.row + 1) {
                                if (!isPassable(current.column + 1, current.row) || !isPassable(current.column, current.row + 1)) {
                                    canMove = false;
                                }
                            }
                        }

                        if (!canMove) {
                            continue;
                        }

                        // For a cell already queued, a throwaway candidate measures the cost
                        // through current; only when that cost is lower is the queued node
                        // re-parented, keeping its earlier heuristic.
                        PathNode queued = findNodeByKey(open, neighbour.index);

                        if (queued == null) {
                            open.addElement(neighbour);
                            neighbour.parent = current;
                            neighbour.computeCost();
                            neighbour.computeHeuristic(dstCol, dstRow);
                            neighbour.computeTotal();
                        } else {
                            PathNode candidate = new PathNode(currentCol, currentRow);
                            candidate.parent = current;
                            candidate.computeCost();
                            if (candidate.cost < queued.cost) {
                                queued.parent = current;
                                queued.computeCost();
                                queued.computeTotal();
                            }
                        }
                    }
                }
            }

            // The search stops as soon as the goal enters the open list, before the goal itself is
            // expanded.
            PathNode reached = findNodeByKey(open, goalIndex);

            if (reached != null) {
                foundWay = true;
                goal = reached;
                break;
            }
        }

        // Following parents from the goal yields a Vector ordered from the goal back to the start
        // node, which is included as the last element.
        if (foundWay) {
            PathNode stepNode = goal;

            do {
                path.addElement(stepNode);
                stepNode = stepNode.parent;
            } while (stepNode != null);
        }

        return path;
    }

    /**
     * A linear scan that returns the first node with the index, or null. Each lookup costs time in
     * proportion to the list size.
     */
    private PathNode findNodeByKey(Vector list, int index) {
        PathNode match = null;
        int i;
        int numNodes = list.size();

        for (i = 0; i < numNodes; i++) {
            PathNode node = (PathNode) list.elementAt(i);

            if (node.index == index) {
                match = node;
                break;
            }
        }

        return match;
    }

    private PathNode findNodeInSet(Vector list, int index) {
        PathNode match = null;
        int i;
        int numNodes = list.size();

        for (i = 0; i < numNodes; i++) {
            PathNode node = (PathNode) list.elementAt(i);
            if (node.index == index) {
                match = node;
                break;
            }
        }
        return match;
    }

    /**
     * When totals tie, the earliest node in the list wins, because only a strictly smaller total
     * replaces it.
     */
    private PathNode cheapestNode(Vector list) {
        PathNode cheapest = (PathNode) list.elementAt(0);
        int size = list.size();

        for (int i = 1; i < size; i++) {
            PathNode node = (PathNode) list.elementAt(i);

            if (node.total < cheapest.total) {
                cheapest = node;
            }
        }

        return cheapest;
    }

    /**
     * Converts the pixel rectangle at ox, oy to an inclusive range of cells, clamps that range to
     * the map, and draws each walkable cell shifted so that map pixel (ox, oy) lands at screen
     * (sx, sy).
     */
    private void drawRegion(Graphics g,
                            int ox, int oy, int w, int h,
                            int sx, int sy,
                            byte anchor) {
        int startCol, startRow;
        int endCol, endRow;

        startCol = toCellX(ox);
        startRow = toCellY(oy);
        // Subtracting 1 uses the last pixel inside the rectangle, so a width that ends exactly on
        // a tile edge does not pull in the next column.
        endCol = toCellX(ox + w - 1);
        endRow = toCellY(oy + h - 1);

        startCol = startCol < 0 ? 0 : startCol;
        startRow = startRow < 0 ? 0 : startRow;
        endCol = endCol >= mapWidth ? mapWidth - 1 : endCol;
        endRow = endRow >= mapHeight ? mapHeight - 1 : endRow;

        // Screen offset for each cell: a cell at map x 32, with ox 40 and sx 0, is drawn at x -8.
        int cy = -oy + sy;
        int cx = -ox + sx;

        for (int row = startRow; row <= endRow; row++) {
            int y = toPixelY(row) + cy;

            for (int col = startCol; col <= endCol; col++) {
                if (!isValidCell(col, row) || !walkable[col][row]) {
                    continue;
                }

                paintCell(g, col, row, toPixelX(col) + cx, y);
            }
        }
    }

    /**
     * Sizes the grid from the first row, so tiles must be non-empty and no row may be longer than
     * tiles[0].
     */
    public void setTileData(short[][] tiles) {
        walkable = new boolean[tiles.length][tiles[0].length];

        for (int row = 0; row < tiles.length; row++) {
            for (int col = 0; col < tiles[row].length; col++) {
                short tileType = tiles[row][col];
                // Only the low five bits are tested: 0x0021 gives 1 and is walkable, while 0x0002
                // is not.
                walkable[row][col] = (tileType & 0x001F) == 1;
            }
        }
    }

    /**
     * Draws the whole viewport through drawRegion, so only cells marked walkable appear, placed at
     * the viewport's target point.
     */
    public void paintMap(Graphics g) {
        drawRegion(g,
                   viewport.getX(), viewport.getY(),
                   viewport.getWidth(), viewport.getHeight(),
                   viewport.getTargetX(), viewport.getTargetY(),
                   (byte) 9);
    }
}
