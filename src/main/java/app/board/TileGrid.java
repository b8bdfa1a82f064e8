package app.board;

import app.geom.Point;
import app.geom.Rect;

public class TileGrid {
	private Point[/**rows**/][/**columns**/] cells;
	private int rows, columns; 				//quantity: number of columns and rows
	private int cellWidth, cellHeight; 		//size: pixels, size of the cell
	private int spacingY, spacingX; 		//spacing of each cell
	private int originX, originY; 				//origin of the cell chart
	private boolean dirty; // a flag which notify the cells size changed, and ask to relayout.
	
	public TileGrid(int rowCount, int columnCount) {
		this.rows = rowCount;
		this.columns = columnCount;
		
		this.cells = new Point[rowCount][columnCount];
		
		this.dirty = true;
	}

     
	public void setCellSize(int width, int height) {
		this.cellWidth = width;
		this.cellHeight = height;
		this.dirty = true;
	}
	
	private void layoutCells() {
		int stepX = this.cellWidth + this.spacingX;
		int stepY = this.cellHeight + this.spacingY;
		
		for (int row = 0; row<this.rows; row++) {
			for (int column = 0; column<this.columns; column++) {
				cells[row][column] = new Point();
				cells[row][column].x = stepX * column + this.originX;
				cells[row][column].y = stepY * row    + this.originY;
			}
		}
	}
	
	public Point getCell(int row, int column) {
		if (this.dirty) {
			this.layoutCells();
			this.dirty = false;
		}
		return cells[row][column];
	}
	
	public void fillCellRect(int row, int column, Rect cell) {
		Point p = this.getCell(row, column);
		cell.setBounds(p.x, p.y, this.cellWidth, this.cellHeight);
	}
	
	public void fillCellRectByIndex(int index, Rect cell) {
		this.fillCellRect(this.rowOf(index), this.columnOf(index), cell);
	}
	
	public int rowOf(int index) {return index / this.columns;}
	public int columnOf(int index) {return index % this.columns;}
	
	public int getCellWidth() {return this.cellWidth;}
	public int getCellHeight() {return this.cellHeight;}
}
