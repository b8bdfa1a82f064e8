/*
 * Keeps an offscreen image of viewWidth by viewHeight as a ring buffer of background tiles,
 * painted by a ScrollableView's paintCells. splitX and splitY mark where the buffer wraps, so
 * scrolling by whole tiles redraws only the newly exposed strips while everything else stays in
 * place. offsetX/offsetY are the current world offset and wrapX/wrapY its remainder within a tile.
 * paint first brings the buffer up to date, then copies its pieces to the screen in the order that
 * undoes the wrap; invalidate forces the next paint to redraw the whole buffer.
 */
package app.map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.draw.DrawUtil;
import app.geom.Point;
import app.math.MathUtil;

public class TiledBackground {
	private Image image;
	private Graphics graphics;
	private int color;
	private int offsetX;
	private int offsetY;
	private int wrapX;
	private int wrapY;
	private int tileWidth;
	private int tileHeight;
	private int splitY;
	private int splitX;
	private int maxDeltaX;
	private int maxDeltaY;
	private int viewWidth;
	private int viewHeight;
	private boolean needsRedraw;
	private static boolean debug = false;

	// Wraps a buffer offset around the buffer size; a jump past the edge forces a full redraw.
	private int wrap(int coordinate, int delta, int dimension) {
		int next = coordinate + delta;

		if (next > dimension) {
			// Wraps only when the split sat exactly on the edge. Example: dimension 240,
			// coordinate 240, delta 16 gives 16; coordinate 232 instead invalidates, and the
			// out-of-range result is discarded by the full redraw.
			if (next - delta == dimension) {
				next -= dimension;
			} else {
				invalidate();
			}
		} else if (next < 0) {
			if (next - delta == 0) {
				next += dimension;
			} else {
				invalidate();
			}
		}

		return next;
	}

	private void scroll(ScrollableView view, int targetX, int targetY) {
		// A pending invalidation adopts the target and redraws everything, skipping the strip
		// update.
		if (needsRedraw) {
			offsetX = targetX;
			offsetY = targetY;
			wrapX = MathUtil.floorMod(offsetX, tileWidth);
			wrapY = MathUtil.floorMod(offsetY, tileHeight);
			redrawAll(view);
			return;
		}

		if (offsetX == targetX && offsetY == targetY) {
			return;
		}

		// Tile deltas come from floored division so negative offsets round the same way. Example:
		// tileWidth 16, offsetX 30 to targetX 50 gives 3-1=2 tiles, and wrapX becomes 50 mod 16 =
		// 2.
		int tileDeltaX = MathUtil.floorDiv(targetX, tileWidth) - MathUtil.floorDiv(offsetX, tileWidth);
		int tileDeltaY = MathUtil.floorDiv(targetY, tileHeight) - MathUtil.floorDiv(offsetY, tileHeight);
		offsetX = targetX;
		offsetY = targetY;
		wrapX = MathUtil.floorMod(offsetX, tileWidth);
		wrapY = MathUtil.floorMod(offsetY, tileHeight);

		// Movement within a tile leaves the buffer unchanged; only wrapX/wrapY shift the copy.
		if (tileDeltaX == 0 && tileDeltaY == 0) {
			return;
		}

		// A horizontal jump of at least maxDeltaY tiles, or a vertical one of at least maxDeltaX,
		// redraws the whole buffer instead of strips.
		if (MathUtil.abs(tileDeltaX) >= maxDeltaY || MathUtil.abs(tileDeltaY) >= maxDeltaX) {
			redrawAll(view);
			return;
		}

		int deltaX = tileDeltaX * tileWidth;
		int deltaY = tileDeltaY * tileHeight;
		splitX = wrap(splitX, deltaX, viewWidth);
		splitY = wrap(splitY, deltaY, viewHeight);

		// wrap may have called invalidate just above.
		if (needsRedraw) {
			redrawAll(view);
			return;
		}

		// The new column strip crosses the split row, so it is painted as two pieces, one on each
		// side of splitY.
		if (deltaX > 0) {
			Point topRight = normalize(new Point(viewWidth - deltaX, 0));
			drawSegment(view, topRight.x, topRight.y, deltaX, viewHeight - splitY, splitX - deltaX, splitY);
			drawSegment(view, topRight.x, topRight.y + viewHeight - splitY, deltaX, splitY, splitX - deltaX, 0);
		} else if (deltaX < 0) {
			Point topLeft = normalize(new Point(0, 0));
			drawSegment(view, topLeft.x, topLeft.y, -deltaX, viewHeight - splitY, splitX, splitY);
			drawSegment(view, topLeft.x, topLeft.y + viewHeight - splitY, -deltaX, splitY, splitX, 0);
		}

		// Likewise the new row strip is split at splitX into two pieces.
		if (deltaY > 0) {
			Point bottomLeft = normalize(new Point(0, viewHeight - deltaY));
			drawSegment(view, bottomLeft.x, bottomLeft.y, viewWidth - splitX, deltaY, splitX, splitY - deltaY);
			drawSegment(view, bottomLeft.x + viewWidth - splitX, bottomLeft.y, splitX, deltaY, 0, splitY - deltaY);
		} else if (deltaY < 0) {
			Point topLeft = normalize(new Point(0, 0));
			drawSegment(view, topLeft.x, topLeft.y, viewWidth - splitX, -deltaY, splitX, splitY);
			drawSegment(view, topLeft.x + viewWidth - splitX, topLeft.y, splitX, -deltaY, 0, splitY);
		}
	}

