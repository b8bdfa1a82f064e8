/*
 * Form row that draws a label, then a box with the value text inside; the box starts valueX pixels
 * from the item's left and is as wide as setValueWidth sets, plus padding.
 */
package ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// "label: [value]" form row; text is the value
public final class LabelField extends BaseItem {
	private String label;
	public int valueX;
	private int valueWidth;

	public LabelField(String l, Font f, int w) {
		color = 0;
		label = l;
		font = f;
		width = w;
		// Leaves 2 pixels of padding above and below the font.
		height = f.getHeight() + 4;
		// By default the box starts 4 pixels past the label text; setValueX overrides this.
		valueX = f.stringWidth(l) + 4;
	}

	public final void setValueWidth(int w) {
		valueWidth = w;
	}

	public final void setValueX(int vx) {
		valueX = vx;
	}

	public final void paintText(Graphics g) {
		g.setFont(font);
		g.drawString(label, x, y + 2, 0);
		// The box is valueWidth + 4 wide, leaving 2 pixels on each side of text drawn at valueX +
		// 2.
		g.drawRect(x + valueX, y, valueWidth + 4, height - 1);
		if (text != null)
			g.drawString(text, x + valueX + 2, y + 2, 0);
	}
}
