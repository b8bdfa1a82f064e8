/*
 * Tab label that draws its text centred across its width and vertically within its height. When it
 * is its focus host's selected item it fills its area with one colour if the host's cursor is on
 * and another if it is off. The text is drawn in a contrasting colour only while selected with the
 * cursor on, and in black otherwise.
 */
package ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// left tab of BaseScreen.addTabBar (PageButton is the right one)
final class TitleLabel extends BaseItem {
	TitleLabel(BaseScreen s, int c, String t, Font f) {
		super(c, t, f);
	}

	public final void paintText(Graphics g) {
		int tx = x + width / 2;
		// Puts half of the spare height above the font.
		int ty = y + ((height - g.getFont().getHeight()) >> 1);
		if (focusHost.getSelectedItem() == this) {
			g.setColor(focusHost.cursorEnabled ? 3315412 : 16777215);
			g.fillRect(x, y + 1, width, height - 1);
			if (focusHost.cursorEnabled) {
				g.setColor(16777215);
				g.drawString(text, tx, ty, Graphics.TOP | Graphics.HCENTER);
				return;
			}
		}
		g.setColor(0);
		g.drawString(text, tx, ty, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Left empty so the base fill is not painted.
	 */
	public final void paintFill(Graphics g, int c) {
	}
}
