/*
 * Tracks one animated tile from a SpriteData: index picks an entry, frame steps through that
 * entry's frame values, and cells holds a per-entry orientation from 0 to 7. Part and bounds
 * rectangles come from the tile data, are transformed by the current orientation and are then
 * moved by the piece's offset. Painting walks every part of a tile. It takes each part's source
 * region either from a whole FrameSet frame or from a rectangle in the tile data, places it
 * through the same transforms, and draws it with a sprite or with DrawUtil.
 */
package app.board;

import javax.microedition.lcdui.Graphics;

import app.draw.DrawUtil;
import app.geom.Rect;

public class Piece
{
	// combined orientation, indexed by a part's own orientation and the orientation it is drawn with
	private static final int[][] ROTATIONS;

	private static final int[][] KICK_OFFSETS;

	public FrameSet frameSet;

	public SpriteData tiles;

	/**
	 * Orientation per entry, indexed by index; setCellValue keeps each value in 0..7 so it can
	 * index ROTATIONS.
	 */
	private int[] cells;

	private int offsetX;

	private int offsetY;

	private boolean visible = true;

	private int index;

	private int frame;

	private long seed;

	private boolean flipped;

	private boolean locked;

	private boolean useSprites;

	/**
	 * Scratch rectangle reused by paintCell for every part, so its contents mean something only
	 * inside that loop; each Piece, copies included, gets its own.
	 */
	private Rect cell = new Rect();

	public Piece(final FrameSet frameSet, final SpriteData tileSet)
	{
		this.frameSet = frameSet;
		this.tiles = tileSet;
		this.cells = tileSet.getFrameDurations();
		this.useSprites = frameSet.isSpriteBased();
	}

	/**
	 * The cells array is duplicated, so setCellValue on the copy leaves the source's orientations
	 * alone, while frameSet and tiles stay shared.
	 */
	public Piece(final Piece source)
	{
		this.offsetX = source.offsetX;
		this.offsetY = source.offsetY;
		this.visible = source.visible;
		this.index = source.index;
		this.frame = source.frame;
		this.seed = source.seed;
		this.flipped = source.flipped;
		this.locked = source.locked;
		this.frameSet = source.frameSet;
		this.useSprites = source.useSprites;
		this.tiles = source.tiles;
		final int count = source.cells.length;
		this.cells = new int[count];
		System.arraycopy(source.cells, 0, this.cells, 0, count);
	}

	public void setOffset(final int x, final int y)
	{
		this.offsetX = x;
		this.offsetY = y;
	}

	public void setOffsetX(final int x)
	{
		this.offsetX = x;
	}

	public void setOffsetY(final int y)
	{
		this.offsetY = y;
	}

	public int getOffsetX()
	{
		return this.offsetX;
	}

	public int getOffsetY()
	{
		return this.offsetY;
	}

	/**
	 * Selecting an entry restarts its animation at frame 0; an index outside 0..getTileCount()-1
	 * throws.
	 */
	public void selectCell(final int idx)
	{
		if (idx < 0 || idx >= this.getTileCount())
		{
			throw new IndexOutOfBoundsException();
		}
		this.index = idx;
		this.frame = 0;
		this.flipped = false;
	}

	public int getTileCount()
	{
		return this.tiles.getFrameCount();
	}

	public int getFrame()
	{
		return this.frame;
	}

	public int getTileIndex()
	{
		return this.tiles.getFrameValue(this.index, this.frame);
	}

	public int getFrameCount()
	{
		return this.tiles.getFrameEntryCount(this.index);
	}

	public void setCellValue(final int val)
	{
		if (val < 0 || val > 7)
		{
			throw new IllegalArgumentException();
		}
		this.cells[this.index] = val;
	}

	public int getCellValue()
	{
		return this.cells[this.index];
	}

	/**
	 * Wraps to 0 after the last frame, e.g. with 3 frames 2 becomes 0; an entry with no frames
	 * makes the modulo throw ArithmeticException.
	 */
	public void advanceFrame()
	{
		this.frame = (this.frame + 1) % this.getFrameCount();
	}

	public boolean isLastFrame()
	{
		return this.getFrame() == this.getFrameCount() - 1;
	}

	public Rect getRectAt(final int idx)
	{
		return this.createRect(this.getTileIndex(), idx);
	}

	/**
	 * Returns null when the tile has no part at idx. The orientation transform runs before the
	 * offset is added, so the offset itself is never transformed.
	 */
	public Rect createRect(final int tileId, final int idx)
	{
		final Rect r = this.tiles.getPartRect(tileId, idx);
		if (r == null)
		{
			return null;
		}
		r.transform(this.getCellValue());
		r.translate(this.offsetX, this.offsetY);
		return r;
	}

