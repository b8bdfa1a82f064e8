/*
 * Lays out and draws a rectangular border from a tile set whose frames 0 to 3 are corners and 4 to
 * 7 are the top, right, bottom and left edges. create stores the size and margins, then layout
 * measures how far the corner tiles overhang their anchor to find the inner area, shrinks that by
 * the margins into the frame area, and precomputes where each repeated edge tile starts. These
 * areas are kept relative to the border's origin, so setPosition only moves the origin, and the
 * getters and painters add it back. Painting draws the clipped edge rows and columns first and the
 * corners last, over them.
 */
package game.ui;

import app.board.Piece;
import app.draw.DrawUtil;
import app.draw.ScreenSize;
import app.geom.Rect;
import game.actor.Hud;
import javax.microedition.lcdui.Graphics;

public class FrameBorder {

    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    public Piece tileSet;
    /**
     * bounds is in screen coordinates; innerArea and frameArea are relative to its origin.
     */
    private Rect bounds;
    private Rect innerArea;
    private Rect frameArea;
    /**
     * Overhang of the corner tiles: offsetX and offsetY are how far they reach left of and above
     * the origin, maxX and maxY how far they reach right and down; layout subtracts both from the
     * size.
     */
    private int offsetX;
    private int maxX;
    private int offsetY;
    private int maxY;
    /**
     * Offsets from the inner top of each left and right edge tile (columnStarts) and from the
     * inner left of each top and bottom tile (rowStarts).
     */
    private int[] columnStarts;
    private int[] rowStarts;

    private FrameBorder() {
    }

    /**
     * Layout runs only here, so changing the tile set or margins later does not recompute the
     * areas.
     */
    public static FrameBorder create(Piece tileSet, int width, int height, int marginTop, int marginBottom, int marginLeft, int marginRight) {
        FrameBorder border = new FrameBorder();
        border.tileSet = tileSet;
        border.marginTop = marginTop;
        border.marginBottom = marginBottom;
        border.marginLeft = marginLeft;
        border.marginRight = marginRight;
        border.bounds = new Rect(0, 0, width, height);
        border.layout();
        return border;
    }

    /**
     * Returns a new Rect on each call, in screen coordinates, so callers may change it without
     * touching the layout.
     */
    public Rect getInnerBounds() {
        return new Rect(this.bounds.x + this.innerArea.x, this.bounds.y + this.innerArea.y, this.innerArea.width, this.innerArea.height);
    }

    public Rect getFrameBounds() {
        return new Rect(this.bounds.x + this.frameArea.x, this.bounds.y + this.frameArea.y, this.frameArea.width, this.frameArea.height);
    }

    public Rect getBounds() {
        return new Rect(this.bounds);
    }

    /**
     * measureTiles must run first because the inner size depends on the overhang, and
     * computeStarts needs the inner size. Example: width 100, offsetX 4 and maxX 6 give inner
     * width 90; margins 5 and 5 then give frame x 9 and frame width 80.
     */
    private void layout() {
        this.measureTiles();
        this.innerArea = new Rect();
        this.innerArea.x = this.offsetX;
        this.innerArea.y = this.offsetY;
        this.innerArea.width = this.bounds.width - this.offsetX - this.maxX;
        this.innerArea.height = this.bounds.height - this.offsetY - this.maxY;
        this.frameArea = new Rect();
        this.frameArea.x = this.offsetX + this.marginLeft;
        this.frameArea.y = this.offsetY + this.marginTop;
        this.frameArea.width = this.innerArea.width - this.marginLeft - this.marginRight;
        this.frameArea.height = this.innerArea.height - this.marginTop - this.marginBottom;
        this.computeStarts();
    }

    // Frames 0 to 3 are the corners; their overhang decides the inner offsets.
    private void measureTiles() {
        Rect topLeft = this.tileSet.createBounds(0);
        int topLeftX = topLeft.x;
        int topLeftY = topLeft.y;
        Rect topRight = this.tileSet.createBounds(1);
        int topRightX = topRight.x + topRight.width;
        int topRightY = topRight.y;
        Rect bottomRight = this.tileSet.createBounds(2);
        int bottomRightX = bottomRight.x + bottomRight.width;
        int bottomRightY = bottomRight.y + bottomRight.height;
        Rect bottomLeft = this.tileSet.createBounds(3);
        int bottomLeftX = bottomLeft.x;
        int bottomLeftY = bottomLeft.y + bottomLeft.height;
        // Corner bounds are relative to the tile's anchor, so a negative x means the tile reaches
        // left of it; negating the minimum turns that reach into a positive inset. Example:
        // topLeft x -4 and bottomLeft x -6 give offsetX 6.
        this.offsetX = -Math.min(topLeftX, bottomLeftX);
        this.maxX = Math.max(topRightX, bottomRightX);
        this.offsetY = -Math.min(topLeftY, topRightY);
        this.maxY = Math.max(bottomLeftY, bottomRightY);
    }

