/*
 * Holds a fixed-length table of ARGB colors, fills it with linear RGB gradients, and paints it as
 * a run of one-pixel lines, one table entry per line. A new table is all zero, so fillGradient or
 * fillRange should run before painting. Each line is drawn either with Graphics.setColor and
 * drawLine or through DrawUtil, a choice fixed at construction.
 */
package app.board;

import app.draw.DrawUtil;
import javax.microedition.lcdui.Graphics;

public class ColorRamp {
	private int[] colors;
	private boolean useDirectDraw;
	public ColorRamp(int length, boolean direct_draw) {
		this.colors = new int[length];
		this.useDirectDraw = direct_draw;
	}
	
	public int getLength() {return this.colors.length;}
	
	public void fillGradient(int startRGBa, int endRGBa) {
		this.fillRange(0, this.getLength()-1, startRGBa, endRGBa);
	}
	
	/**
	 * start and end are inclusive table indices. When both colors are equal, every entry gets that
	 * full value, alpha included; otherwise only RGB is interpolated and each entry keeps its own
	 * alpha.
	 */
	public void fillRange(int start, int end, int startRGBa, int endRGBa) {
		if (startRGBa == endRGBa) {
			for (int i=start; i<=end; i++) {
				this.colors[i] = startRGBa;
			}
			return;
		}
		
		int startRed = ColorUtil.getRed(startRGBa);
		int startGrn = ColorUtil.getGreen(startRGBa);
		int startBlu = ColorUtil.getBlue(startRGBa);
		
		int diffRed = ColorUtil.getRed(endRGBa) - startRed;
		int diffGrn = ColorUtil.getGreen(endRGBa) - startGrn;
		int diffBlu = ColorUtil.getBlue(endRGBa) - startBlu;
		
		int size = end - start + 1;
		// A one-entry range takes the start color, which also avoids dividing by size-1 = 0 in the
		// loop below.
		if (size == 1) {
			int r, g, b, a;
			r = startRed;
			g = startGrn;
			b = startBlu;
			a = ColorUtil.getAlpha(this.colors[start]);
			this.colors[start] = ColorUtil.makeArgb(r, g, b, a);
			return;
		}
 		
		// interpolate RGB, keep each entry's existing alpha
		int r, g, b, a;
		int index = start;
		for (int i=0; i<size; i++) {
			// Integer division truncates toward zero. For red 0 to 255 over 5 entries, i=1 gives
			// 255/4 = 63 and i=4 gives exactly 255, so the last entry reaches the end color.
			r = startRed + i*diffRed/(size-1);
			g = startGrn + i*diffGrn/(size-1);
			b = startBlu + i*diffBlu/(size-1);
			a = ColorUtil.getAlpha(this.colors[index]);
			this.colors[index] = ColorUtil.makeArgb(r, g, b, a);
			index++;
		}
	}
	
	/**
	 * Draws height horizontal lines of the given width, top to bottom. Entries are read upward
	 * from start, or with reverse downward from start+height-1, so the table must hold height
	 * entries from start.
	 */
	public void paintHorizontal(Graphics graphics, int x, int y, int width, int height, int start, boolean reverse) {
		if (width <= 0 || height <= 0) return;
		int left =  x,
			right = x + width-1;
		int top = y;
		
		int len = height;
		
		int step;
		if (reverse) {
			start = start + height-1;
			step = -1;
		} else {
			step = 1;
		}	
			
		int index = start;
		for (int i=0; i<len; i++) {
			// draw line
			if (this.useDirectDraw) {
				graphics.setColor(this.colors[index]);
				graphics.drawLine(left, top, right, top);
			} else {
				DrawUtil.drawHorizontalLine(graphics, left, right, top, this.colors[index]);
			}
			top++;
			index+=step;
		}
	}
	
	/**
	 * Mirrors paintHorizontal with width vertical lines stepping right.
	 */
	public void paintVertical(Graphics graphics, int x, int y, int width, int height, int start, boolean reverse) {
		if (width <= 0 || height <= 0) return;
		int left = x;
		
		int len = width;
		int top = y, bottom = y+height-1;
		
		int step;
		if (reverse) {
			start = start + width-1;
			step = -1;
		} else {
			step = 1;
		}
		
		int index = start;
		for (int i=0; i<len; i++) {
			if (this.useDirectDraw) {
				graphics.setColor(this.colors[index]);
				graphics.drawLine(left, top, left, bottom);
			} else {
				DrawUtil.drawVerticalLine(graphics, left, top, bottom, this.colors[index]);
			}
			left++;
			index+=step;
		}
	}
	
	/**
	 * Uses the whole table with one row per entry, so the bar is getLength() pixels tall.
	 */
	public void paintHorizontalBar(Graphics graphics, int x, int y, int width, boolean reverse) {
		this.paintHorizontal(graphics, x, y, width, this.getLength(), 0, reverse);
	}
	
	public void paintVerticalBar(Graphics graphics, int x, int y, int height, boolean reverse) {
		this.paintVertical(graphics, x, y, this.getLength(), height, 0, reverse);
	}
}