	public Rect createBounds(final int tileId)
	{
		final Rect r = this.tiles.getBoundsRect(tileId);
		r.transform(this.getCellValue());
		r.translate(this.offsetX, this.offsetY);
		return r;
	}

	public Rect createCurrentBounds()
	{
		return this.createBounds(this.getTileIndex());
	}

	public void setVisible(final boolean vis)
	{
		this.visible = vis;
	}

	/**
	 * ox and oy are the base point; the piece's own offset is not added here, which is what
	 * paintAll supplies.
	 */
	public void paint(final Graphics g, final int ox, final int oy)
	{
		if (this.visible)
		{
			this.paintCell(g, this.getTileIndex(), this.getCellValue(), ox, oy);
		}
	}

	public void paintCell(final Graphics g, final int tileId, final int orientation, final int baseX, final int baseY)
	{
		final int partCount = this.tiles.getPartCount(tileId);
		// Graphics.LEFT | Graphics.TOP, so dx and dy are the top-left corner of the drawn region.
		final int anchor = 4 | 16;
		final boolean cyclic = this.frameSet.isCyclic();
		for (int i = 0; i < partCount; ++i)
		{
			final int imgIndex = this.tiles.getPartImage(tileId, i);
			final int partX = this.tiles.getPartX(tileId, i);
			final int partY = this.tiles.getPartY(tileId, i);
			final int transform = this.tiles.getPartTransform(tileId, i);
			int sx;
			int sy;
			int sw;
			int sh;
			// With a cyclic FrameSet each part's image index names a whole frame image read from
			// its top-left at frame size; otherwise it names a rectangle inside the single first
			// image or sprite.
			if (cyclic)
			{
				sx = 0;
				sy = 0;
				sw = this.frameSet.getFrameWidth(imgIndex);
				sh = this.frameSet.getFrameHeight(imgIndex);
			}
			else
			{
				sx = this.tiles.getRectX(imgIndex);
				sy = this.tiles.getRectY(imgIndex);
				sw = this.tiles.getRectWidth(imgIndex);
				sh = this.tiles.getRectHeight(imgIndex);
			}
			// The destination box starts at the source size, takes the part's transform, is set at
			// the part position, takes the tile orientation, and finally moves to the base point.
			this.cell.setBounds(0, 0, sw, sh);
			this.cell.transform(transform);
			this.cell.setOrigin(partX, partY);
			this.cell.transform(orientation);
			this.cell.translate(baseX, baseY);
			final int dx = this.cell.x;
			final int dy = this.cell.y;
			// Merges the part's transform and the tile orientation in one lookup; only the image
			// path below passes it on.
			final int combinedRot = Piece.ROTATIONS[transform][orientation];
			if (this.useSprites)
			{
				(cyclic ? this.frameSet.getSprite(imgIndex) : this.frameSet.getFirstSprite()).draw(g, sx, sy, sw, sh, dx, dy, anchor);
			}
			else
			{
				DrawUtil.drawImageRegion(g, cyclic ? this.frameSet.getImage(imgIndex) : this.frameSet.getFirstImage(), sx, sy, sw, sh, combinedRot, dx, dy, anchor);
			}
		}
	}

