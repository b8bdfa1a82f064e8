/*
 * A text token that takes no width, height or character slot; drawing it switches both the
 * cursor's color and the graphics color to its stored value.
 */
package app.layout.text;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ColorMarker extends TextToken {
	private int color;

	public ColorMarker(String id, int color) {
		super(id);
		this.color = color;
	}

	public int getWidth(Font font) {
		return 0;
	}

	public int getHeight(Font font) {
		return 0;
	}

	public boolean countsAsChar() {
		return false;
	}

	public void draw(Graphics g, TextCursor cursor, int x, int y) {
		cursor.setColor(color);
		g.setColor(color);
	}
}
