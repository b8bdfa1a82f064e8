/*
 * Container that lays out its own bounds relative to the screen size and paints its children in
 * order, clipped to those bounds. Each layout also derives an inner clip rectangle, which is used
 * for pointer hit tests.
 */
package ui;

import app.geom.Rect;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;


public class ItemContainer extends BaseComponent {
	public Vector children;
	public int width;
	public int height;
	public int x;
	public int y;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	private String title;

	public ItemContainer() {
		children = new Vector();
		layout((byte) 0);
	}

	public final void layout(byte kind) {
		int w = app.GameCanvas.width;
		int h = app.GameCanvas.height;
		if (kind == 0) {
			width = w;
			height = h;
			y = 0;
			x = 0;
		} else if (kind == 1) {
			// Kind 1 is a centered box. On a 240 by 320 screen, the width is 240*2/3 = 160 and the
			// height is 320/3 = 106, so x = 40 and y = 107.
			width = w <= 220 ? (w << 2) / 5 : (w << 1) / 3;
			height = h <= 300 ? h / 2 : h / 3;
			x = (w - width) >> 1;
			y = (h - height) >> 1;
		} else if (kind == 4) {
			width = (w << 3) / 9;
			height = (h * 3) / 5;
			x = (w - width) >> 1;
			// Kind 4 puts one third of the remaining vertical space above the box.
			y = (h - height) / 3;
		} else if (kind == 5) {
			width = w;
			height = h - 50;
			x = 0;
			y = 25;
		} else if (kind == 6) {
			width = w;
			height = 150;
			x = (w - width) >> 1;
			y = (h - height) / 3;
		}
		// title is cleared just before the check, so the clip area is always inset by one pixel
		// plus Theme.padding.
		title = null;
		clipX = x + 1;
		clipWidth = width - 2;
		if (title != null) {
			clipY = y + Theme.lineHeight;
			clipHeight = (height - Theme.lineHeight - 1) - Theme.gap;
		} else {
			clipY = y + 1 + Theme.padding;
			clipHeight = (height - 1 - 1) - Theme.padding - Theme.padding;
		}
	}

	public void paintFrame(Graphics g) {
	}

	public void paint(Graphics g) {
		paintFrame(g);
		g.setClip(x, y, width, height);
		// Children are painted in list order, so later children draw over earlier ones.
		for (int i = 0; i < children.size(); i++) {
			BaseComponent c = (BaseComponent) children.elementAt(i);
			c.paint(g);
		}

	}

	public final boolean isPressed() {
		return Rect.isInside(app.GameCanvas.pointerX, app.GameCanvas.pointerY,
				clipX, clipY, clipWidth, clipHeight);
	}
}
