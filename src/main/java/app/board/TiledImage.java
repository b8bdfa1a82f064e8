/*
 * Draws single cells, or a row of cells, cut from one image that is treated as a grid of equal
 * tiles. The factories take the first image of a FrameSet and build a TileGrid from either a cell
 * size or a row and column count. paint turns a flat cell index into a grid rectangle and hands
 * that region of the image to DrawUtil, and paintSequence repeats this along one row.
 */
package app.board;

import app.draw.DrawUtil;
import app.geom.Rect;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TiledImage {
	private Image image;
	private TileGrid grid;
	/**
	 * Scratch rect that each paint call fills before drawing.
	 */
	private Rect region;
	
	private TiledImage() {
		region = new Rect();
	}
	
	public static TiledImage createByCount(FrameSet frames, int cellWidth, int cellHeight) {
		TiledImage tiled = new TiledImage();
		tiled.setImage(frames.getFirstImage());
		tiled.layoutByCount(cellWidth, cellHeight);
		return tiled;
	}
	public static TiledImage createBySize(FrameSet frames, int rows, int columns) {
		TiledImage tiled = new TiledImage();
		tiled.setImage(frames.getFirstImage());
		tiled.layoutBySize(rows, columns);
		return tiled;
	}
	
	private void setImage(Image image) {
		this.image = image;
	}
	
	private void layoutByCount(int cellWidth, int cellHeight) {
		// Integer division drops partial cells, so a 100-pixel-wide image with 32-pixel cells
		// gives 3 columns; a zero cell size throws ArithmeticException.
		int columns = image.getWidth() / cellWidth;
		int rows = image.getHeight() / cellHeight;
		grid = new TileGrid(rows, columns);
		grid.setCellSize(cellWidth, cellHeight);
	}
	private void layoutBySize(int rows, int columns) {
		// Cell size is the floor of image size over count, so 100 pixels over 3 columns gives 33.
		int cellWidth = image.getWidth() / columns;
		int cellHeight = image.getHeight() / rows;
		grid = new TileGrid(rows, columns);
		grid.setCellSize(cellWidth, cellHeight);
	}
	
	public void paint(Graphics graphics, int index, int transform, int dstX, int dstY, int anchor) {
		// The index is split row-major, so with 4 columns index 6 is row 1, column 2.
		grid.fillCellRectByIndex(index, region);
		DrawUtil.drawImageRegion(graphics, 
				image, 
				region.x, region.y, 
				region.width, region.height, 
				transform, 
				dstX, dstY, 
				anchor);
	}
	
	public void paintSequence(Graphics graphics, int[] indices, int x, int y, int gap, int anchor) {
		int length = indices.length, cellWidth = grid.getCellWidth(), cellHeight = grid.getCellHeight();
		// Covers all cells and the gaps between them: 3 cells of 10 with gap 2 give 34, so HCENTER
		// moves x left by 17.
		int totalWidth = (cellWidth + gap) * length - gap, totalHeight = cellHeight;

		if ((anchor & Graphics.LEFT) == 0) {
			if ((anchor & Graphics.HCENTER) != 0)     {x -= totalWidth >> 1;}
			else if ((anchor & Graphics.RIGHT) != 0)  {x -= totalWidth;}
		}
		
		if ((anchor & Graphics.TOP) == 0) {
			if ((anchor & Graphics.VCENTER) != 0)     {y -= totalHeight >> 1;}
			else if ((anchor & Graphics.BOTTOM) != 0) {y -= totalHeight;}
		}
			
		// cells are drawn from the last index to the first, left to right
		int index;
		for (int i = length-1; i >= 0; i--) {
			index = indices[i];
			// Each cell is drawn top-left anchored at the already adjusted position, whatever
			// anchor the caller passed.
			paint(graphics, index, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			x += cellWidth + gap;
		}
		
	}
}
