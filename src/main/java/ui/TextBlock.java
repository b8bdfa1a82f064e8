/*
 * Box that draws a one-pixel border and its text wrapped to the width less 6, inset 3 pixels from
 * the left and 2 from the top.
 */
package ui;

import javax.microedition.lcdui.Graphics;

import app.layout.text.TextLayout;

// bordered multi-line text box
public final class TextBlock extends BaseItem {
	public TextBlock(int w, int h) {
		color = 0;
		width = w;
		height = h;
	}

	public final void setText(String t) {
		text = t;
	}

	public final void paintText(Graphics g) {
		g.drawRect(x, y, width - 1, height - 1);
		if (text == null)
			return;
		int lineH = g.getFont().getHeight();
		String[] lines = TextLayout.wrapPlain(text, width - 6, g.getFont(), 0);
		// Only whole lines are drawn, while (i + 1) * lineH < height; a 40-high box with 12-pixel
		// lines shows three lines.
		for (int i = 0; i < lines.length && (i + 1) * lineH < height; i++)
			g.drawString(lines[i], x + 3, y + 2 + i * lineH, 0);
	}
}
