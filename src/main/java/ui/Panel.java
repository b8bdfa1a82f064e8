package ui;

import javax.microedition.lcdui.Graphics;

/**
 * Item that paints through render when selected and through paintColored otherwise.
 */
public class Panel extends BaseItem {
	public boolean selected;

	public void paint(Graphics g) {
		if (selected)
			render(g);
		else
			paintColored(g);
	}
}
