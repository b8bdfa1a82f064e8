/*
 * Scrolls a grid map under a viewport rectangle measured in map pixels, while subclasses define
 * cell geometry and how one cell is drawn. paint passes the viewport's source rectangle and target
 * position to paintCells, which turns the rectangle's corners into cell indices, clips them to the
 * map and calls paintCell once for each cell it overlaps. Scroll bounds are reset to the view size
 * whenever that size changes, and clamping moves the viewport back inside them. A viewport must be
 * set before painting, clamping or converting to screen positions.
 */
package app.map;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollableView {

	// map size
	protected int mapWidth;
	protected int mapHeight;

	// view size
	protected int viewWidth;
	protected int viewHeight;

	// scroll bounds
	protected int minX;
	protected int maxX;
	protected int minY;
	protected int maxY;

	protected Region viewport;

	protected abstract void paintCell(Graphics g, int col, int row, int px, int py);

	protected void paintCells(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {

		// determine start cells
		int cellX0 = toCellX(srcX);
		int cellY0 = toCellY(srcY);
		// The minus one makes the far edge inclusive: with 16-pixel cells, srcX 0 and width 32
		// give last cell 1, not 2.
		int cellX1 = toCellX(srcX + width - 1);
		int cellY1 = toCellY(srcY + height - 1);

		// clip cells
		if (cellX0 < 0) {
			cellX0 = 0;
		}
		if (cellY0 < 0) {
			cellY0 = 0;
		}
		if (cellX1 >= mapWidth) {
			cellX1 = mapWidth - 1;
		}
		if (cellY1 >= mapHeight) {
			cellY1 = mapHeight - 1;
		}

		// iterate cells
		int px0 = -srcX + destX;
		int py0 = -srcY + destY;
		for (int ty = cellY0; ty <= cellY1; ty++) {
			int py = toPixelY(ty) + py0;
			for (int tx = cellX0; tx <= cellX1; tx++) {
				paintCell(g, tx, ty, toPixelX(tx) + px0, py);
			}
		}
	}

	public void paint(Graphics g) {
		// paint cells in the current viewport
		paintCells(g, viewport.getX(), viewport.getY(), viewport
				.getWidth(), viewport.getHeight(), viewport.getTargetX(), viewport.getTargetY());
	}

	public void setMapSize(int cols, int rows) {
		mapWidth = cols;
		mapHeight = rows;
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	public boolean isValidCell(int col, int row) {
		if (col >= 0 && row >= 0 && col < mapWidth && row < mapHeight) {
			return true;
		} else {
			return false;
		}
	}

	protected void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		resetBounds();
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setBounds(int minX, int minY, int maxX, int maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public void resetBounds() {
		setBounds(0, 0, viewWidth, viewHeight);
	}

	public int getMinX() {
		return minX;
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMinY() {
		return minY;
	}

	public int getMaxY() {
		return maxY;
	}

	public void setViewport(Region viewport) {
		this.viewport = viewport;
	}

	public Region getViewport() {
		return viewport;
	}

	public void clampViewport() {
		clampX();
		clampY();
	}

	public void clampX() {

		// A viewport wider than the bounds span keeps its X unchanged.
		if(!canScrollX()){
			// cannot scroll in this size
			return;
		}
		
		int vx = viewport.getX();
		int vw = viewport.getWidth();
		if (vx < minX) {
			vx = minX;
		} else if (vw <= maxX && vx + vw > maxX) {
			vx = maxX - vw;
		}
		viewport.setX(vx);
	}
	
	public boolean canScrollX(){
		if(viewport.getWidth() > (maxX-minX))
			return false;
		return true;
	}

	public void clampY() {
		// Unlike clampX, this always runs, so a viewport taller than maxY is only held at minY.
		int vy = viewport.getY();
		int vh = viewport.getHeight();
		if (vy < minY) {
			vy = minY;
		} else if (vh <= maxY && vy + vh > maxY) {
			vy = maxY - vh;
		}
		viewport.setY(vy);
	}

	public abstract int toPixelX(int col);

	public abstract int toPixelY(int row);

	public abstract int toCellX(int pixelX);

	public abstract int toCellY(int pixelY);

	/**
	 * Returns where the cell's left pixel edge appears on screen, through the viewport's own
	 * mapping.
	 */
	public int getScreenX(int col) {
		int px = toPixelX(col);
		return viewport.toScreenX(px);
	}

	public int getScreenY(int row) {
		int py = toPixelY(row);
		return viewport.toScreenY(py);
	}
}
