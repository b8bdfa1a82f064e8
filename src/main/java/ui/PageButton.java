package ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A paging button that is always drawn centered around half of the owner's width, ignoring its own
 * x. It paints a highlighted background only when it is the selected item of focusHost, so
 * focusHost must be set before painting.
 */
final class PageButton extends BaseItem {
	private BaseScreen owner;

	PageButton(BaseScreen s, int c, String t, Font f) {
		super(0, t, f);
		owner = s;
	}

	public final void paintText(Graphics g) {
		if (focusHost.getSelectedItem() == this) {
			// If its host has the cursor, the selected button gets a colored fill with white text.
			// If the host has no cursor, it gets a white fill with black text, drawn below.
			if (focusHost.cursorEnabled) {
				g.setColor(3315412);
				g.fillRect(owner.width / 2, y + 1, width, height - 1);
				g.setColor(16777215);
				g.drawString(text, owner.width / 2 + width / 2, y
						+ ((height - g.getFont().getHeight()) >> 1),
						Graphics.TOP | Graphics.HCENTER);
				return;
			}
			g.setColor(16777215);
			g.fillRect(owner.width / 2, y + 1, width, height - 1);
		}
		g.setColor(0);
		g.drawString(text, owner.width / 2 + width / 2, y
				+ ((height - g.getFont().getHeight()) >> 1), Graphics.TOP
				| Graphics.HCENTER);
	}

	/**
	 * This override is empty, so the generic rectangle fill is not painted.
	 */
	public final void paintFill(Graphics g, int c) {
	}
}
