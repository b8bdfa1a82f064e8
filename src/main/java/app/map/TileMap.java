/*
 * Draws and edits a grid of tiles stored as shorts indexed [column][row], and converts between
 * cell and pixel coordinates using the tile width and height. Call setTileMap before painting or
 * reading cells, because it sizes the scrollable map and its pixel view from that array. paintCell
 * takes the 1-based tileset index from each cell's high byte, where zero means an empty cell, and
 * the transform flags from bits 5 to 7.
 */
package app.map;

import app.board.TiledImage;
import app.geom.Rect;
import app.util.ByteSource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class TileMap extends ScrollableView {

	protected int tileWidth;
	protected int tileHeight;
	/**
	 * Scratch rectangle shared by the copy*Line methods, so overlapping calls overwrite each
	 * other's cell bounds.
	 */
	private Rect cellRegion = new Rect();

	public void setTileSize(int w, int h) {
		tileWidth = w;
		tileHeight = h;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public void toRegion(int col, int row, Rect region) {
		region.setBounds(toPixelX(col), toPixelY(row), tileWidth - 1, tileHeight - 1);
	}

	public void copyLeftLine(int col, int row, Rect region) {
		toRegion(col, row, cellRegion);
		cellRegion.copyLeftLine(region);
	}

	public void copyRightLine(int col, int row, Rect region) {
		toRegion(col, row, cellRegion);
		cellRegion.copyRightLine(region);
	}

	public void copyTopLine(int col, int row, Rect region) {
		toRegion(col, row, cellRegion);
		cellRegion.copyTopLine(region);
	}

	public void copyBottomLine(int col, int row, Rect region) {
		toRegion(col, row, cellRegion);
		cellRegion.copyBottomLine(region);
	}

	public final int toPixelX(int col) {
		return col * tileWidth;
	}

	public final int toPixelY(int row) {
		return row * tileHeight;
	}

	/**
	 * Integer division truncates toward zero: with 16-pixel tiles, pixel 35 gives cell 2, and
	 * pixels -1 to -15 also give cell 0.
	 */
	public final int toCellX(int pixelX) {
		return pixelX / tileWidth;
	}

	public final int toCellY(int pixelY) {
		return pixelY / tileHeight;
	}

	public TileMap(int w, int h) {
		setTileSize(w, h);
	}

	protected TiledImage tileSet;
	protected short[][] tiles;

	public void setTileMap(TiledImage tileSet, short[][] tiles) {
		this.tileSet = tileSet;
		this.tiles = tiles;
		// Width comes from the outer dimension and height from the first inner array, so an empty
		// outer array throws here.
		int mapWidth = this.tiles.length;
		int mapHeight = this.tiles[0].length;
		setMapSize(mapWidth, mapHeight);
		setViewSize(mapWidth * tileWidth, mapHeight * tileHeight);
	}

	public void release() {
		tileSet = null;
		tiles = null;
	}

	protected void paintCell(Graphics g, int col, int row, int px, int py) {
		if (!isValidCell(col, row)) {
			return;
		}
		// Masking gives the unsigned value; for example, 0x0360 yields tile 3, drawn as tileset
		// entry 2, with flags 3.
		tileValue = tiles[col][row] & 0xFFFF;
		tileIndex = tileValue >>> 8;
		if (tileIndex == 0) {
			return;
		}
		tileIndex--;
		// transform flags are stored in bits 5 - 7
		tileFlags = (tileValue >>> 5) & 7;
		tileSet.paint(g, tileIndex, tileFlags, px, py, Graphics.TOP | Graphics.LEFT);
	}

	private int tileValue;
	private int tileIndex;
	private int tileFlags;

	/**
	 * Returns the low five bits of the cell, from 0 to 31, and returns 0 for cells outside the
	 * map.
	 */
	public int getTileIndex(int col, int row) {
		if (isValidCell(col, row)) {
			return tiles[col][row] & 31;
		} else {
			return 0;
		}
	}

	public void setTileIndex(int col, int row, int tileIndex) {
		if (isValidCell(col, row)) {
			short oldVal = tiles[col][row];
			// Clears the low five bits and adds the new value, so values above 31 carry into the
			// higher bits.
			tiles[col][row] = (short) ((oldVal & (~31)) + tileIndex);
		}
	}

	public static short[][][] loadTileMap(ByteSource tileTable) {
		short[][][] tileSet = null;
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tileTable.getBytes()));
			// header string, not used
			dis.readUTF();
			int w = dis.readInt();
			int h = dis.readInt();
			int tableCount = dis.readInt();
			// The arrays are [table][row][column], but the loops below read each column from top
			// to bottom, so the stream holds every table column by column.
			tileSet = new short[tableCount][h][w];
			for (int t = 0; t < tableCount; t++) {
				for (int x = 0; x < w; x++) {
					for (int y = 0; y < h; y++) {
						tileSet[t][y][x] = dis.readShort();
					}
				}
			}
			dis.close();
			dis = null;
			return tileSet;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null if reading failed before allocation, or a partly filled array if it failed inside
		// the loops.
		return tileSet;
	}
}