	/**
	 * Resets both splits to 0, so the buffer is laid out unwrapped from the tile-aligned origin.
	 */
	private void redrawAll(ScrollableView view) {
		Point origin = normalize(new Point(0, 0));
		drawSegment(view, origin.x, origin.y, viewWidth, viewHeight, 0, 0);
		splitX = 0;
		splitY = 0;
		needsRedraw = false;
	}

	/**
	 * Clips to the target buffer rectangle, fills it with the background color, then lets the view
	 * paint its cells; push/pop restores the earlier clip, and an empty size draws nothing.
	 */
	private void drawSegment(ScrollableView view, int worldX, int worldY, int width, int height, int clipX, int clipY) {
		if (width > 0 && height > 0) {
			DrawUtil.pushClip(graphics);
			graphics.setClip(clipX, clipY, width, height);
			graphics.setColor(color);
			graphics.fillRect(clipX, clipY, width, height);
			view.paintCells(graphics, worldX, worldY, width, height, clipX, clipY);
			DrawUtil.popClip(graphics);
		}
	}

	private void drawTileSegment(Graphics g, int srcX, int srcY, int width, int height, int worldX, int worldY, Region view) {
		Point screen = toScreen(new Point(worldX, worldY), view);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		DrawUtil.drawImageRegion(g, image, srcX, srcY, width, height, Sprite.TRANS_NONE, screen.x, screen.y, 20);
	}

	/**
	 * The buffer part right of splitX goes first on screen and the part left of it follows at
	 * rightWidth; rows split at splitY work the same way.
	 */
	private void drawWrapped(Graphics g, Region view) {
		int leftWidth = splitX;
		int topHeight = splitY;
		int rightWidth = viewWidth - splitX;
		int bottomHeight = viewHeight - splitY;

		if (bottomHeight > 0) {
			if (rightWidth > 0) {
				drawTileSegment(g, splitX, splitY, rightWidth, bottomHeight, 0, 0, view);
			}

			if (leftWidth > 0) {
				drawTileSegment(g, 0, splitY, leftWidth, bottomHeight, rightWidth, 0, view);
			}
		}

		if (topHeight > 0) {
			if (rightWidth > 0) {
				drawTileSegment(g, splitX, 0, rightWidth, topHeight, 0, bottomHeight, view);
			}

			if (leftWidth > 0) {
				drawTileSegment(g, 0, 0, leftWidth, topHeight, rightWidth, bottomHeight, view);
			}
		}
	}

	private void drawDebugLines(Graphics g, Region view) {
		drawTileSegment(g, 0, 0, viewWidth, viewHeight, 0, 0, view);
		g.setColor(16711680);
		Point hStart = toScreen(new Point(0, splitY), view);
		Point hEnd = toScreen(new Point(viewWidth, splitY), view);
		Point vStart = toScreen(new Point(splitX, 0), view);
		Point vEnd = toScreen(new Point(splitX, viewHeight), view);
		g.drawLine(hStart.x, hStart.y, hEnd.x, hEnd.y);
		g.drawLine(vStart.x, vStart.y, vEnd.x, vEnd.y);
	}

	private Point addOffset(Point point) {
		return new Point(point.x + offsetX, point.y + offsetY);
	}

	private Point subtractOffset(Point point) {
		return new Point(point.x - wrapX, point.y - wrapY);
	}

	/**
	 * Maps a buffer point to world space as point + offset - wrap. Example: offsetX 50, wrapX 2
	 * sends buffer x 0 to world 48, the left edge of the current tile.
	 */
	private Point normalize(Point point) {
		return addOffset(subtractOffset(point));
	}

	private Point toScreen(Point point, Region view) {
		Point normalized = normalize(point);
		int screenX = view.toScreenX(normalized.x);
		int screenY = view.toScreenY(normalized.y);
		return new Point(screenX, screenY);
	}

	public void invalidate() {
		needsRedraw = true;
	}

	public void paint(Graphics g, ScrollableView view, int targetX, int targetY) {
		Region viewport = view.getViewport();
		// Scrolling must precede the copy so the buffer matches the target offset.
		scroll(view, targetX, targetY);

		if (!isDebug()) {
			drawWrapped(g, viewport);
		} else {
			drawDebugLines(g, viewport);
		}
	}

	public static boolean isDebug() {
		return debug;
	}
}