    private void computeStarts() {
        // Left edge tiles (frame 7) stack downward by their height, with one extra tile to cover
        // any remainder; the clip in paintBorder trims its overrun. Example: inner height 50 and
        // tile height 16 give count 4 and starts 0, 16, 32, 48.
        int step = this.tileSet.createBounds(7).height;
        int count = this.innerArea.height / step + 1;
        int offset = 0;
        this.columnStarts = new int[count];

        int i;
        for (i = 0; i < count; ++i) {
            this.columnStarts[i] = offset;
            offset += step;
        }

        offset = 0;
        // Top and bottom edge tiles repeat by the width of frame 6 in the same way.
        step = this.tileSet.createBounds(6).width;
        count = this.innerArea.width / step + 1;
        this.rowStarts = new int[count];

        for (i = 0; i < count; ++i) {
            this.rowStarts[i] = offset;
            offset += step;
        }
    }

    /**
     * Only the origin changes; the relative inner and frame areas stay valid, so no new layout is
     * needed. The tile set receives the same position.
     */
    public void setPosition(int x, int y) {
        this.tileSet.setOffset(x, y);
        this.bounds.x = x;
        this.bounds.y = y;
    }

    /**
     * Returns the screen y of the border's origin, not the corner overhang stored in offsetY.
     */
    public int getOffsetY() {
        return this.bounds.y;
    }

    public void paint(Graphics g, boolean fill, int color) {
        if (fill) {
            this.paintBackground(g, color);
        }

        this.paintBorder(g);
    }

    /**
     * The inner area is filled through Hud.drawRect with the given alpha instead of a solid fill,
     * then the border is drawn over it.
     */
    public void paintTranslucent(Graphics g, int color, int alpha) {
        Hud.drawRect(g, this.getInnerBounds(), color, alpha, true);
        this.paintBorder(g);
    }

    private void paintBackground(Graphics g, int color) {
        int x = this.bounds.x + this.innerArea.x;
        int y = this.bounds.y + this.innerArea.y;
        int width = this.innerArea.width;
        int height = this.innerArea.height;
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    private void paintBorder(Graphics g) {
        int originX = this.bounds.x;
        int originY = this.bounds.y;
        int left = originX + this.innerArea.x;
        int top = originY + this.innerArea.y;
        // setClip replaces the current clip rather than narrowing it, so the caller's clip is
        // saved here and restored before the corners are drawn.
        DrawUtil.pushClip(g);
        // A band exactly as tall as the inner area but as wide as the screen lets the left and
        // right edge tiles draw in full sideways while cutting them off where they would run into
        // the corners.
        g.setClip(0, top, ScreenSize.screenWidth, this.innerArea.height);

        int i;
        for (i = 0; i < this.columnStarts.length; ++i) {
            this.tileSet.paintCell(g, 7, 0, left, top + this.columnStarts[i]);
            // The right edge is anchored at left plus inner width, the inner area's right
            // boundary.
            this.tileSet.paintCell(g, 5, 0, left + this.innerArea.width, top + this.columnStarts[i]);
        }

        // The second band is as wide as the inner area and as tall as the screen, for the top and
        // bottom edges.
        g.setClip(left, 0, this.innerArea.width, ScreenSize.screenHeight);

        for (i = 0; i < this.rowStarts.length; ++i) {
            this.tileSet.paintCell(g, 4, 0, left + this.rowStarts[i], top);
            this.tileSet.paintCell(g, 6, 0, left + this.rowStarts[i], top + this.innerArea.height);
        }

        DrawUtil.popClip(g);
        // Corners are drawn after the clip is restored, so they are not trimmed and cover the ends
        // of the edge tiles.
        this.tileSet.paintCell(g, 0, 0, left, top);
        this.tileSet.paintCell(g, 1, 0, left + this.innerArea.width, top);
        this.tileSet.paintCell(g, 2, 0, left + this.innerArea.width, top + this.innerArea.height);
        this.tileSet.paintCell(g, 3, 0, left, top + this.innerArea.height);
    }
}