	/**
	 * Draws several tiles in orientation 0 as one aligned row; align uses Graphics anchor bits:
	 * LEFT 4, HCENTER 1, RIGHT 8, TOP 16, VCENTER 2, BOTTOM 32.
	 */
	public void paintCells(final Graphics g, final int[] ids, final int x, final int y, final int gap, final int align)
	{
		int totalW = 0;
		int maxH = 0;
		for (int i = 0; i < ids.length; ++i)
		{
			final int id = ids[i];
			final int w = this.tiles.getBoundsWidth(id);
			final int h = this.tiles.getBoundsHeight(id);
			if (h > maxH)
			{
				maxH = h;
			}
			totalW += w;
		}
		// Gaps fall only between tiles: widths 10 and 20 with gap 2 give 32, and HCENTER then
		// moves the row start 16 left.
		totalW += (ids.length - 1) * gap;
		int ax = x;
		int ay = y;
		if ((align & 0x4) == 0x0)
		{
			if ((align & 0x1) != 0x0)
			{
				ax -= totalW >> 1;
			}
			else if ((align & 0x8) != 0x0)
			{
				ax -= totalW;
			}
		}
		if ((align & 0x10) == 0x0)
		{
			if ((align & 0x2) != 0x0)
			{
				ay -= maxH >> 1;
			}
			else if ((align & 0x20) != 0x0)
			{
				ay -= maxH;
			}
		}
		int cx = ax;
		int cy = ay;
		// Walked from the end, so the last id is drawn leftmost; each tile is aligned within the
		// row height maxH, and with no vertical bit it stays at ay.
		for (int j = ids.length - 1; j >= 0; --j)
		{
			final int id = ids[j];
			final int left = this.tiles.getBoundsLeft(id);
			final int top = this.tiles.getBoundsTop(id);
			final int w = this.tiles.getBoundsWidth(id);
			final int h = this.tiles.getBoundsHeight(id);
			if ((align & 0x10) != 0x0)
			{
				cy = ay;
			}
			else if ((align & 0x2) != 0x0)
			{
				cy = ay + (maxH - h) / 2;
			}
			else if ((align & 0x20) != 0x0)
			{
				cy = ay + (maxH - h);
			}
			// Subtracting the bounds' left and top puts the tile's bounding box, not its origin,
			// at cx, cy.
			this.paintCell(g, id, 0, cx - left, cy - top);
			cx += w + gap;
		}
	}

	public void paintAll(final Graphics g)
	{
		this.paint(g, this.offsetX, this.offsetY);
	}

	static
	{
		// Unassigned entries stay 0 by array default. Row 0 is the identity and column 0 returns
		// the row index, so a part transform of 0 yields the drawing orientation and orientation 0
		// keeps the part's transform.
		int[][] rotations = new int[8][];
		int[] row = new int[8];
		row[1] = 1;
		row[2] = 2;
		row[3] = 3;
		row[4] = 4;
		row[5] = 5;
		row[6] = 6;
		row[7] = 7;
		rotations[0] = row;
		row = new int[8];
		row[0] = 1;
		row[2] = 3;
		row[3] = 2;
		row[4] = 5;
		row[5] = 4;
		row[6] = 7;
		row[7] = 6;
		rotations[1] = row;
		row = new int[8];
		row[0] = 2;
		row[1] = 3;
		row[3] = 1;
		row[4] = 6;
		row[5] = 7;
		row[6] = 4;
		row[7] = 5;
		rotations[2] = row;
		row = new int[8];
		row[0] = 3;
		row[1] = 2;
		row[2] = 1;
		row[4] = 7;
		row[5] = 6;
		row[6] = 5;
		row[7] = 4;
		rotations[3] = row;
		row = new int[8];
		row[0] = 4;
		row[1] = 6;
		row[2] = 5;
		row[3] = 7;
		row[5] = 2;
		row[6] = 1;
		row[7] = 3;
		rotations[4] = row;
		row = new int[8];
		row[0] = 5;
		row[1] = 7;
		row[2] = 4;
		row[3] = 6;
		row[4] = 1;
		row[5] = 3;
		row[7] = 2;
		rotations[5] = row;
		row = new int[8];
		row[0] = 6;
		row[1] = 4;
		row[2] = 7;
		row[3] = 5;
		row[4] = 2;
		row[6] = 3;
		row[7] = 1;
		rotations[6] = row;
		row = new int[8];
		row[0] = 7;
		row[1] = 5;
		row[2] = 6;
		row[3] = 4;
		row[4] = 3;
		row[5] = 1;
		row[6] = 2;
		rotations[7] = row;
		ROTATIONS = rotations;
		final int[][] kicks = new int[8][];
		kicks[0] = new int[] { 6, 5, 2, 1 };
		kicks[1] = new int[] { 7, 4, 3, 0 };
		final int[] kickRow2 = new int[4];
		kickRow2[0] = 4;
		kickRow2[1] = 7;
		kickRow2[3] = 3;
		kicks[2] = kickRow2;
		kicks[3] = new int[] { 5, 6, 1, 2 };
		kicks[4] = new int[] { 1, 2, 5, 6 };
		final int[] kickRow5 = new int[4];
		kickRow5[1] = 3;
		kickRow5[2] = 4;
		kickRow5[3] = 7;
		kicks[5] = kickRow5;
		final int[] kickRow6 = new int[4];
		kickRow6[0] = 3;
		kickRow6[2] = 7;
		kickRow6[3] = 4;
		kicks[6] = kickRow6;
		kicks[7] = new int[] { 2, 1, 6, 5 };
		KICK_OFFSETS = kicks;
	}
}
